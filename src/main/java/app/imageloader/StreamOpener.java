/*
 * Opens input streams from assets, a file path or a URL and returns them unread; the caller owns
 * each stream and must close it.
 */
package app.imageloader;

import android.content.res.AssetManager;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public abstract class StreamOpener {

    public static InputStream openAsset(AssetManager assets, String fileName) throws IOException {
    	return assets.open(fileName);
    }

    public static InputStream openFile(String extAbsPath, String fileName) throws FileNotFoundException {

    	// Plain concatenation: "/dir/" + "a.png" gives "/dir/a.png", so the directory part must
    	// end with a separator.
    	String imgAbsPath = extAbsPath + fileName;
    	return new FileInputStream(imgAbsPath);
    }

	public static InputStream openUrl(String fileUrl) throws IOException {
    	URL url = new URL(fileUrl);
    	return url.openStream();
	}
}
