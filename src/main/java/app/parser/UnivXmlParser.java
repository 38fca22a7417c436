/*
 * Downloads the university list over HTTP and turns it into one config record. The settings on the
 * univList element go into the config, and each univ element becomes a UnivRecord appended in
 * document order. fetch opens the connection with the UrlBuilder timeouts, hands the body of a 200
 * reply to parseUnivs, and turns every failure into a null result. parseUnivs can also be fed a
 * stream directly, and it closes that stream when it is done.
 */
package app.parser;

import app.AppConfig;
import app.UrlBuilder;
import app.univ.Record;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Fetches the university list and parses it into an app.univ.AppConfig. The attribute names are
 * the preference keys that AppConfig.saveUnivPrefs writes:
 * <univList ReleaseVersion=".." ReleaseUrl=".." noticeCode=".." ...><univ univCode=".." univeNm=".." .../></univList>
 */
public class UnivXmlParser extends BaseXmlParser {

	/**
	 * Returns null when the response code is not 200 or when any exception is thrown.
	 */
	@Override
	public Record fetch(String urlString) {
		// Both start as null so the finally block can tell whether a stream was opened, and so
		// every failed path falls through to returning null.
		InputStream is = null;
		Record record = null;

		try {
			AppConfig.logger.debug("UnivXmlParser url", urlString);

			HttpURLConnection conn = (HttpURLConnection) new URL(urlString).openConnection();
			try {
				conn.setUseCaches(false);
				conn.setDoInput(true);
				// The UrlBuilder values are scaled by 1000 because HttpURLConnection takes
				// milliseconds, so a value of 10 means a 10000 ms limit.
				conn.setReadTimeout(UrlBuilder.readTimeout * 1000);
				conn.setConnectTimeout(UrlBuilder.connectTimeout * 1000);
				conn.connect();

				int responseCode = conn.getResponseCode();
				AppConfig.logger.debug("hee", "univ " + responseCode + "==" + conn.getResponseMessage());

				if (responseCode == HttpURLConnection.HTTP_OK) {
					is = conn.getInputStream();
					record = parseUnivs(is);
				}
			} finally {
				// The stream is closed before the connection is released, and this runs on every
				// path, including a non-200 reply where no stream was taken.
				if (is != null)
					is.close();

				conn.disconnect();
			}
		}
		catch (IOException e) {
			// Timeouts arrive here as IOException subclasses, as do other connect and read errors,
			// and record stays null.
			AppConfig.logger.debug("hee", getClass().getName() + " SocketTimeout ...");
		}
		catch (Exception e) {
			// Anything else, such as a ClassCastException for a URL whose connection is not HTTP,
			// is printed and also yields null.
			e.printStackTrace();
		}

		return record;
	}

