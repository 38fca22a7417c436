/*
 * Fills the config, message and image stores from XML streams, decrypting them first with AES when
 * asked. Each loader resolves a null store to its singleton and wraps the stream through decrypt
 * if needed. It then walks the pull-parser events and acts only on start tags with its own element
 * name, copying attributes into a new entry and registering it. A loader returns true on reaching
 * the end of the document, and false when decryption cannot be set up or an I/O or XML error is
 * caught.
 */
package loader;

import app.AppConfig;
import app.Session;
import app.util.AesCrypto;
import app.util.UiUtils;

import store.ConfigStore;
import store.ImageStore;
import store.MessageStore;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.spec.SecretKeySpec;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public abstract class XmlLoader {
	
	// Key is the selected university code (getUserId) joined with the session key
	public static InputStream decrypt(InputStream inputStream){
		// Any failure while building the cipher, such as a missing session profile or key bytes
		// that are not 16, 24 or 32 long, is logged and gives null, which each loader treats as
		// failure. Decryption itself runs lazily as the parser reads, so a wrong key or bad
		// padding surfaces later as an IOException inside the loader.
		CipherInputStream cin = null;
		try{
			Session session = Session.getInstance();
			String userId = session.getUserProfile().getUnivCode();
			
			String sessionKey = AesCrypto.sessionKey;
			String key = userId + "_" + sessionKey;
			// getBytes uses the platform default charset, so the key length counts encoded bytes,
			// not characters.
			SecretKeySpec specKey = new SecretKeySpec(key.getBytes(), "AES");
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5PADDING");
			cipher.init(Cipher.DECRYPT_MODE, specKey);
			cin = new CipherInputStream(inputStream, cipher);
		}catch(Exception ex){
			AppConfig.logger.debug("hee1", ex.getMessage());
			cin = null;
		}
		return cin;
	}
	
	/**
	 * A value that raises NumberFormatException is read as 0, and ImageEntry.type is filled
	 * through this.
	 */
	public static int getIntAttribute(XmlPullParser parser, String attr){
		try{
			return UiUtils.parseIntSafe(getAttribute(parser, attr));
		}catch(NumberFormatException e){
			return 0;
		}
	}
	
	/**
	 * Looks the attribute up with no namespace. An absent attribute gives null, which the loaders
	 * store as it is.
	 */
	public static String getAttribute(XmlPullParser parser, String attr){
		return parser.getAttributeValue(null, attr);
	}
	
	public static boolean loadConfigs(Context context, InputStream inputStream, ConfigStore configStore, boolean isEncrypted){
		boolean noerror = true;
		XmlPullParserFactory factory;
		if(configStore == null){
			configStore = ConfigStore.getInstance();
		}
		
		if(isEncrypted){
			inputStream = decrypt(inputStream);
			if(inputStream == null)
				return false;
		}
		
		try{
			factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser parser = factory.newPullParser();
			parser.setInput(inputStream, "utf-8");
			
			// The loop ends only through the return at END_DOCUMENT or through an exception. That
			// return still runs the finally block, so the stream is closed.
			int evtType = parser.getEventType();
			while (true) {
				switch (evtType) {
				case XmlPullParser.START_DOCUMENT:
			        
			        break;

			    case XmlPullParser.END_DOCUMENT:
			        return noerror;

			    case XmlPullParser.START_TAG:
			    	String tagName = parser.getName();
			    	// Other element names are skipped, so wrapper or unknown tags do not stop the
			    	// load. A repeated id replaces the earlier entry in the store.
			    	if(tagName.equals("config")){
			    		ConfigStore.ConfigEntry configEntry = new ConfigStore.ConfigEntry();
			    		configEntry.key = getAttribute(parser, "id");
			    		configEntry.korean = getAttribute(parser, "ko");
			    		// When the element has no en attribute, english is read from ko instead,
			    		// so English lookups show the Korean text: an element with only ko="title"
			    		// gets korean and english both set to "title".
			    		String language = getAttribute(parser, "en");
			    		if(language == null)
			    			language = "ko";
			    		else
			    			language = "en";
			    		configEntry.english = getAttribute(parser, language);
			    		configStore.register(configEntry);
			    	}
			        break;

			    case XmlPullParser.END_TAG:
			    	
			        break;

			    case XmlPullParser.TEXT:
			        break;
				}
				evtType = parser.next();
			}
		}catch(IOException e){
			AppConfig.logger.error("[XmlParser][loadConfiges]", e.toString());
			// The failure is recorded rather than rethrown, and entries registered before the
			// error stay in the store.
			noerror = false;
		}catch(XmlPullParserException e){
			AppConfig.logger.error("[XmlParser][loadConfiges]", e.toString());
			noerror = false;
		}finally{
			// When isEncrypted is set, inputStream here is the decrypting wrapper, so closing it
			// also closes the source stream.
			if(inputStream != null){
				try {
					inputStream.close();
					inputStream = null;
				} catch (IOException e) {
					AppConfig.logger.error("[XmlParser][loadConfiges]", e.toString());
				}
			}
		}
		return noerror;
	}
	

	public static boolean loadMessages(Context context, InputStream inputStream, MessageStore messageStore, boolean isEncrypted){
		boolean noerror = true;
		XmlPullParserFactory factory;
		if(messageStore == null){
			messageStore = MessageStore.getInstance();
		}
		
		if(isEncrypted){
			inputStream = decrypt(inputStream);
			if(inputStream == null)
				return false;
		}
		
		try{
			factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser parser = factory.newPullParser();
			parser.setInput(inputStream, "utf-8");
			
			int evtType = parser.getEventType();
			while (true) {
				switch (evtType) {
				case XmlPullParser.START_DOCUMENT:
			        
			        break;

			    case XmlPullParser.END_DOCUMENT:
			        return noerror;

			    case XmlPullParser.START_TAG:
			    	String tagName = parser.getName();
			    	if(tagName.equals("message")){
			    		MessageStore.MessageEntry messageEntry = new MessageStore.MessageEntry();
			    		messageEntry.key = getAttribute(parser, "id");
			    		messageEntry.korean = getAttribute(parser, "ko");
			    		// Same ko fallback as for configs when en is missing.
			    		String language = getAttribute(parser, "en");
			    		if(language == null)
			    			language = "ko";
			    		else
			    			language = "en";
			    		messageEntry.english = getAttribute(parser, language);
			    		messageEntry.voiceKorean = getAttribute(parser, "voice_ko");
			    		// Voice text follows the same rule: without voice_en, voiceEnglish copies
			    		// voice_ko.
			    		String voiceLanguage = getAttribute(parser, "voice_en");
			    		
			    		if(voiceLanguage == null)
			    			voiceLanguage = "voice_ko";
			    		else
			    			voiceLanguage = "voice_en";
			    		messageEntry.voiceEnglish = getAttribute(parser, voiceLanguage);
			    		
			    		
			    		messageStore.register(messageEntry);
			    	}
			        break;

			    case XmlPullParser.END_TAG:
			        break;

			    case XmlPullParser.TEXT:
			        break;
				}
				evtType = parser.next();
			}
		}catch(IOException e){
			AppConfig.logger.error("[XmlParser][loadMessages]", e.toString());
			noerror = false;
		}catch(XmlPullParserException e){
			AppConfig.logger.error("[XmlParser][loadMessages]", e.toString());
			noerror = false;
		}finally{
			if(inputStream != null){
				try {
					inputStream.close();
					inputStream = null;
				} catch (IOException e) {
					AppConfig.logger.error("[XmlParser][loadMessages]", e.toString());
				}
			}
		}
		return noerror;
	}
	
	public static boolean loadImages(Context context, InputStream inputStream, ImageStore imageStore, boolean isEncrypted){
		boolean noerror = true;
		XmlPullParserFactory factory;
		if(imageStore == null){
			imageStore = ImageStore.getInstance();
		}
		
		if(isEncrypted){
			inputStream = decrypt(inputStream);
			if(inputStream == null)
				return false;
		}
		
		try{
			factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser parser = factory.newPullParser();
			parser.setInput(inputStream, "utf-8");
			
			int evtType = parser.getEventType();
			while (true) {
				switch (evtType) {
				case XmlPullParser.START_DOCUMENT:
			        
			        break;

			    case XmlPullParser.END_DOCUMENT:
			        return noerror;

			    case XmlPullParser.START_TAG:
			    	String tagName = parser.getName();
			    	// Image entries get the same text and voice fallbacks as messages, plus a
			    	// numeric type read through getIntAttribute.
			    	if(tagName.equals("img")){
			    		ImageStore.ImageEntry imageEntry = new ImageStore.ImageEntry();
			    		imageEntry.key = getAttribute(parser, "id");
			    		imageEntry.korean = getAttribute(parser, "ko");
			    		String language = getAttribute(parser, "en");
			    		if(language == null)
			    			language = "ko";
			    		else
			    			language = "en";
			    		imageEntry.english = getAttribute(parser, language);
			    		// Stored as a plain int; ImageStore.ImageType holds named values 0 to 7,
			    		// with getValue for comparison.
			    		imageEntry.type = getIntAttribute(parser, "type");
			    		imageEntry.voiceKorean = getAttribute(parser, "voice_ko");
			    		String voiceLanguage = getAttribute(parser, "voice_en");
			    		
			    		
			    		if(voiceLanguage == null)
			    			voiceLanguage = "voice_ko";
			    		else
			    			voiceLanguage = "voice_en";
			    		// An element with voice_en but no voice_ko still gets a null voiceKorean,
			    		// because only the English side falls back.
			    		imageEntry.voiceEnglish = getAttribute(parser, voiceLanguage);
			    		
			    		imageStore.register(imageEntry);
			    	}
			        break;

			    case XmlPullParser.END_TAG:
			        break;

			    case XmlPullParser.TEXT:
			        break;
				}
				evtType = parser.next();
			}
		}catch(IOException e){
			AppConfig.logger.error("[XmlParser][loadImages]", e.toString());
			noerror = false;
		}catch(XmlPullParserException e){
			AppConfig.logger.error("[XmlParser][loadImages]", e.toString());
			noerror = false;
		}finally{
			if(inputStream != null){
				try {
					inputStream.close();
					inputStream = null;
				} catch (IOException e) {
					AppConfig.logger.error("[XmlParser][loadImages]", e.toString());
				}
			}
		}
		return noerror;
	}
}
