package app.parser;

import app.univ.Record;

import loader.XmlLoader;

import android.os.Handler;
import android.os.Looper;

import org.xmlpull.v1.XmlPullParser;

/**
 * Base of the XML reply parsers: fetch does the blocking request, fetchAsync runs it off the UI
 * thread and hands the result (null on failure) back on the main thread.
 */
public abstract class BaseXmlParser {

	public interface ResultCallback {
		void onResult(Record record);
	}

	public abstract Record fetch(String url);

	/**
	 * Each call starts its own thread. The callback always runs on the main looper, including when
	 * fetch returned null.
	 */
	public void fetchAsync(final String url, final ResultCallback cb) {
		// The handler is bound to the main looper rather than the caller's, so fetchAsync may be
		// called from any thread, including one without a looper.
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			public void run() {
				final Record record = fetch(url);
				handler.post(new Runnable() {
					public void run() {
						cb.onResult(record);
					}
				});
			}
		}).start();
	}

	protected static String getAttribute(XmlPullParser parser, String attr) {
		return XmlLoader.getAttribute(parser, attr);
	}

	protected static int getIntAttribute(XmlPullParser parser, String attr) {
		return XmlLoader.getIntAttribute(parser, attr);
	}

	// The default is used only when the attribute is absent.
	protected static String getAttributeOrDefault(XmlPullParser parser, String attr, String def) {
		String value = XmlLoader.getAttribute(parser, attr);
		return value != null ? value : def;
	}
}
