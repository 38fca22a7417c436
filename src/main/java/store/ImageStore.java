/*
 * Keeps image entries by id in one lazily created shared instance, with enums naming the source
 * kinds and the numeric image types. Lookups pick the English or Korean field by
 * AppConfig.language at the time of the call and return an empty string for an unknown key.
 */
package store;

import app.AppConfig;

import java.util.HashMap;
import java.util.Map;

public class ImageStore {

	private static ImageStore instance;
	public static synchronized ImageStore getInstance(){
		if(instance == null){
			instance = new ImageStore();
		}
		return instance;
	}
	
	public SourceType sourceType = SourceType.ASSET;
	public Map entries = new HashMap();
	
	public static enum SourceType {
		ASSET, FILES, EXTERNAL, URL, RES
	}
	
	
	public static enum ImageType {
		IMAGE(0),
		BACKGROUND(1),
		SELECTOR(2),
		ROTATE(3),
		FRAME(4),
		MOTION_H(5),
		MOTION_V(6),
		COLOR(7);
		
		
		
		private int value;
		private ImageType(int value){
			this.value = value;
		}
		public int getValue(){ return this.value; }
	}

	public static class ImageEntry {
		public String key;
		public String korean;
		public String english;
		public int type;
		public String voiceKorean;
		public String voiceEnglish;
	}
	public void register(ImageEntry entry){
		this.entries.put(entry.key, entry);
	}
	
	public String getText(String key){
		ImageEntry entry = getEntry(key);
		// Unlike the config and message stores, this does no backslash-n replacement.
		if(entry == null) return "";

		if(AppConfig.language.equals("en")){
			return entry.english;
		}
		return entry.korean;
	}
	
	public String[] getTexts(String key){
		ImageEntry entry = getEntry(key);
		if(entry == null) return new String[]{""};
		String text;
		if(AppConfig.language.equals("en")){
			text = entry.english;
		}else{
			text = entry.korean;
		}
		// Comma-separated values become an array: "a.png,b.png" gives two names, while an unknown
		// key gives one empty string rather than an empty array.
		return text.split(",");
	}
	public ImageEntry getEntry(String key){
		if(this.entries == null){
			return null;
		}
		return (ImageEntry)this.entries.get(key);
	}

	public String getVoiceText(String key){
		ImageEntry entry = getEntry(key);
		if(entry == null) return "";
		if(AppConfig.language.equals("en")){
			return entry.voiceEnglish;
		}
		return entry.voiceKorean;
	}

}
