/*
 * Reports whether the device looks rooted by checking the build tags, known su file paths, and
 * whether "which su" finds a binary. isRooted logs every check, including the emulator and tablet
 * checks, but its result depends only on the three root checks, which run left to right and stop
 * at the first true. Each check reads system state directly and keeps no state between calls.
 */
package app.util;

import android.os.Build;

import app.AppConfig;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public abstract class RootDetector {

	/**
	 * 단말에 에뮬레이터가 설치되었는지 판별
	 */
	public static boolean isEmulator() {
		String radioVersion = null;
		try {
			// getRadioVersion is looked up by reflection, and any failure leaves radioVersion
			// null, which this method counts as an emulator. invoke ignores the receiver it is
			// given because the method is static.
			Method m = Build.class.getMethod("getRadioVersion");

			if (m != null) {
				try {
					radioVersion = (String) m.invoke(Build.class);
				} catch (IllegalArgumentException e2) {
					e2.printStackTrace();
				} catch (IllegalAccessException e2) {
					e2.printStackTrace();
				} catch (InvocationTargetException e2) {
					e2.printStackTrace();
				}
			} else {
				AppConfig.logger.debug("hee1","getMethod returned null");
			}
		} catch (NoSuchMethodException e1) {
			e1.printStackTrace();
		}
		
		AppConfig.logger.debug("hee1","Build.HOST = "+Build.HOST);
		AppConfig.logger.debug("hee1","Build.BOARD = "+Build.BOARD);
		AppConfig.logger.debug("hee1","Build.USER = "+Build.USER);
		AppConfig.logger.debug("hee1","Build.ANDROID_ID = android_id");
		AppConfig.logger.debug("hee1","radioVersion = "+radioVersion+" Build.radio="+Build.RADIO);
		AppConfig.logger.debug("hee1","Build.FINGERPRINT = "+Build.FINGERPRINT);

		return (radioVersion == null) || ("".equals(radioVersion));
	}

	/**
	 * Build.TAGS에 test-keys가 포함되어 있으면 루트폰이라고 판별
	 */
	private static boolean hasTestKeys() {
		String buildTags = Build.TAGS;
		return buildTags != null && buildTags.contains("test-keys");
	}

	/**
	 * 루트권한을 가진 Preload App 또는 su 파일이 있는지 판별
	 */
	private static boolean hasSuFile() {
		final String[] suPaths = { "/system/app/Superuser.apk", "/sbin/su",
				"/system/bin/su", "/system/xbin/su", "/data/local/xbin/su",
				"/data/local/bin/su", "/system/sd/xbin/su",
				"/system/bin/failsafe/su", "/data/local/su", "/su/bin/su" };

		for (String path : suPaths) {

			File suFile = new File(path);

			// One existing path is enough to report root.
			if (suFile.exists()) {
				return true;
			}
		}
		return false;
	}

	private static boolean hasSuCommand() {
		Process process = null;
		try {
			process = Runtime.getRuntime().exec(
					new String[] { "/system/xbin/which", "su" });
			BufferedReader in = new BufferedReader(new InputStreamReader(
					process.getInputStream()));
			// Any line of output means which found su. A missing which binary or any other failure
			// yields false, and the process is destroyed in every case.
			return in.readLine() != null;
		} catch (Throwable t) {
			return false;
		} finally {
			if (process != null)
				process.destroy();
		}
	}

	private static boolean isTabletDevice() {
		try {
			Process cmd = Runtime.getRuntime().exec(
					"getprop ro.build.characteristics");
			InputStream btsIn = cmd.getInputStream();
			byte[] bts = new byte[1024];
			// One read returns at most 1024 bytes and may return fewer; the rest of the buffer
			// stays zero. The text is lowercased before it is searched for "tablet".
			btsIn.read(bts);
			btsIn.close();
			AppConfig.logger.debug("hee1","bts ="+new String(bts));
			return new String(bts).toLowerCase().contains("tablet");
		} catch (Throwable ioException) {
			ioException.printStackTrace();
			return false;

		}

	}

	public static boolean isRooted() {

		AppConfig.logger.debug("hee1","checkRootMethod1()=" + hasTestKeys() + " checkRootMethod2()=" + hasSuFile()
				+ " checkRootMethod3()=" + hasSuCommand() + " checkEmulator()="
				+ isEmulator());
		AppConfig.logger.debug("hee1","checkTabletDeviceWithProperties="
				+ isTabletDevice());
		isEmulator();
		return hasTestKeys() || hasSuFile() || hasSuCommand();
	}
}
