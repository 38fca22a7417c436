/*
 * Encrypts and decrypts strings and files with AES in ECB mode with PKCS5 padding, and passes
 * ciphertext around as lowercase hex text. Keys come from the platform default encoding of a
 * string, and the session-key variants append "_" and the static sessionKey to the caller's key
 * first. initSessionKey decrypts a server-supplied value with decrypt and stores the result in
 * sessionKey, so it must run before the session-key methods and encryptFile if they are to use it.
 */
package app.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import app.AppConfig;

public abstract class AesCrypto {

	public static String sessionKey = "";

	/**
	 * 16진수로 인코딩한다.
	 * 
	 * @param bytes
	 * @return String
	 */
	public static String toHex(byte[] bytes) {
		if (bytes == null || bytes.length == 0) {
			return null;
		}
		StringBuffer hexBuffer = new StringBuffer(2 * bytes.length);
		for (int i = 0; i < bytes.length; i++) {
			// Prefixing "0" and keeping the last two characters pads each byte to two digits: 0x0A
			// gives "0a", and 0xFF gives "0ff", which keeps "ff". The 0xFF mask stops negative
			// bytes from widening to eight hex digits.
			String str = "0" + Integer.toHexString(bytes[i] & 0xFF);

			hexBuffer.append(str.substring(str.length() - 2));
		}
		return hexBuffer.toString();
	}

	public static String decrypt(String key, String value)
			throws InvalidKeyException, NoSuchAlgorithmException,
			BadPaddingException, IllegalBlockSizeException,
			NoSuchPaddingException {
		// The key must encode to 16, 24 or 32 bytes, or init throws InvalidKeyException.
		SecretKeySpec skeySpec = new SecretKeySpec(key.getBytes(), "AES");

		// Instantiate the cipher
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5PADDING");
		cipher.init(Cipher.DECRYPT_MODE, skeySpec);

		// The hex must decode to a multiple of 16 bytes, or doFinal throws
		// IllegalBlockSizeException.
		byte[] original_value = cipher.doFinal(hexToBytes(value));
		return new String(original_value);

	}

	private static void copyStream(InputStream input, OutputStream output)
			throws IOException {
		BufferedReader bufferReader = new BufferedReader(
				new InputStreamReader(input, "UTF-8"));
		BufferedWriter bufferWriter = new BufferedWriter(
				new OutputStreamWriter(output, "UTF-8"));

		String line = "";
		while ((line = bufferReader.readLine()) != null) {
			bufferWriter.write(line);
			bufferWriter.write("\n");
		}
		// Closing the writer also closes the output, and for a CipherOutputStream that writes the
		// final padded block. Each line is rewritten with "\n", so CRLF line endings become LF.
		bufferWriter.close();
	}

	public static String decryptWithSessionKey(String key, String value)
			throws InvalidKeyException, NoSuchAlgorithmException,
			BadPaddingException, IllegalBlockSizeException,
			NoSuchPaddingException {
		key = key + "_" + sessionKey;

		SecretKeySpec skeySpec = new SecretKeySpec(key.getBytes(), "AES");

		// Instantiate the cipher
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5PADDING");
		cipher.init(Cipher.DECRYPT_MODE, skeySpec);

		byte[] original_value = cipher.doFinal(hexToBytes(value));
		return new String(original_value);

	}

	public static String encryptWithSessionKey(String key, String value)
			throws InvalidKeyException, NoSuchAlgorithmException,
			BadPaddingException, IllegalBlockSizeException,
			NoSuchPaddingException {
		key = key + "_" + sessionKey;
		// Only encryption trims, so leading and trailing spaces in the plain text are lost in a
		// round trip.
		value = value.trim();
		SecretKeySpec skeySpec = new SecretKeySpec(key.getBytes(), "AES");

		// Instantiate the cipher
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5PADDING");
		cipher.init(Cipher.ENCRYPT_MODE, skeySpec);

		byte[] encrypted = cipher.doFinal((value).getBytes());
		// PKCS5 always pads: a 5-byte value gives one 16-byte block, which is 32 hex characters,
		// and a 16-byte value gives 64.
		return toHex(encrypted);

	}

	public static void encryptFile(File srcFile, File destFile, String key) throws IOException {

		try {

			key = key + "_" + sessionKey;
			SecretKeySpec skeySpec = new SecretKeySpec(key.getBytes(), "AES");

			// Instantiate the cipher
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5PADDING");
			cipher.init(Cipher.ENCRYPT_MODE, skeySpec);

			FileInputStream FileIn = new FileInputStream(srcFile);
			CipherOutputStream out = new CipherOutputStream(
					new FileOutputStream(destFile), cipher);
			copyStream(FileIn, out);
			out.close();
			FileIn.close();

		} catch (Exception e) {

			// Any failure, such as a bad key length or a missing source file, is logged and
			// rethrown inside an IOException.
			AppConfig.logger.debug("hee1", e.getMessage());
			throw new IOException(e);
		}

	}

	/**
	 * 16진수인 경우 byte로 변경
	 * 
	 * @param hex
	 * @return byte[]
	 */
	public static byte[] hexToBytes(String hex) {
		if (hex == null || hex.length() == 0) {
			return null;
		}

		// An odd length drops the last character, so "0a1" gives the single byte 0x0a. "ff" parses
		// to 255 and narrows to -1, and a non-hex pair throws NumberFormatException.
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2),
					16);
		}

		return bytes;
	}

	public static void initSessionKey(String serverKey, String key) {
		try {
			sessionKey = AesCrypto.decrypt(serverKey, key);
		} catch (Exception e) {

		}
	}
}
