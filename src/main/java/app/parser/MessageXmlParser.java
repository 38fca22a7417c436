/*
 * Downloads an XML reply over HTTP or HTTPS and turns its return element into a Record holding a
 * numeric code and a message. fetch opens the connection and sends a User-Agent made of the system
 * agent plus the session profile's univ code. It hands the body to parseReturn only on status 200.
 * parseReturn pulls through the stream, copying attributes from return start tags, and maps an XML
 * parse failure to an error Record built by errorResult.
 */
package app.parser;

import app.AppConfig;
import app.Session;
import app.UrlBuilder;
import app.univ.Record;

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

public class MessageXmlParser extends BaseXmlParser {
	
	@Override
	public Record fetch(String urlString){
    // Stays null when the status is not 200 or any exception is caught, so callers must handle a
    // null result.
    Record returnRecord = null;
	  URL url = null;
    InputStream input = null;
    try{
	  	AppConfig.logger.debug("MessageXmlParser url", urlString);
      url= new URL(urlString);

      // The prefix test is case-sensitive, so only a lowercase "https:" takes this branch.
      if(urlString.startsWith("https:")){
	    HttpsURLConnection httpsUrl = (HttpsURLConnection)url.openConnection();
	    if(httpsUrl == null) return returnRecord;
	    	
    	try{
				httpsUrl.setUseCaches(false);
				httpsUrl.setDoInput(true);
				httpsUrl.setDoOutput(true);
				
				// The multiplication treats the UrlBuilder values as seconds, e.g. 30 becomes
				// 30000 milliseconds.
				httpsUrl.setReadTimeout(UrlBuilder.readTimeout*1000);
				httpsUrl.setConnectTimeout(UrlBuilder.connectTimeout*1000);
				httpsUrl.setRequestProperty("User-Agent", System.getProperty("http.agent") + " " + Session.getInstance().getUserProfile().getUnivCode());
				httpsUrl.connect();
		    int responseCode = httpsUrl.getResponseCode();
		    AppConfig.logger.debug("hee", "https "+ responseCode +"==" + httpsUrl.getResponseMessage());
				// Only an exact 200 is parsed; any other status, such as 204, returns null without
				// reading the body.
				if(responseCode == 200){
    	  	input = httpsUrl.getInputStream();
		      returnRecord = parseReturn(input, urlString);
		    }
		  }finally{
		  	// Runs even if parseReturn throws, closing the body stream before the connection is
		  	// released.
		  	if(input!=null) input.close();
		  	httpsUrl.disconnect();
		  }
	  }else{
	    HttpURLConnection httpUrl = (HttpURLConnection)url.openConnection();
	    if(httpUrl == null) return returnRecord;
	    	
    	try{
				httpUrl.setUseCaches(false);
				httpUrl.setDoInput(true);
				httpUrl.setDoOutput(true);
				
				httpUrl.setReadTimeout(UrlBuilder.readTimeout*1000);
				httpUrl.setConnectTimeout(UrlBuilder.connectTimeout*1000);
				httpUrl.setRequestProperty("User-Agent", System.getProperty("http.agent") + " " + Session.getInstance().getUserProfile().getUnivCode());
				httpUrl.connect();
					    int responseCode = httpUrl.getResponseCode();
			    AppConfig.logger.debug("hee", "http "+ responseCode +"==" + httpUrl.getResponseMessage());
				if(responseCode == 200){
    	  	input = httpUrl.getInputStream();
		      returnRecord = parseReturn(input, urlString);
		    }
		  }finally{
	  	if(input!=null) input.close();
	  	httpUrl.disconnect();
		  }
    }
	    
  }catch(MalformedURLException e){
		AppConfig.logger.debug("hee", this.getClass().getName() + " MalformedURLException " + "...");
    e.printStackTrace();
  }catch(IOException e){
		// every remaining I/O failure is reported as a timeout
		AppConfig.logger.debug("hee", this.getClass().getName() + " SocketTimeout " + "...");
  }catch(RuntimeException e){
		AppConfig.logger.debug("hee", this.getClass().getName() + " RuntimeException " + "...");
    e.printStackTrace();
  }catch(Exception e){
		AppConfig.logger.debug("hee", this.getClass().getName() + " Exception " + "...");
    e.printStackTrace();
  }
  return returnRecord;
	}
	
	/**
	 * Packs a status code into the Record's id and the text into its content, the same fields
	 * parseReturn fills from the XML.
	 */
	protected Record errorResult(int code, String message){
		Record r = new Record();
		r.setId(code);
		r.setContent(message);
		return r;
	}
	
	public Record parseReturn(InputStream input, String urlString){
    // Starts empty, so a well-formed document without a return tag yields a Record with default
    // fields rather than null.
    Record returnRecord = new Record();
    XmlPullParserFactory factory = null;
    XmlPullParser xpp = null;
    int eventType = 0;
		BufferedInputStream bin=null;
		try{
		    bin=new BufferedInputStream(input);
	      factory = XmlPullParserFactory.newInstance();
	      factory.setNamespaceAware(true);
	      xpp = factory.newPullParser();
	      xpp.setInput(bin, "UTF-8");
	      eventType = xpp.getEventType();
	      while(eventType != XmlPullParser.END_DOCUMENT){
	        // getName is null for non-tag events; the event-type test runs first in the condition,
	        // so equalsIgnoreCase is called only on start tags.
	        String tag = xpp.getName();
					if(eventType == XmlPullParser.START_TAG && tag.equalsIgnoreCase("return")){
						returnRecord.setContent(getAttribute(xpp, "message"));
						// Each later return tag overwrites the earlier values, so the last one in
						// the document wins.
						returnRecord.setId(getIntAttribute(xpp, "code"));
	          AppConfig.logger.debug(getClass().getName(), "returnMessage{message:" + returnRecord.getContent() + ", code:" + returnRecord.getId() + "}");
					}
					eventType = xpp.next();
	        }

		  }catch(XmlPullParserException e){
				AppConfig.logger.debug("hee", " IOException " + "..." + e.getMessage());
		    // A malformed reply from a URL containing the profile's primary or secondary host
		    // gives 509 with alert_msg_03; from any other URL it gives 500 with alert_msg_08.
		    if(urlString.contains(Session.getInstance().getUserProfile().getPrimaryHost()) || urlString.contains(Session.getInstance().getUserProfile().getSecondaryHost())){
			  	returnRecord = errorResult(509, AppConfig.messageStore.getString("alert_msg_03"));
		    }else{
					AppConfig.logger.debug("hee", " IOException " + "..." + e.getMessage());
			  	returnRecord = errorResult(500, AppConfig.messageStore.getString("alert_msg_08"));
			  }
	    }catch(IOException e){
				// A read failure keeps whatever fields were already copied into the Record.
				AppConfig.logger.debug("hee", " IOException " + "...");
	      e.printStackTrace();
	    }finally{
				// Closing the buffer also closes the wrapped stream; a failure while closing is
				// ignored.
				if(bin!=null) try{bin.close();}catch(IOException e){}
	    }

	   return returnRecord;
		}
}
