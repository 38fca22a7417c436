package quavifen;

import java.net.URI;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

import app.AppConfig;

public class HttpHelper {

	/** The connect timeout. */
	private int connectTimeout = 10000;
	
	/** The read timeout. */
	private int readTimeout = 10000;
	
	/**
	 * Creates the client.
	 *
	 * @return the http client
	 */
	public HttpClient createClient() {
		HttpClient client;
		try {
			// The default SSL socket factory gets the browser-compatible hostname verifier before
			// it is registered for https.
			SSLSocketFactory sslFactory = SSLSocketFactory.getSocketFactory();
			sslFactory.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
			
			HttpParams params = new BasicHttpParams();
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
			HttpConnectionParams.setConnectionTimeout(params, connectTimeout);
			HttpConnectionParams.setSoTimeout(params, readTimeout);
			
			SchemeRegistry schemeRegistry = new SchemeRegistry();
			schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			schemeRegistry.register(new Scheme("https", sslFactory, 443));
			
			// A SingleClientConnManager manages one connection, so this client serves one request
			// at a time; fetch shuts it down afterwards.
			ClientConnectionManager conMgr = new SingleClientConnManager(params, schemeRegistry);
			client = new DefaultHttpClient(conMgr, params);
		}
		catch (Exception e) {
			// If any setup step throws, this falls back to a DefaultHttpClient with library
			// defaults, so none of the timeouts above apply.
			AppConfig.logger.debug("hee", "HttpClient getHttpClient() error : " + e.getMessage());
			client = new DefaultHttpClient();
		}
		
		return client;
	}
	
	/**
	 * Fetch.
	 *
	 * @param url the url
	 * @return the string
	 */
	public String fetch(String url) 
	{
		HttpClient httpClient = null;
		try {
			HttpGet httpGet;
			if (url.startsWith("http://")) {
				httpGet = new HttpGet(url);
				
				HttpParams httpParams = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParams, connectTimeout);
				HttpConnectionParams.setSoTimeout(httpParams, readTimeout);
				
				httpClient = new DefaultHttpClient(httpParams);
				HttpResponse res = httpClient.execute(httpGet);
				// Decodes the body with the charset the entity declares, or the library default if
				// it declares none, unlike the UTF-8 fallback used below.
				return EntityUtils.toString(res.getEntity());
			}
			
			httpClient = createClient();
			
			// A malformed URL throws URISyntaxException here, which the catch rethrows unchecked.
			URI uri = new URI(url);
			httpGet = new HttpGet();
			httpGet.setURI(uri);
		
			HttpResponse res = httpClient.execute(httpGet);
			return EntityUtils.toString(res.getEntity(), "UTF-8");
		}
		catch (Exception e) {
			// rethrowUnchecked never returns normally. The throw keyword tells the compiler this
			// path ends, and the type argument lets a checked exception pass without a throws
			// clause.
			throw HttpHelper.<RuntimeException>rethrowUnchecked(e);
		}
		finally {
			if (httpClient != null) {
				// Runs after either return and after failures. httpClient is still null only when
				// the exception came before a client was built.
				httpClient.getConnectionManager().shutdown();
			}
		}		
	}

	/** Rethrows a checked exception without declaring it. */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
		// Because of erasure this cast is unchecked at runtime, so the original exception object
		// is thrown unchanged.
		throw (T) thrown;
	}
}
