/*
 * Computes the SHA-1 fingerprint of the app's first signing certificate and formats it as
 * colon-separated uppercase hex. getCertificateFingerprint fetches the signature bytes,
 * computeSha1Fingerprint checks that they parse as X.509 and hashes them, and toColonHex formats
 * the digest.
 */
package app.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.io.ByteArrayInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public class SignatureHasher {

	private String toColonHex(byte[] byteArray) {
		StringBuilder ret = new StringBuilder();

		for (int i = 0; i < byteArray.length; i++) {
			// Single-digit values get a leading zero, so {0x0A, 0xFF} becomes "0A:FF". A 20-byte
			// SHA-1 digest gives 59 characters.
			if (Integer.toHexString(byteArray[i] & 0xff).length() == 1) {
				ret.append("0");
				ret.append(Integer.toHexString(byteArray[i] & 0xff));
			} else {
				ret.append(Integer.toHexString(byteArray[i] & 0xff));
			}

			if ((byteArray.length - 1) != i){
				ret.append(":");
			}
		}

		return ret.toString().toUpperCase();
	}

	private String computeSha1Fingerprint(byte[] cert64) {
		if (cert64 == null) {
			return null;
		}

		String sha1 = null;
		ByteArrayInputStream publicCert = new ByteArrayInputStream(cert64);

		try {
			CertificateFactory cf = CertificateFactory.getInstance("X509");

			// Parsing only confirms that the bytes are a certificate. If they are not,
			// CertificateException is swallowed and null is returned.
			X509Certificate c = (X509Certificate) cf
					.generateCertificate(publicCert);

			try {
				// md5
				MessageDigest md5 = MessageDigest.getInstance("MD5");
				md5.update(cert64);
				byte[] md5Bytes = md5.digest();
				md5.reset();

				// sha1
				MessageDigest sha1Digest = MessageDigest.getInstance("SHA");
				sha1Digest.update(cert64);
				byte[] sha1Bytes = sha1Digest.digest();
				sha1 = toColonHex(sha1Bytes);
				sha1Digest.reset();

				MessageDigest sha2Digest = MessageDigest.getInstance("SHA256");
				sha2Digest.update(cert64);
				byte[] sha2ByteArray = sha2Digest.digest();

			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			}
		} catch (CertificateException e) {
		}

		return sha1;
	}

	public String getCertificateFingerprint(Context context) throws PackageManager.NameNotFoundException {

		PackageInfo packageInfo = null;

		// GET_SIGNATURES is needed for the signatures to be filled in. NameNotFoundException from
		// the lookup propagates to the caller.
		packageInfo = context.getPackageManager().getPackageInfo(
				context.getPackageName(), PackageManager.GET_SIGNATURES);

		if (packageInfo != null) { // get finger print of the first signature
			// With no signatures the method returns null.
			if (packageInfo.signatures.length > 0) {
				// get the first signature
				Signature signature = packageInfo.signatures[0];
				byte[] signatureBytes = signature.toByteArray();
				return computeSha1Fingerprint(signatureBytes);
			}
		}

		return null;
	}
}
