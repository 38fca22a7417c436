/*
 * Downloads an XML document over HTTP or HTTPS and turns it into a DeptList record. fetch picks
 * the connection class from the URL prefix and sets timeouts from UrlBuilder. Only on a 200
 * response does it pass the body stream to parseStream, which calls parseXml with an empty host
 * URL. parseXml walks pull-parser events: attributes of "lectures" and "return" go onto the list
 * itself, and each "lecture" element becomes a Department appended in document order.
 */
package app.parser;

import app.AppConfig;
import app.UrlBuilder;
import app.univ.DeptList;
import app.univ.Record;
import log.Logger;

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

public class TimeMatrixXmlParser extends BaseXmlParser {
	@Override
	public Record fetch(String urlString) {
		HttpURLConnection conn = null;
		HttpsURLConnection sconn = null;
		InputStream in = null;
		// Stays null unless a 200 response reaches parseStream, so non-200 answers and early
		// exceptions return null.
		Record record = null;
		try {
			Logger logger = AppConfig.logger;
			logger.debug("TimeMatrixXmlParser url", urlString);

			URL url = new URL(urlString);
			// Only a lowercase "https:" prefix takes this branch; every other URL is cast to
			// HttpURLConnection below.
			if (urlString.startsWith("https:")) {
				sconn = (HttpsURLConnection) url.openConnection();
				if (sconn != null) {
					try {
						sconn.setUseCaches(false);
						sconn.setDoInput(true);
						sconn.setDoOutput(true);
						// UrlBuilder timeouts are in seconds; for example, 10 becomes 10000 ms
						// here.
						sconn.setReadTimeout(UrlBuilder.readTimeout * 1000);
						sconn.setConnectTimeout(UrlBuilder.connectTimeout * 1000);

						// getResponseCode opens the connection implicitly, so this branch needs no
						// explicit connect() call.
						int responseCode = sconn.getResponseCode();
						String responseMessage = sconn.getResponseMessage();
						logger.debug("hee", "https "+responseCode+"=="+responseMessage);
						if (responseCode == HttpURLConnection.HTTP_OK) {
							// get input stream
							in = sconn.getInputStream();
							record = parseStream(in);
						}
					} finally {
						// Runs after a success or an exception, closing the stream before the
						// connection is released.
						if (in != null) {
							in.close();
						}
						sconn.disconnect();
					}
				}
			} else { // http
				conn = (HttpURLConnection) url.openConnection();
				if (conn != null) {
					try {
						conn.setUseCaches(false);
						conn.setDoInput(true);
						conn.setDoOutput(true);
						conn.setReadTimeout(UrlBuilder.readTimeout * 1000);
						conn.setConnectTimeout(UrlBuilder.connectTimeout * 1000);
						conn.connect();

						int responseCode = conn.getResponseCode();
						String responseMessage = conn.getResponseMessage();
						logger.debug("hee", "http "+responseCode+"=="+responseMessage);
						if (responseCode == HttpURLConnection.HTTP_OK) {
							// get input stream
							in = conn.getInputStream();
							record = parseStream(in);
						}
					} finally {
						if (in != null) {
							in.close();
						}
						conn.disconnect();
					}
				}
			}
		} catch (MalformedURLException ex) {
			ex.printStackTrace();
		} catch (IOException ex) {
			// Read timeouts and other I/O errors end up here, and record is returned as it stood
			// when the error was thrown.
			AppConfig.logger.debug("hee", this.getClass().getName() + " SocketTimeout ...");
		} catch (RuntimeException ex) {
			ex.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return record;
	}

	public Record parseStream(InputStream in) {
		// parseXml does not read the host URL, so an empty string is enough.
		return parseXml(in, "");
	}

public Record parseXml(InputStream in, String hostUrl) {
 DeptList deptList = new DeptList();
 InputStream instr = null;
 try {
	instr = new BufferedInputStream(in);
	XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
	factory.setNamespaceAware(true);
	XmlPullParser parser = factory.newPullParser();
	parser.setInput(instr, "UTF-8");

	// Starts at START_DOCUMENT and advances once per event with next(), so each start tag is seen
	// exactly once.
	int eventType = parser.getEventType();
	while (eventType != XmlPullParser.END_DOCUMENT) {
		// getName is null for text events, but it is only dereferenced under START_TAG, where it
		// is set.
		String name = parser.getName();
		DeptList.Department department;
		switch (eventType) {
		case XmlPullParser.START_TAG:
			// Tag names match regardless of case; attribute lookups use the names exactly as
			// written.
			if (name.equalsIgnoreCase("lectures")) {
				deptList.setTotalCount(getIntAttribute(parser, "day"));
				deptList.setPageSize(getIntAttribute(parser, "time"));
				deptList.setSortOrder(getAttribute(parser, "timeDisplay"));
				AppConfig.logger.debug(
						this.getClass().getName(),
					"lectures{day:"+deptList.getTotalCount()+
						", time:"+deptList.getPageSize()+
						", timeDisplay:"+deptList.getSortOrder()+"}");
			} else if (name.equalsIgnoreCase("return")) {
				// A second return or lectures element overwrites the values stored by the earlier
				// one, so the last one wins.
				deptList.setContent(getAttribute(parser, "message"));
				deptList.setId(getIntAttribute(parser, "code"));
				AppConfig.logger.debug(
						this.getClass().getName(),
					"returnMessage{message:"+deptList.getContent()+
						", code:"+deptList.getId()+"}");
			} else if (name.equalsIgnoreCase("lecture")) {
				// Each lecture element adds a new Department, and repeated elements are kept as
				// separate entries.
				department = new DeptList.Department();
				department.setName(getAttribute(parser, "color"));
				department.setCode(getAttribute(parser, "contents"));
				department.setOrder(getIntAttribute(parser, "day"));
				department.setUrl(getAttribute(parser, "lectCd"));
				department.setLevel(getIntAttribute(parser, "time"));
				deptList.addDepartment(department);
				AppConfig.logger.debug(
						this.getClass().getName(),
					"lecture{color:"+department.getName()+
						", contents:"+department.getCode()+
						", day:"+department.getOrder()+
						", lectCd:"+department.getUrl()+
						", time:"+department.getLevel()+"}");
			}
			break;
		}
		eventType = parser.next();
	}
 } catch (XmlPullParserException ex) {
	ex.printStackTrace();
	deptList = null;
 } catch (IOException ex) {
	ex.printStackTrace();
	deptList = null;
 } finally {
	// instr wraps the caller's stream, so closing it also closes the stream that fetch closes
	// again afterwards.
	if (instr != null) {
		try {
			instr.close();
		} catch (IOException ex) {
			// closing failure is ignored
		}
	}
 }
 // On a parse or read error, this returns null instead of the elements read before the failure.
 return deptList;
}
}
