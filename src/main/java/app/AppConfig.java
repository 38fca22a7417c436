/*
 * Static settings shared across the app: one logger, a default language of "ko", a session timeout
 * of 900, and the image, message and config store singletons that the activities read their texts
 * and colors from. The enums below each tie constants to fixed int codes.
 */
package app;

import log.Logger;
import store.ConfigStore;
import store.ImageStore;
import store.MessageStore;

public abstract class AppConfig
{

	public final static Logger logger = new Logger(0);
	public static String language = "ko";
	public static long sessionTimeout = 900L;
	public static ImageStore imageStore = ImageStore.getInstance();
	public static MessageStore messageStore = MessageStore.getInstance();
	public static ConfigStore configStore = ConfigStore.getInstance();

	public enum AuthType
	{
		LOGIN(0);

		int code;

		private AuthType(int code)
		{
			this.code = code;
		}

		public int getCode()
		{
			return this.code;
		}
	};

	public enum TabAction
	{
		SEARCH(0), LIST(1), SAVE(2), DEL(3);

		int code;

		private TabAction(int code)
		{
			this.code = code;
		}

		public int getCode()
		{
			return this.code;
		}
	};

	/**
	 * Codes are per enum and do not line up across enums, so compare constants or codes from one
	 * enum only.
	 */
	public enum ListSource
	{
		SEARCH(0), LIST_BK(1), LIST_SU(2), LIST_SJ(3);

		int code;

		private ListSource(int code)
		{
			this.code = code;
		}

		public int getCode()
		{
			return this.code;
		}
	};

	public enum ListMode
	{
		LIST_BK(0), SEARCH(1), LIST_SU(2), SAVE(3), DEL(4);

		int code;

		private ListMode(int code)
		{
			this.code = code;
		}

		public int getCode()
		{
			return this.code;
		}
	};

}
