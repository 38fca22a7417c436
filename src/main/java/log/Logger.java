package log;

import android.util.Log;

/**
 * Level 0 or lower logs nothing, levels 1 and 2 log errors only, and level 3 and above log both.
 */
public class Logger {

	private int level;
	public Logger(int level){
		this.level = level;
	}
	// Debug output needs level 3 or higher
	public void debug(String TAG, String message){
		if(this.level >= 3){
			Log.d(TAG,  message);
		}
	}
	// Error output needs level 1 or higher
	public void error(String TAG, String message){
		if(this.level >= 1){
			Log.e(TAG,  message);
		}
	}
}
