package app;

import app.util.VersionComparator;

import android.content.Context;
import android.content.SharedPreferences;

import device.AppInfo;

/**
 * Start-up check: the installed version is expired when the release information saved at the last
 * login (AppConfig.saveUnivPrefs, "SaveUnivInfo") announces a newer version and marks the installed
 * one for a forced update, compared as LoginActivity compares them.
 */
public class SessionChecker {
	private Context context;

	public SessionChecker(Context context) {
		this.context = context;
	}

	public boolean isExpired() {
		SharedPreferences prefs = context.getSharedPreferences("SaveUnivInfo", Context.MODE_PRIVATE);
		String ver = new AppInfo(context).getVersionName();
		String releaseVer = prefs.getString("ReleaseVersion", "none");
		String releaseAppUp = prefs.getString("ReleaseAppUpdate", null);
		// Not expired unless a release was saved ("none" is the default when nothing was saved)
		// and compareVersions returns exactly 1, meaning the saved release is newer than the
		// installed version.
		if (releaseVer.equals("none") || VersionComparator.compareVersions(releaseVer, ver) != 1) {
			return false;
		}
		// Expired only when ReleaseAppUpdate is present, is not "N", and compares as not lower
		// than the installed version.
		return !(releaseAppUp == null || releaseAppUp.equals("N") || VersionComparator.compareVersions(releaseAppUp, ver) < 0);
	}
}
