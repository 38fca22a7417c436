/*
 * Reads the app's own package information once, at construction. If the lookup fails, packageInfo
 * stays null and the getters fall back to the context's package name and the version "none".
 */
package device;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class AppInfo {
	private Context context;
	private PackageInfo packageInfo;

	public AppInfo(Context context) {
		this.context = context;

		PackageManager packageManager = this.context.getPackageManager();

		try {

			packageInfo = packageManager.getPackageInfo(
					this.context.getPackageName(), 0);

		} catch (PackageManager.NameNotFoundException exception) {

			exception.printStackTrace();

		}

	}

	public String getPackageName() {

		if (packageInfo == null) {

			return context.getPackageName();

		} else {

			return packageInfo.packageName;

		}

	}

	public String getVersionName() {

		if (packageInfo == null) {

			return "none";

		} else {

			return packageInfo.versionName;

		}

	}

}
