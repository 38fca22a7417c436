/*
 * Loads bitmaps from app assets, external storage, the app's private files directory, a URL or a
 * resource id, with each decode preferring ARGB_8888. The stream-based loaders take an opened
 * stream from StreamOpener and hand it to decodeStream, which closes it after decoding.
 */
package app.imageloader;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public abstract class BitmapLoader {

	/**
	 * Shared preferred pixel format for every decode in this class; ARGB_8888 stores four bytes
	 * per pixel.
	 */
	static Bitmap.Config config = Bitmap.Config.ARGB_8888;

	public static Bitmap loadFromAssets(
		AssetManager assets, String fileName) throws IOException {

		InputStream is = StreamOpener.openAsset(assets, fileName);
		return decodeStream(is);
	}

	public static Bitmap loadFromExternal(String fileName) throws IOException {

		String extAbsPath = Environment.getExternalStorageDirectory().getAbsolutePath();
		// StreamOpener.openFile joins the two strings with no separator, so one is appended here
		// and fileName should not start with one.
		extAbsPath += File.separator;
		InputStream is = StreamOpener.openFile(extAbsPath, fileName);
		return decodeStream(is);
	}

	public static Bitmap loadFromFiles(Context context, String fileName) throws IOException {

		// No separator is added here, so fileName must begin with one, as in
		// "/resource/image/a.png".
		String extAbsPath = context.getFilesDir().getAbsolutePath();
		InputStream is = StreamOpener.openFile(extAbsPath, fileName);
		return decodeStream(is);
	}

	public static Bitmap decodeResourceId(Resources resources, int id) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = config;
		return decodeResource(resources, id, options);
	}

	public static Bitmap decodeResource(Resources resources, int id, BitmapFactory.Options opts) {
		return BitmapFactory.decodeResource(resources, id, opts);
	}
	
	public static Bitmap decodeStream(InputStream is) throws IOException {

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = config;
		
		Bitmap bm = BitmapFactory.decodeStream(is, null, options);
		// Closing here means callers never close the stream themselves.
		is.close();

		return bm;
	}

	public static Bitmap loadFromUrl(
		String fileUrl) throws IOException {

		InputStream is = StreamOpener.openUrl(fileUrl);
		return decodeStream(is);
	}
}