	/**
	 * Malformed XML gives null. Absent attributes that callers compare or split fall back to a
	 * default.
	 */
	public Record parseUnivs(InputStream in) {
		app.univ.AppConfig config = new app.univ.AppConfig();
		InputStream xis = null;

		try {
			xis = new BufferedInputStream(in);
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();
			xpp.setInput(xis, "UTF-8");

			int event = xpp.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				// getName is null for text and end-document events, so each branch below tests the
				// event type before touching tag.
				String tag = xpp.getName();

				if (event == XmlPullParser.START_TAG && tag.equalsIgnoreCase("univList")) {
					// The fallbacks "none" and "N" are the values SessionChecker reads as no
					// announced release and no forced update.
					config.setReleaseVersion(getAttributeOrDefault(xpp, "ReleaseVersion", "none"));
					config.setReleaseAppUpdate(getAttributeOrDefault(xpp, "ReleaseAppUpdate", "N"));
					config.setReleaseUrl(getAttribute(xpp, "ReleaseUrl"));
					config.setReleaseUrlLog(getAttribute(xpp, "ReleaseUrlLog"));
					config.setReleaseUnivSelectYn(getAttributeOrDefault(xpp, "ReleaseUnivSelectYN", "N"));
					config.setNoticeFlag(getAttribute(xpp, "noticeFlag"));
					config.setNoticeCode(getAttribute(xpp, "noticeCode"));
					config.setLastSyncDate(getAttributeOrDefault(xpp, "lastSyncDate", ""));
					config.setSyncKey(getAttributeOrDefault(xpp, "syncKey", ""));
					config.setPrefRegion(getAttributeOrDefault(xpp, "prefRegion", "N"));
					config.setSelectedUnivCode(getAttributeOrDefault(xpp, "selectedUnivCode", ""));
					config.setLoadTime(getAttributeOrDefault(xpp, "loadTime", ""));
					config.setCacheKey(getAttribute(xpp, "cacheKey"));
					config.setDataVersion(getAttributeOrDefault(xpp, "dataVersion", ""));
				} else if (event == XmlPullParser.START_TAG && tag.equalsIgnoreCase("univ")) {
					// A fresh record is made for each univ element; a second univList element
					// would overwrite the settings taken from the first.
					app.univ.AppConfig.UnivRecord univ = new app.univ.AppConfig.UnivRecord();
					univ.setUnivCode(getAttribute(xpp, "univCode"));
					univ.setUnivName(getAttributeOrDefault(xpp, "univeNm", ""));
					univ.setUnivNameEn(getAttributeOrDefault(xpp, "univNm_en", ""));
					univ.setFiller(getAttributeOrDefault(xpp, "filler", ""));
					// A missing protocol becomes http and a missing openYN becomes Y, while the
					// other yes/no flags fall back to N.
					univ.setServiceProtocol(getAttributeOrDefault(xpp, "serviceProtocol", "http"));
					univ.setServiceUrl(getAttribute(xpp, "serviceURL"));
					univ.setServicePort(getAttribute(xpp, "servicePort"));
					univ.setHostList(getAttributeOrDefault(xpp, "hostList", ""));
					univ.setPortList(getAttributeOrDefault(xpp, "portList", ""));
					univ.setHostWeight(getAttributeOrDefault(xpp, "hostWeight", ""));
					univ.setContextRoot(getAttributeOrDefault(xpp, "contextRoot", ""));
					univ.setContextRootStatic(getAttributeOrDefault(xpp, "contextRootStatic", ""));
					univ.setLogo(getAttributeOrDefault(xpp, "logo", ""));
					univ.setUnivColor(getAttributeOrDefault(xpp, "univColor", ""));
					univ.setOpenYn(getAttributeOrDefault(xpp, "openYN", "Y"));
					univ.setOpenMsg(getAttributeOrDefault(xpp, "openMsg", ""));
					univ.setEngYn(getAttributeOrDefault(xpp, "engYN", "N"));
					univ.setFastYn(getAttributeOrDefault(xpp, "fastYN", "N"));
					univ.setAppImage(getAttributeOrDefault(xpp, "appImage", "N"));
					univ.setNfYn(getAttributeOrDefault(xpp, "nfYN", "N"));
					univ.setNfUrl(getAttributeOrDefault(xpp, "nfURL", ""));
					univ.setNfPage(getAttributeOrDefault(xpp, "nfPage", ""));
					univ.setNfSid(getAttributeOrDefault(xpp, "nfSid", ""));
					univ.setNfAid(getAttributeOrDefault(xpp, "nfAid", ""));
					univ.setNfCount(getIntAttribute(xpp, "nfCnt"));
					univ.setNoticeText(getAttributeOrDefault(xpp, "noticeText", ""));
					config.addUniv(univ);
				}

				event = xpp.next();
			}
		}
		catch (XmlPullParserException e) {
			// Records that were already added are discarded along with the config.
			config = null;
		}
		catch (IOException e) {
			// A read error instead returns the config with whatever was parsed before it.
			e.printStackTrace();
		}
		finally {
			if (xis != null) {
				try {
					// Closing the BufferedInputStream closes the caller's stream as well.
					xis.close();
				}
				catch (IOException ignore) {}
			}
		}

		return config;
	}
}
