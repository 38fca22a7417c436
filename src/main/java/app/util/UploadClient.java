package app.util;

import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;

import quavifen.HttpHelper;

/**
 * Posts a form (the crash report) with the same client setup as HttpHelper.
 */
public class UploadClient {

	public void upload(String url, UrlEncodedFormEntity entity) throws Exception {
		HttpClient client = new HttpHelper().createClient();
		try {
			HttpPost post = new HttpPost(url);
			post.setEntity(entity);
			client.execute(post);
		} finally {
			// Shut down even when execute throws, so each upload's client releases its
			// connections. The response is never read.
			client.getConnectionManager().shutdown();
		}
	}
}
