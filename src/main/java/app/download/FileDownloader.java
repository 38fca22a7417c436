/*
 * Opens an HTTP connection to a URL, makes sure the target directory exists, and streams the
 * response body straight into ZipUtils.unzip, which extracts it under that directory. The input
 * stream and the connection are closed and disconnected once extraction returns.
 */
package app.download;

import app.AppConfig;
import app.util.ZipUtils;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileDownloader {

    private Context mContext;
   
    public FileDownloader(Context context) {
        this.mContext = context;
    }

	/**
	 * Downloads the resource and extracts it into the given directory.
	 * */
    public void download(String webResourceUrlStr, String sDirPath) throws IOException {
		
        URL webUrl = new URL(webResourceUrlStr);
		HttpURLConnection huc = (HttpURLConnection)webUrl.openConnection();
		
		InputStream is = huc.getInputStream();

		File fileDir = new File(sDirPath);
		if(!fileDir.exists()) {
			// mkdirs also creates any missing parent directories, so a nested target path works.
			fileDir.mkdirs();
		}
		ZipUtils.unzip(is, sDirPath);
		
		try {
			is.close();
			huc.disconnect();
		} catch (Exception e) {
			AppConfig.logger.debug("hee","doInBackground download fail "+e.getMessage());
		} finally {
			huc.disconnect();
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
				}
			}
		}
		
    }

}
