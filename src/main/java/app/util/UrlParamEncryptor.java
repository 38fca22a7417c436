/*
 * Rewrites a URL's query string before sending and keeps the path and the first parameter as they
 * are. encryptPwdParams URL-encodes every later value and replaces the pwd value with its
 * session-key ciphertext. encryptParamValues replaces all later parameters with a single "param"
 * that holds the ciphertext of their joined values. Both rely on AesCrypto.encryptWithSessionKey,
 * so the session key must be set first.
 */
package app.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public abstract class UrlParamEncryptor {
	/**
	 * 세션키로 전송 pwd 부분 암호화
	 * 
	 * @param serverKey
	 * @param url
	 * @return
	 * @throws UnsupportedEncodingException
	 * @throws InvalidKeyException
	 * @throws NoSuchAlgorithmException
	 * @throws BadPaddingException
	 * @throws IllegalBlockSizeException
	 * @throws NoSuchPaddingException
	 */
	public static String encryptPwdParams(String serverKey, String url)
			throws UnsupportedEncodingException, InvalidKeyException,
			NoSuchAlgorithmException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException {

		// A URL with no "?", or one that starts with "?", is returned unchanged.
		if (url.indexOf("?") <= 0)
			return url;
		String path = url.substring(0, (url.indexOf("?") + 1));
		String paramStr = url.substring((url.indexOf("?") + 1));

		StringBuffer result = new StringBuffer();
		result.append(path);

		String[] params = paramStr.split("&");
		// The first parameter is copied as it is and "&" always follows it, so "p?a=1" comes back
		// as "p?a=1&".
		result.append(params[0]).append("&"); // param
		paramStr = "";
		for (int i = 1; i < params.length; i++) {
			// The -1 limit keeps empty values, so "pwd=" splits into "pwd" and "". Every parameter
			// after the first must contain "=", or paramValue[1] throws
			// ArrayIndexOutOfBoundsException.
			String[] paramValue = params[i].split("=", -1);
			paramStr += paramValue[0];

			// pwd 일경우 암호화
			if ("pwd".equals(paramValue[0])) {
				paramStr += "="
						+ URLEncoder.encode(AesCrypto.encryptWithSessionKey(
								serverKey, URLDecoder.decode(paramValue[1],
										"utf-8")), "utf-8");
			} else {
				paramStr += "=" + URLEncoder.encode(paramValue[1], "utf-8");
			}
			if (i < (params.length - 1)) {
				paramStr += "&";
			}
		}
		result.append(paramStr);
		return result.toString();
	}

	/**
	 * 세션키로 전송 param value 부분 암호화
	 * 
	 * @param serverKey
	 * @param url
	 * @return
	 * @throws UnsupportedEncodingException
	 * @throws InvalidKeyException
	 * @throws NoSuchAlgorithmException
	 * @throws BadPaddingException
	 * @throws IllegalBlockSizeException
	 * @throws NoSuchPaddingException
	 */
	public static String encryptParamValues(String serverKey, String url)
			throws UnsupportedEncodingException, InvalidKeyException,
			NoSuchAlgorithmException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException {

		if (url.indexOf("?") <= 0) {
			return url;
		}

		String path = url.substring(0, (url.indexOf("?") + 1));
		String paramStr = url.substring((url.indexOf("?") + 1));

		StringBuffer result = new StringBuffer();
		result.append(path);

		String[] params = paramStr.split("&");
		result.append(params[0]).append("&").append("param").append("="); // param

		paramStr = "";
		for (int i = 1; i < params.length; i++) {
			String[] paramValue = params[i].split("=", -1);
			// Names are dropped and values are joined with "@" in order. "s?cmd=x&id=kim&no=3"
			// encrypts "kim@3" and yields "s?cmd=x&param=" followed by the hex ciphertext, which
			// URL-encoding leaves unchanged.
			paramStr += paramValue[1];
			if (i < (params.length - 1)) {
				paramStr += "@";
			}
		}
		paramStr = AesCrypto.encryptWithSessionKey(serverKey, paramStr);
		result.append(URLEncoder.encode(paramStr, "utf-8"));
		return result.toString();
	}
}
