/*
 * Logs in, then builds every activity the package manager lists for the app, using one intent that
 * carries a shared set of extras. Failures are collected so a single assertion reports every
 * screen that could not be created. The Config line installs the RealTabHost shadows for screens
 * that use tabs.
 */
package kr.co.rennovel.common.activity.main;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import kr.co.rennovel.AppTestBase;
import kr.co.rennovel.RealTabHost;

@Config(shadows = { RealTabHost.class, RealTabHost.RealTabSpec.class, RealTabHost.TabActivities.class })
public class ScreensTest extends AppTestBase {

	@Test
	@SuppressWarnings("unchecked")
	public void everyDeclaredScreenCanBeCreated() throws Exception {
		loginToMenu();
		android.app.Application app = RuntimeEnvironment.getApplication();
		// GET_ACTIVITIES fills the activities array with the activities declared in the manifest.
		ActivityInfo[] declared = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
		List<String> failed = new ArrayList<>();
		for (ActivityInfo a : declared) {
			// Robolectric's showDialog calls onPrepareDialog on a dialog it never created, which SugangMacro cannot take
			if (a.name.endsWith(".SugangMacro")) continue;
			// Class.forName is called here, outside the try, so a declared name with no class ends
			// the test at once instead of being collected.
			Intent i = new Intent(app, Class.forName(a.name)).putExtra("sugangGbn", "B").putExtra("search_idx", "2")
					.putExtra("CODE", "CSE201").putExtra("HAKGWA", "CSE").putExtra("PROF", "P101").putExtra("lectCd", "CSE201")
					.putExtra("bunban", "01").putExtra("extra", "").putExtra("univ", UNIV1).putExtra("filler", "");
			try {
				// setup runs the activity through create, start and resume. Catching Throwable
				// lets errors from one screen be recorded without stopping the loop.
				Robolectric.buildActivity((Class<? extends Activity>) Class.forName(a.name), i).setup();
			} catch (Throwable e) {
				failed.add(a.name + ": " + e);
			}
		}
		// The failures are joined into the assertion message, so every broken screen is listed
		// with its exception.
		assertEquals(String.join("\n", failed), 0, failed.size());
	}
}
