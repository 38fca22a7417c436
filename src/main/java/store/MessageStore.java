/*
 * Keeps message entries by id in one lazily created shared instance. Lookups choose English or
 * Korean by AppConfig.language at the time of the call, turn literal backslash-n into line breaks,
 * and give an empty string for an unknown key.
 */
package store;

import app.AppConfig;

import java.util.HashMap;
import java.util.Map;

public class MessageStore {
	
	private static MessageStore instance;
	
	public static synchronized MessageStore getInstance(){
		if(instance == null){
			instance = new MessageStore();
		}
		return instance;
	}
	
	private Map entries = new HashMap();
	public static class MessageEntry {
		public String key;
		public String korean;
		public String english;
		public String voiceKorean;
		public String voiceEnglish;
	}
	
	public void register(MessageEntry entry){
		this.entries.put(entry.key, entry);
	}

	
	public String getText(String key){
		MessageEntry entry = getMessage(key);
		if(entry == null) return "";
		String text = "";
		if(AppConfig.language.equals("en")){
			text = entry.english;
		}else{
			text = entry.korean;
		}
		text = text.replaceAll("\\\\n", "\n");
		return text;
	}
	
	public String getFormattedText(String key, String... values){
		MessageEntry entry = getMessage(key);
		if(entry == null) return "";
		String text = "";
		if(AppConfig.language.equals("en")){
			text = entry.english;
		}else{
			text = entry.korean;
		}
		text = text.replaceAll("\\\\n", "\n");
		// The String[] is passed on as the format arguments array, so the text "%s of %s" with
		// values "1" and "3" gives "1 of 3"; newlines are replaced before formatting.
		return String.format(text, values);
	}
	
	// Other names callers use for getText.
	public String getString(String key){ return getText(key); }
	public String get(String key){ return getText(key); }
	
	public MessageEntry getMessage(String key){
		if(this.entries == null){
			return null;
		}else{
			return (MessageEntry)this.entries.get(key);
		}
	}
}
