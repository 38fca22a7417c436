package kr.co.rennovel.common.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import app.AppConfig;
import kr.co.rennovel.AppTestBase;

public class IdleLogoutJobTest extends AppTestBase {

	/** Menus of earlier tests keep their idle threads in this JVM: leave them the default keep-login time. */
	@After
	public void defaultKeepLoginTime() {
		// 30 * 60 = 1800 seconds.
		AppConfig.sessionTimeout = 30 * 60;
	}

	/** The keep-login time as the settings slider stores it (seconds), read when the main menu opens. */
	private static SharedPreferences keepLogin(long seconds) {
		SharedPreferences p = RuntimeEnvironment.getApplication().getSharedPreferences("SaveUserInfo", 0);
		// commit writes synchronously, so the value is stored before the menu reads it.
		p.edit().putLong("timeOut", seconds).commit();
		return p;
	}

	/**
	 * Logs in once the idle threads of earlier tests' menus have seen the login screen and stopped (in one JVM they
	 * outlive their test and read the same keep-login time).
	 */
	private static MainActivity menuAfterOldTimersStop() {
		LoginActivity login = startToLogin();
		// 1.5 s for timers left running by earlier menus to see the login screen and stop.
		long until = System.currentTimeMillis() + 1500;
		waitFor("old idle threads to stop", () -> System.currentTimeMillis() > until);
		login(login, "Hanbit", "20250001", "pass1234");
		return next(MainActivity.class);
	}

	private static boolean logoutShown() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d != null && d.isShowing() && AppConfig.messageStore.getText("alert_msg_25").equals(message(d).toString());
	}

	@Test
	public void idleMenuShowsTheMessageThenLogin() {
		// A 2 s keep-login, so the menu logs out soon after opening.
		keepLogin(2);
		menuAfterOldTimersStop();
		waitFor("the idle logout message", IdleLogoutJobTest::logoutShown);
		press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		next(LoginActivity.class);
	}

	@Test
	public void touchesKeepTheSessionAlive() {
		keepLogin(3);
		MainActivity menu = menuAfterOldTimersStop();
		// Touches every 400 ms or so for 5 s, which is longer than the 3 s keep-login. Only the
		// touches can keep the message away.
		long end = System.currentTimeMillis() + 5000;
		while (System.currentTimeMillis() < end) {
			long t = SystemClock.uptimeMillis();
			menu.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
			// Runs pending main-thread work so the touch is handled before the check.
			waitFor("a moment", () -> true);
			assertTrue("logged out while in use", !logoutShown());
			try { Thread.sleep(400); } catch (InterruptedException e) { throw new RuntimeException(e); }
		}
		// Once the touches stop, the idle logout follows.
		waitFor("the idle logout message", IdleLogoutJobTest::logoutShown);
		press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
	}

	@Test
	public void storedTimeAboveTheMaximumIsCut() {
		SharedPreferences p = keepLogin(99999);
		loginToMenu();
		// 99999 is cut to 3600, both in AppConfig and in the stored preference.
		assertEquals(3600, AppConfig.sessionTimeout);
		assertEquals(3600L, p.getLong("timeOut", 0));
	}
}
