/*
 * Opens SettingActivity from the header's setting icon and checks each row. The version row links
 * to the store, the seek bar sets the keep-login time, and other rows reset the language, log out,
 * and clear saved data. Dasan hides the language row. tapRow clicks a row and takes the dialog it
 * opens, given the dialog seen before (null for none). The @After method puts the keep-login time
 * back, because idle threads from earlier menus read it.
 */
package kr.co.rennovel.common.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.SeekBar;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import app.AppConfig;
import app.AttrIds;
import kr.co.rennovel.AppTestBase;
import kr.co.rennovel.common.view.HeaderView;

public class SettingJobTest extends AppTestBase {

	/** Menus of earlier tests keep their idle threads in this JVM: leave them the default keep-login time. */
	@After
	public void defaultKeepLoginTime() {
		// 30 * 60 is 1800, so the value is counted in seconds; the seek bar test below reads 60
		// for one minute.
		AppConfig.sessionTimeout = 30 * 60;
	}

	private static SettingActivity settings(MainActivity menu) {
		((HeaderView) menu.findViewById(AttrIds.attrHeader)).getHeaderSetting().performClick();
		return next(SettingActivity.class);
	}

	private static AlertDialog tapRow(SettingActivity s, int rowId, AlertDialog previous) {
		s.findViewById(rowId).performClick();
		// dialogAfter is given the previously seen dialog, so that dialog is not taken for the one
		// this click opens.
		return dialogAfter(previous);
	}

	private static SharedPreferences prefs(String name) {
		// Mode 0 is Context.MODE_PRIVATE.
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, 0);
	}

	@Test
	public void versionKeepLoginTimeAndLanguageReset() {
		SettingActivity s = settings(loginToMenu());
		AlertDialog version = tapRow(s, AttrIds.rowVersion, null);
		// The version message is formatted with "none". Pressing OK starts an ACTION_VIEW intent
		// whose data ends in /store.
		assertEquals(AppConfig.messageStore.getFormattedText("alert_msg_19_an", "none"), message(version).toString());
		press(version, DialogInterface.BUTTON_POSITIVE);
		Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertTrue(store.getDataString(), store.getDataString().endsWith("/store"));

		SeekBar time = s.findViewById(AttrIds.seekTime);
		assertEquals(60, time.getMax());
		// The bar's maximum is 60. Progress 0 is raised to one minute, so both
		// AppConfig.sessionTimeout and the saved timeOut become 60.
		time.setProgress(0); // not allowed: becomes 1 minute
		// setProgress does not call onStopTrackingTouch, so the test calls it on the listener
		// directly; that is where the value is applied.
		shadowOf(time).getOnSeekBarChangeListener().onStopTrackingTouch(time);
		assertEquals(60, AppConfig.sessionTimeout);
		assertEquals(60L, prefs("SaveUserInfo").getLong("timeOut", 0));

		// version is passed as the previous dialog, so the language dialog is picked. Confirming
		// it removes choiceLanguage and returns to login.
		AlertDialog lang = tapRow(s, AttrIds.rowLanguage, version);
		assertEquals(AppConfig.messageStore.getText("alert_msg_27"), message(lang).toString());
		press(lang, DialogInterface.BUTTON_POSITIVE);
		assertNull(prefs("SaveUserInfo").getString("choiceLanguage", null));
		next(LoginActivity.class);
	}

	@Test
	public void logoutCallsTheServerThenOpensLogin() {
		SettingActivity s = settings(loginToMenu());
		AlertDialog confirm = tapRow(s, AttrIds.rowLogout, null);
		assertEquals(AppConfig.messageStore.getText("alert_msg_16"), message(confirm).toString());
		// Confirming logout shows the server's message, and pressing OK there opens login.
		press(confirm, DialogInterface.BUTTON_POSITIVE);
		AlertDialog done = dialogWith("You have been logged out.");
		press(done, DialogInterface.BUTTON_POSITIVE);
		next(LoginActivity.class);
	}

	@Test
	public void resetClearsSavedUserDatabaseAndResources() throws Exception {
		MainActivity menu = loginToMenu();
		File db = new File(menu.getFilesDir(), "sqlite.db");
		// The extra file under resource shows that reset deletes the whole resource directory, not
		// only files it knows about.
		File res = new File(menu.getFilesDir(), "resource/x");
		res.getParentFile().mkdirs();
		res.createNewFile();
		SettingActivity s = settings(menu);
		AlertDialog confirm = tapRow(s, AttrIds.rowReset, null);
		assertEquals(AppConfig.messageStore.getText("alert_msg_17"), message(confirm).toString());
		press(confirm, DialogInterface.BUTTON_POSITIVE);
		// The default "x" tells apart a missing key from an emptied one. Reset leaves id and
		// dbuniv present but set to "".
		assertEquals("", prefs("SaveUserInfo").getString("id", "x"));
		assertEquals("", prefs("SaveSqliteInfo").getString("dbuniv", "x"));
		assertFalse(db.exists());
		assertFalse(res.getParentFile().exists());
		next(LoginActivity.class);
	}

	@Test
	public void languageRowHiddenWhereTheUniversityHasNoEnglish() {
		LoginActivity login = startToLogin();
		login(login, "Dasan", "30250001", "pass1234");
		SettingActivity s = settings(next(MainActivity.class));
		// For Dasan, both the language row and its divider line are GONE.
		assertEquals(View.GONE, s.findViewById(AttrIds.rowLanguage).getVisibility());
		assertEquals(View.GONE, s.findViewById(AttrIds.lineLanguage).getVisibility());
	}

	@Test
	public void logoutWithoutAMessageMarksTheUserLoggedOut() {
		SettingActivity s = settings(loginToMenu());
		// With an empty logout reply, the app still opens login and marks the user profile as not
		// enabled.
		stubs.StandInServer.setLogoutReply("");
		press(tapRow(s, AttrIds.rowLogout, null), DialogInterface.BUTTON_POSITIVE);
		next(LoginActivity.class);
		assertFalse(app.Session.getInstance().getUserProfile().isEnabled());
	}
}
