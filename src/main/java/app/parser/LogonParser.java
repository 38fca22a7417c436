/*
 * Sends a logon request over HTTP or HTTPS with the User-Agent tagged by the session user's
 * university code, and turns the XML reply into a UnivInfo record. fetch parses only on a 200
 * status, passing the body to parseLogon, which reads the attributes of return elements with a
 * pull parser. fetch yields null on any other status or any exception. parseLogon yields null only
 * for XML or read errors. The user profile is read from the Session singleton, so it must be set
 * before fetch is called.
 */
package app.parser;

import app.AppConfig;
import app.Session;
import app.UrlBuilder;
import app.univ.Record;
import app.univ.UnivInfo;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class LogonParser extends BaseXmlParser {

	/**
	 * Both branches set up the request the same way and differ only in the connection class and
	 * the logged text.
	 */
	@Override
	public Record fetch(String urlString) {

		Record record = null;
		
		try {
			AppConfig.logger.debug("LogonXmlParser url" , urlString);
		
			URL url = new URL(urlString);

			if (urlString.startsWith("https:")) {
				HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
				if (conn == null)
					return record;
	
				InputStream is = null;
	
				try {
					conn.setUseCaches(false);
					conn.setDoInput(true); // 서버에서 읽기 모드 지정
					conn.setDoOutput(true); // 서버로 쓰기 모드 지정
					conn.setReadTimeout(UrlBuilder.readTimeout * 1000);
					// Timeouts are configured in seconds, so a setting of 15 becomes 15000 ms.
					conn.setConnectTimeout(UrlBuilder.connectTimeout * 1000);
					String agent = System.getProperty("http.agent");
					// The header is the http.agent system property, a space, then the university
					// code, so "X" and "123" give "X 123".
					conn.setRequestProperty("User-Agent", agent + " " + Session.getInstance().getUserProfile().getUnivCode());
					// Request properties must be set before connect(). Setting one afterwards
					// throws IllegalStateException, which the RuntimeException handler turns into
					// a null result.
					conn.connect();
					
					// 서버에게 응답을 받음
					int responseCode = conn.getResponseCode();
					String responseMessage = conn.getResponseMessage();
					AppConfig.logger.debug("hee", "https " + responseCode + "==" + responseMessage + "==>" + agent);
	
					// Any status but 200 is logged with its message, and the caller gets null.
					if (responseCode == HttpURLConnection.HTTP_OK) {
						is = conn.getInputStream();
						record = parseLogon(is);
					} else {
						AppConfig.logger.debug("hee", "LogonXmlParser " + responseCode + "==" + responseMessage);
						record = null;
					}
	
				} finally {
					// The stream is opened only on a 200 status. disconnect runs on every path,
					// even when parsing throws.
					if (is != null) 
						is.close();
	
					conn.disconnect();
				}
	
			} else {
	
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				if (conn == null)
					return record;
	
				InputStream is = null;
	
				try {
					conn.setUseCaches(false);
					conn.setDoInput(true); // 서버에서 읽기 모드 지정
					conn.setDoOutput(true); // 서버로 쓰기 모드 지정
					conn.setReadTimeout(UrlBuilder.readTimeout * 1000);
					conn.setConnectTimeout(UrlBuilder.connectTimeout * 1000);
					conn.setRequestProperty("User-Agent", System.getProperty("http.agent") + " " + Session.getInstance().getUserProfile().getUnivCode());
					conn.connect();
					
					// 서버에게 응답을 받음
					int responseCode = conn.getResponseCode();
					String responseMessage = conn.getResponseMessage();
					AppConfig.logger.debug("hee", "http " + responseCode + "==" + responseMessage);
	
					if (responseCode == HttpURLConnection.HTTP_OK) {
						is = conn.getInputStream();
						record = parseLogon(is);
					} else {
						AppConfig.logger.debug("hee", "LogonXmlParser " + responseCode + "==" + responseMessage);
						record = null;
					}
	
				} finally {
					if (is != null) 
						is.close();
	
					conn.disconnect();
				}
			}
			
		}
		catch (MalformedURLException e) {
			// This handler must precede IOException, its superclass, or it would be unreachable
			// and fail to compile.
			AppConfig.logger.debug("hee", getClass().getName() + " MalformedURLException ..." + e.getMessage());
			e.printStackTrace();
		}
		catch (IOException e) {
			// IOException covers connect and read timeouts as well as other socket failures. Like
			// every handler here, it leaves record null.
			AppConfig.logger.debug("hee", getClass().getName() + " SocketTimeout ..." + e.getMessage());
		}
		catch (RuntimeException e) {
			// If the session holds no user profile, the resulting exception from building the
			// header lands here and null is returned.
			AppConfig.logger.debug("hee", getClass().getName() + " RuntimeException ..." + e.getMessage());
			e.printStackTrace();
		}
		catch (Exception e) {
			AppConfig.logger.debug("hee", getClass().getName() + " Exception ..." + e.getMessage());
			e.printStackTrace();
		}
		
		return record;
	}

	public Record parseLogon(InputStream in) {
		return this.parseLogon(in, "");
	}

	/**
	 * Only return elements are read. If several appear, each later one overwrites the fields. If
	 * none appear, a UnivInfo with no fields set is returned rather than null.
	 */
	public Record parseLogon(InputStream in, String encoding) {
		UnivInfo userInfo = new UnivInfo();
		InputStream xis = null;

		try {
			xis = new BufferedInputStream(in);
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();
			xpp.setInput(xis, "UTF-8");

			int event = xpp.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {

				// getName is null for non-tag events but is only used inside the START_TAG case.
				String tag = xpp.getName();

				switch(event) {
				case XmlPullParser.START_TAG:
					// Attributes go into setters with unrelated names, such as id via setUnivCode,
					// year via setFax and key via setNickname, so readers must use the matching
					// getters.
					if (tag.equalsIgnoreCase("return")) {
						userInfo.setUnivCode(getAttribute(xpp, "id"));
						userInfo.setFax(getAttribute(xpp, "year"));
						userInfo.setColor(getAttribute(xpp, "term"));
						userInfo.setSubdomain(getAttribute(xpp, "name"));
						userInfo.setMessage(getAttribute(xpp, "message"));
						userInfo.setNickname(getAttribute(xpp, "key"));
						userInfo.setCode(getIntAttribute(xpp, "code"));
						userInfo.setTel(getAttribute(xpp, "info"));
						userInfo.setPhone(getAttribute(xpp, "stdInfo"));
						// The second argument is the fallback handed to getAttributeOrDefault.
						// tryCnt and menu_type use "0", the three filter types use "%", basketYN
						// uses "N" and pid uses "X".
						userInfo.setRemark(getAttributeOrDefault(xpp, "tryCnt", "0"));
						userInfo.setWebsite(getAttributeOrDefault(xpp, "menu_type", "0"));
						userInfo.setUnivName(getAttributeOrDefault(xpp, "prof_type", "%"));
						userInfo.setLogoUrl(getAttributeOrDefault(xpp, "sbjt_type", "%"));
						userInfo.setSummary(getAttributeOrDefault(xpp, "hakgwa_type", "%"));
						userInfo.setSchoolName(getAttributeOrDefault(xpp, "app_image_info", ""));
						userInfo.setSchoolCode(getAttributeOrDefault(xpp, "app_image_url",""));
						userInfo.setEmail(getAttributeOrDefault(xpp, "stud_hakgwa", "")); 
						userInfo.setAddress(getAttributeOrDefault(xpp, "stud_prof", "")); 
						userInfo.setAdmissionUrl(getAttributeOrDefault(xpp, "basketYN", "N"));
						userInfo.setServiceProtocol(getAttributeOrDefault(xpp, "pid", "X"));
						userInfo.setServiceUrl(getAttributeOrDefault(xpp, "nid", ""));
						userInfo.setDistrict(getAttributeOrDefault(xpp, "main_type", ""));
						userInfo.setAppVersion(getAttributeOrDefault(xpp, "sqlite_info", ""));
						userInfo.setUpdateUrl(getAttributeOrDefault(xpp, "sqlite_url", ""));
						userInfo.setRegion(getAttributeOrDefault(xpp, "main_hybrid_type", "0"));
						AppConfig.logger.debug(this.getClass().getName(), "userInfo{returnId:" + userInfo.getUnivCode() + ", year:" + userInfo.getFax() + ", term:" + userInfo.getColor() + ", name:" + userInfo.getSubdomain() + ", message:" + userInfo.getMessage() + ", key:" + userInfo.getNickname() + ", code:" + userInfo.getCode() + ", info:" + userInfo.getTel() + ", tryCnt:" + userInfo.getRemark() + ", menuType:" + userInfo.getWebsite() + ", hakgwaType:" + userInfo.getSummary() + ", sbjtType:" + userInfo.getLogoUrl() + ", profType:" + userInfo.getUnivName() + ", stud_hakgwa:" + userInfo.getEmail() + ", stud_prof:" + userInfo.getAddress() + ", basketYN:" + userInfo.getAdmissionUrl() + ", app_image_info:" + userInfo.getSchoolName() + ", app_image_url:" + userInfo.getSchoolCode() + ", sqlite_info_xml:" + userInfo.getAppVersion() + ", sqlite_down_file:" + userInfo.getUpdateUrl() + ", pid:" + userInfo.getServiceProtocol() + ", nid:" + userInfo.getServiceUrl() + ", mainType:" + userInfo.getDistrict() + ", main_hybrid_type:" + userInfo.getRegion() + "}");
					}
					break;
				}

				event = xpp.next();
			}
		}
		catch (XmlPullParserException e) {
			// Malformed XML or a read error discards everything parsed and returns null.
			userInfo = null;
		}
		catch (IOException e) {
			e.printStackTrace();
			userInfo = null;
		}
		finally {
			// Closing the wrapper also closes the caller's stream. A close failure is ignored so
			// the parsed result survives.
			if (xis != null) {
				try  { 
					xis.close(); 
				}
				catch (IOException ignore) {}
			}
		}

		return userInfo;
	}

}
