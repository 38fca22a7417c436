/*
 * Keeps config entries by id in one lazily created shared instance and returns the text for the
 * language that AppConfig.language holds at the time of the call.
 */
package store;

import app.AppConfig;

import java.util.HashMap;
import java.util.Map;

public class ConfigStore {
	
	private static ConfigStore instance;
	
	public static synchronized ConfigStore getInstance(){
		if(instance == null){
			instance = new ConfigStore();
		}
		return instance;
	}
	
	private Map entries = new HashMap();
	
	public static class ConfigEntry {
		public String key;
		public String korean;
		public String english;
	}
	public void register(ConfigEntry entry){
		this.entries.put(entry.key, entry);
	}

	public String getText(String key){
		ConfigEntry entry = getEntry(key);
		if(entry == null) return "";
		String text;
		
		if(AppConfig.language.equals("en")){
			text = entry.english;
		}else{
			text = entry.korean;
		}
		
		// Turns each literal backslash-n pair from the XML into a real line break, so "a\nb" typed
		// as four characters becomes two lines.
		text = text.replaceAll("\\\\n", "\n");
		
		return text;
	}
	
	// Other names callers use for getText.
	public String getString(String key){ return getText(key); }
	public String get(String key){ return getText(key); }
	
	public ConfigEntry getEntry(String key){
		if(this.entries == null){
			return null;
		}
		return (ConfigEntry)this.entries.get(key);
	}
}
