/*
 * Tests the launcher MainActivity of this package: loading the university list from the mirror
 * URLs in UrlBuilder, moving on to the next mirror when one fails, and closing without going on
 * when there is no network, the build looks rooted, or the stored release version is newer.
 * univListUrls and univListIndex are static, so each test sets the index to 0 before a launch. The
 * network info and build tags are restored after the steps that change them.
 */
package kr.co.rennovel.knuv;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.widget.EditText;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

import app.AppConfig;
import app.AttrIds;
import app.Session;
import app.UrlBuilder;
import kr.co.rennovel.AppTestBase;
import kr.co.rennovel.common.activity.main.LoginActivity;

public class StartupJobTest extends AppTestBase {

	static String text(String key) { return AppConfig.messageStore.getText(key); }

	@Test
	public void launcherLoadsTheUniversityListAndOpensLogin() {
		UrlBuilder.univListIndex = 0;
		MainActivity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
		LoginActivity login = next(LoginActivity.class);
		assertTrue(splash.isFinishing());
		// The list served to the app is expected to hold two universities.
		assertEquals(2, Session.getInstance().getUnivCatalog().getUnivCount());
		assertEquals("Student ID", ((EditText) login.findViewById(AttrIds.idInput)).getHint().toString());
	}

	@Test
	public void failedMirrorFallsToTheNextThenAsksToReconnect() {
		// create() runs before the URLs are changed, and the test expects the load to happen in
		// start/resume, using the changed values.
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).create();
		// `bad` is mirror 1's URL with "university_5" replaced by "missing", so it names a list
		// that does not exist.
		String good = UrlBuilder.univListUrls[1], bad = good.replace("university_5", "missing");
		UrlBuilder.univListUrls[0] = bad;
		UrlBuilder.univListIndex = 0;
		c.start().resume();
		next(LoginActivity.class);
		// Mirror 0 fails and mirror 1 answers; the expected 2 is one past the mirror that
		// answered.
		assertEquals(2, UrlBuilder.univListIndex);

		c = Robolectric.buildActivity(MainActivity.class).create();
		// With every mirror bad, the reconnect dialog is expected.
		Arrays.fill(UrlBuilder.univListUrls, bad);
		UrlBuilder.univListIndex = 0;
		c.start().resume();
		AlertDialog d = dialogWith(text("alert_msg_01"));
		// Mirror 0 is made good again before the button is pressed, and the reconnect is expected
		// to reach LoginActivity.
		UrlBuilder.univListUrls[0] = good;
		press(d, BUTTON_POSITIVE);
		next(LoginActivity.class);
	}

	@Test
	public void startupClosesWithoutNetworkOnRootedOrOnExpiredApp() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo net = cm.getActiveNetworkInfo();
		// With no active network, the dialog's OK finishes the splash; the saved network info is
		// put back afterwards for the later steps.
		shadowOf(cm).setActiveNetworkInfo(null);
		MainActivity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
		press(dialogWith(text("alert_msg_02")), BUTTON_POSITIVE);
		assertTrue(splash.isFinishing());
		shadowOf(cm).setActiveNetworkInfo(net);

		String tags = Build.TAGS;
		// A "test-keys" tag in the build tags is expected to count as a rooted device.
		ShadowBuild.setTags("release-keys,test-keys");
		assertClosesWith("alert_msg_12");
		ShadowBuild.setTags(tags);

		RuntimeEnvironment.getApplication().getSharedPreferences("SaveUnivInfo", Context.MODE_PRIVATE).edit()
				.putString("ReleaseVersion", "99.0").putString("ReleaseAppUpdate", "99.0").commit();
		assertClosesWith("alert_msg_13");
	}

	/**
	 * Waits until the splash finishes, then checks that the latest toast shows that message and
	 * that no activity was started.
	 */
	private void assertClosesWith(String key) {
		MainActivity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(key, splash::isFinishing);
		assertEquals(text(key), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}
}
