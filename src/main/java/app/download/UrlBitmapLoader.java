/*
 * Decodes a bitmap from whatever a URL serves, with ARGB_8888 as the preferred pixel config. A URL
 * that cannot be parsed or opened is logged and gives null instead of an exception.
 */
package app.download;

import app.AppConfig;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public abstract class UrlBitmapLoader {

	static Bitmap.Config config = Bitmap.Config.ARGB_8888;

	public static Bitmap decodeStream(InputStream is) throws IOException {

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = config;
		
		Bitmap bm = BitmapFactory.decodeStream(is, null, options);
		is.close();

		return bm;
	}

	public static Bitmap loadFromUrl(
		String fileUrl) throws IOException {

		InputStream is;
		try {
	    	URL url = new URL(fileUrl);
	    	is = url.openStream();
		}catch(Exception e) {
            AppConfig.logger.debug("hee","exception icon "+e.getMessage());
			return null;
		}
		// decodeStream closes the stream itself; data that does not decode gives a null bitmap,
		// and only closing can throw.
		return decodeStream(is);
	}
}
