/*
 * Downloads an XML lecture listing over HTTP or HTTPS and turns it into a UnivList record. fetch
 * opens the connection and, only on a 200 response, hands the body stream to parseLectures.
 * parseLectures walks the XML with a pull parser and copies attributes of lectures, return and
 * lecture elements onto the list and its items. fetch yields null on any failure, while
 * parseLectures yields null only on an XML or read error and otherwise returns a list, which has
 * no items when no lecture element appears.
 */
package app.parser;

import app.AppConfig;
import app.UrlBuilder;
import app.univ.Record;
import app.univ.UnivList;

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

public class LectureParser extends BaseXmlParser {

	/**
	 * Returns null for a status other than 200, a null connection or any exception. The scheme
	 * prefix only picks which connection class is cast to.
	 */
	@Override
	public Record fetch(String urlString) {
		InputStream is = null;
		Record record = null;
		
		try {
			AppConfig.logger.debug("LectureXmlParser url" , urlString);

			URL url = new URL(urlString);
			// The prefix test is case-sensitive, so "HTTPS:" takes the else branch, where the cast
			// still holds because HttpsURLConnection extends HttpURLConnection.
			if (urlString.startsWith("https:")) {
				HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
				if (conn == null)
					return record;
	
				try {
					conn.setUseCaches(false);
					conn.setDoInput(true); // 서버에서 읽기 모드 지정
					conn.setDoOutput(true); // 서버로 쓰기 모드 지정
					conn.setReadTimeout(UrlBuilder.readTimeout * 1000);
					// Timeouts are held in seconds and scaled to milliseconds, so 10 becomes
					// 10000. They must be set before getResponseCode, which opens the connection
					// itself in this branch.
					conn.setConnectTimeout(UrlBuilder.connectTimeout * 1000);
					
					// 서버에게 응답을 받음
					int responseCode = conn.getResponseCode();
					String responseMessage = conn.getResponseMessage();
					AppConfig.logger.debug("hee", "https " + responseCode + "==" + responseMessage);
	
					// Any other status, including other 2xx codes, leaves record null.
					if (responseCode == HttpURLConnection.HTTP_OK) {
						is = conn.getInputStream();
						record = parseLectures(is);
					}
	
				} finally {
					// is stays null unless a body was read, and disconnect runs on every path out
					// of the try, including exceptions.
					if (is != null) 
						is.close();
	
					conn.disconnect();
				}
	
			} else {
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				if (conn == null)
					return record;

				try {
					conn.setUseCaches(false);
					conn.setDoInput(true); // 서버에서 읽기 모드 지정
					conn.setDoOutput(true); // 서버로 쓰기 모드 지정
					conn.setReadTimeout(UrlBuilder.readTimeout * 1000);
					conn.setConnectTimeout(UrlBuilder.connectTimeout * 1000);
					conn.connect();
					
					// 서버에게 응답을 받음
					int responseCode = conn.getResponseCode();
					String responseMessage = conn.getResponseMessage();
					AppConfig.logger.debug("hee", "http " + responseCode + "==" + responseMessage);
	
					if (responseCode == HttpURLConnection.HTTP_OK) {
						is = conn.getInputStream();
						record = parseLectures(is);
					}
	
				} finally {
					if (is != null) 
						is.close();
	
					conn.disconnect();
				}
			}
		}
		catch (MalformedURLException e) {
			// This handler must come before IOException, its superclass, or it would be
			// unreachable and fail to compile.
			e.printStackTrace();
		}
		catch (IOException e) {
			AppConfig.logger.debug("hee", getClass().getName() + " SocketTimeout ...");
		}
		catch (RuntimeException e) {
			e.printStackTrace();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		return record;
	}

	/**
	 * The two-argument form always decodes as UTF-8, whatever encoding is passed.
	 */
	public Record parseLectures(InputStream in) {
		return this.parseLectures(in, "");
	}

	/**
	 * Only START_TAG events are acted on, so text, end tags and unknown elements are skipped.
	 * Names compare case-insensitively and, with namespace awareness, by local name, so a prefixed
	 * ns:lecture still matches.
	 */
	public Record parseLectures(InputStream in, String encoding) {
		UnivList list = new UnivList();
		InputStream xis = null;

		try {
			xis = new BufferedInputStream(in);
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();
			xpp.setInput(xis, "UTF-8");

			int event = xpp.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {

				// getName is null for non-tag events, but it is only dereferenced inside the
				// START_TAG case.
				String tag = xpp.getName();

				switch (event) {
				case XmlPullParser.START_TAG:
					// A repeated lectures or return element overwrites the values stored from an
					// earlier one.
					if (tag.equalsIgnoreCase("lectures")) {
						list.setKeyword(getAttribute(xpp, "bunban"));
						list.setPageNo(getIntAttribute(xpp, "displayCount"));
						AppConfig.logger.debug(this.getClass().getName(), "lectures{bunban:" + list.getKeyword() + ", displayCount:" + list.getPageNo() + "}");
	
					} else if (tag.equalsIgnoreCase("return")) {
						list.setMessage(getAttribute(xpp, "message"));
						list.setCode(getIntAttribute(xpp, "code"));
						list.setDescription(getAttribute(xpp, "description"));
						AppConfig.logger.debug(this.getClass().getName(), "returnMessage{message:" + list.getMessage() + ", code:" + list.getCode() + ", description:" + list.getDescription() + "}");
	
					} else if (tag.equalsIgnoreCase("lecture")) {
						// Each lecture element adds a new item in document order. Attributes go
						// into setters with unrelated names, such as credit via setPhone, so
						// readers must use the matching getters.
						UnivList.UnivItem item = new UnivList.UnivItem();
						item.setName(getAttributeOrDefault(xpp, "contents", ""));
						item.setExtra(getAttributeOrDefault(xpp, "skip_subject", ""));
						item.setCode(getAttribute(xpp, "lectBan"));
						item.setType(getAttribute(xpp, "lectCd"));
						item.setRegion(getAttribute(xpp, "lectCd_disp"));
						item.setHomepage(getAttribute(xpp, "lectName"));
						item.setLogo(getAttribute(xpp, "fgColor"));
						item.setColor(getAttribute(xpp, "bgColor"));
						item.setAddress(getAttribute(xpp, "message"));
						item.setPhone(getAttribute(xpp, "credit"));
						item.setEmail(getAttribute(xpp, "unitCnt"));
						item.setNote(getAttribute(xpp, "credit2"));
						item.setFax(getAttribute(xpp, "unitCnt2"));
						// btn_first falls back to "E", while the msg_ and param_ fields and
						// lectPlanYN fall back to null, which readers must accept.
						item.setZipCode(getAttributeOrDefault(xpp, "btn_first", "E"));
						item.setSummary(getAttributeOrDefault(xpp, "btn_second", ""));
						item.setOpenStatus(getAttributeOrDefault(xpp, "msg_first", null));
						item.setOpenMessage(getAttributeOrDefault(xpp, "msg_second", null));
						item.setRank(getAttributeOrDefault(xpp, "param_first", null));
						item.setRating(getAttributeOrDefault(xpp, "param_second", null));
						item.setSetting(getAttributeOrDefault(xpp, "lectPlanYN", null));
						list.addItem(item);
						AppConfig.logger.debug(this.getClass().getName(), "lecture{contents:" + item.getName() + ", skip_subject:" + item.getExtra() + ", lectBan:" + item.getCode() + ", lectCd:" + item.getType() + ", lectCd_disp:" + item.getRegion() + ", lectName:" + item.getHomepage() + ", fgColor:" + item.getLogo() + ", bgColor:" + item.getColor() + ", credit:" + item.getPhone() + ", unitCnt:" + item.getEmail() + ", credit2:" + item.getNote() + ", unitCnt2:" + item.getFax() + ", btnFirst:" + item.getZipCode() + ", btnSecond:" + item.getSummary() + ", msgFirst:" + item.getOpenStatus() + ", msgSecond:" + item.getOpenMessage() + ", paramFirst:" + item.getRank() + ", paramSecond:" + item.getRating() + ", lectPlanYN:" + item.getSetting() + "}");
					}
					break;
				}

				event = xpp.next();
			}
		}
		catch (XmlPullParserException e) {
			// On a parse or read error the items read so far are dropped and null is returned.
			e.printStackTrace();
			list = null;
		}
		catch (IOException e) {
			e.printStackTrace();
			list = null;
		}
		finally {
			// Closing the buffered wrapper also closes the caller's stream. A failure on close is
			// swallowed so it cannot replace the result.
			if (xis != null) {
				try  { 
					xis.close(); 
				}
				catch (IOException ignore) {} 
			}
		}

		return list;
	}

}
