/*
 * Builds request URLs for a university record: buildUrl picks the static or API base, appends the
 * path with either the session profile's values or filled-in login placeholders, encrypts through
 * UrlParamEncryptor, then adds language and device parameters.
 */
package app;

import app.univ.AppConfig.UnivRecord;
import app.univ.UnivInfo;
import app.util.UrlParamEncryptor;

public abstract class UrlBuilder {

	public static String[] univListUrls = { "", "", "" };
	public static int connectTimeout = 30;

	public static int readTimeout = 30;

	public static boolean enabled = false;

	public static int univListIndex = 0;

	public static void setUnivListUrls(String[] univListUrls) {
		UrlBuilder.univListUrls = univListUrls;
	}

	/**
	 * Matches only the exact login path string; any other path, even one differing by a character,
	 * gets null and is sent with the profile parameters instead.
	 */
	public static String getParamKeys(String path) {
		String keyString = null;

		if (path.equals("/login?attribute=loginCheck&id=$id$&pwd=$pwd$")) {
			keyString = "$id$,$pwd$";
		}
		return keyString;
	}

	public static String buildUrl(UnivRecord univ, String path, Object... params) {

		StringBuffer sb = new StringBuffer();

		// A .zip or .xml path uses the static base only when the record has a non-empty static
		// context root; otherwise every request uses the API base.
		if (path.contains(".zip") || path.contains(".xml")) {
			if (univ.getContextRootStatic() != null
					&& !"".equals(univ.getContextRootStatic())) {
				// univ static & zip
				sb.append(univ.buildStaticUrl());
			} else { // univ api & zip
				sb.append(univ.buildApiUrl());
			}
		} else {// univ api & api
			sb.append(univ.buildApiUrl());
		}

		String mappingURL = null;
		String keyString = getParamKeys(path);
		if (keyString == null) {
			if (!(path.contains(".zip") || path.contains(".xml"))) {
				UnivInfo up = Session.getInstance().getUserProfile();
				// The concatenation assumes path already carries a query string, e.g.
				// "/core?attribute=outerDBMSCall" becomes
				// "/core?attribute=outerDBMSCall&year=…&term=…"; a null profile value is written
				// as the text null.
				mappingURL = path + "&year=" + up.getFax() + "&term="
						+ up.getColor() + "&id=" + up.getUnivCode() + "&key="
						+ up.getNickname() + "&pid=" + up.getServiceUrl();
			} else {
				mappingURL = path;
			}
		} else {
			// Placeholders are filled in key order: params[0] replaces $id$ and params[1] replaces
			// $pwd$.
			String[] keys = keyString.split(",");
			// The login path needs exactly two params, e.g. buildUrl(univ, path, "u1", "p1") gives
			// "…/login?attribute=loginCheck&id=u1&pwd=p1" before encryption; any other count
			// throws.
			if (keys.length != params.length) {
				throw sneakyThrow(new Exception("Parameter Not Match Error. [key:" + keys.length
						+ "][param:" + params.length + "]"));
			} else {
				mappingURL = path;
				for (int i = 0; i < keys.length; i++) {
					mappingURL = mappingURL.replace(keys[i], String.valueOf(params[i]));
				}
			}

		}
		sb.append(mappingURL);
		// encrypt the parameter values of the URL
		String encryptedUrl = sb.toString();
		try {
			if (path.equals("/login?attribute=loginCheck&id=$id$&pwd=$pwd$")) {
				// login check
				encryptedUrl = UrlParamEncryptor.encryptPwdParams(
						univ.getUnivCode(), sb.toString());
			} else {
				encryptedUrl = UrlParamEncryptor.encryptParamValues(
						univ.getUnivCode(), sb.toString());
			}
		} catch (Exception e) {
			// For other paths a failed encryption is only logged, and encryptedUrl keeps the
			// unencrypted URL built above.
			AppConfig.logger.debug("hee", e.getMessage());
			if (path.equals("/login?attribute=loginCheck&id=$id$&pwd=$pwd$")) {
				// the login URL is never sent with unencrypted credentials
				throw sneakyThrow(e);
			}
		}

		// The fake timestamp is added only when the URL has no query string, so two such calls a
		// millisecond apart yield different URLs.
		if (encryptedUrl.contains("?")) {
			AppConfig.logger.debug("url=> " + UrlBuilder.class.getName(),
					"MappingURL : " + encryptedUrl + "&lang=" + AppConfig.language
							+ "&device=android");
			return encryptedUrl + "&lang=" + AppConfig.language + "&device=android";
		} else {
			AppConfig.logger.debug("url=> " + UrlBuilder.class.getName(),
					"MappingURL : " + encryptedUrl + "?lang="
							+ AppConfig.language + "&device=android&fake="
							+ System.currentTimeMillis());
			return encryptedUrl + "?lang=" + AppConfig.language
					+ "&device=android&fake=" + System.currentTimeMillis();
		}

	}

	// Rethrows a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// Erasure makes the cast unchecked, so the original exception is thrown unchanged; the
		// RuntimeException return type only lets callers write throw sneakyThrow(...).
		throw (T) thrown;
	}
}
