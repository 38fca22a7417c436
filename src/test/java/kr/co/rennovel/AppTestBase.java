package kr.co.rennovel;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;
import android.widget.EditText;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import app.AttrIds;
import kr.co.rennovel.common.activity.main.LoginActivity;
import stubs.StandInServer;
import ui.dialog.MessageDialog;

/**
 * Runs the app's activities as the app joins them, against the stand-in server of stubs/ on port 80
 * (reached through stubs/hosts). The main looper's clock advances as the tests wait, so delayed
 * messages run; network work runs on real threads.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	public static final String UNIV1 = "UNIV1_STUB_0001";
	private static StandInServer server;

	@Before
	public void startServer() throws Exception {
		// Started once and shared by every test in the JVM. reset gives each test fresh server
		// state.
		if (server == null) server = StandInServer.start(80);
		StandInServer.reset();
		// MessageDialog's show limit is static: a dialog left open by one test would hide the next one's
		ReflectionHelpers.setStaticField(MessageDialog.class, "shownCount", 0);
		// an installed app is signed: LoginActivity sends its certificate's fingerprint
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(
				RuntimeEnvironment.getApplication().getPackageName()).signatures = new Signature[] { new Signature(new byte[] { 1 }) };
	}

	/** Runs the main looper, advancing its clock, until the condition holds (fails after 20 s). */
	protected static void waitFor(String what, BooleanSupplier condition) {
		// Each turn advances the looper clock by 100 ms but sleeps only 20 ms of real time.
		// Delayed messages therefore run up to five times faster than wall time, and the 20 s
		// limit allows up to about 100 s of looper time.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try {
				// The real sleep gives network threads time to finish and post their results.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		// A last idle runs whatever was posted together with the change that satisfied the
		// condition.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for the next activity the app starts, and creates it from its intent. */
	protected static <T extends Activity> T next(Class<T> expected) {
		// A one-element array, so the lambda can keep the intent it found across polls.
		Intent[] intent = new Intent[1];
		waitFor(expected.getSimpleName(), () -> {
			Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			// getNextStartedActivity removes the intent, so starts of other activities are
			// consumed and dropped while waiting.
			if (i != null && i.getComponent().getClassName().equals(expected.getName())) intent[0] = i;
			return intent[0] != null;
		});
		// setup runs create, start and resume with the intent the app itself built.
		return Robolectric.buildActivity(expected, intent[0]).setup().get();
	}

	/** Waits for a new alert dialog (other than the one given and the loading dialog) and returns it. */
	protected static AlertDialog dialogAfter(AlertDialog previous) {
		waitFor("a dialog", () -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			// ProgressDialog is an AlertDialog, so it is excluded to keep the loading spinner from
			// counting as the awaited dialog.
			return d != null && d != previous && d.isShowing() && !(d instanceof ProgressDialog);
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	protected static CharSequence message(AlertDialog dialog) {
		return shadowOf(dialog).getMessage();
	}

	protected static void press(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		// Idle so the work posted by the click runs before the caller's next step.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Starts the app from its launcher and waits for the login screen. */
	protected static LoginActivity startToLogin() {
		Robolectric.buildActivity(kr.co.rennovel.knuv.MainActivity.class).setup();
		return next(LoginActivity.class);
	}

	/** On the login screen: picks the university by search, types id and password and taps login. */
	protected static void login(LoginActivity login, String univ, String id, String pwd) {
		((EditText) login.findViewById(AttrIds.univInput)).setText(univ);
		login.findViewById(AttrIds.univSearchButton).performClick();
		// The search shows a list dialog, and the first match is picked.
		AlertDialog list = dialogAfter(null);
		shadowOf(list).clickOnItem(0);
		((EditText) login.findViewById(AttrIds.idInput)).setText(id);
		((EditText) login.findViewById(AttrIds.pwdInput)).setText(pwd);
		login.findViewById(AttrIds.loginButton).performClick();
		// The language chooser is shown only on some logins. When it is, Korean is chosen so the
		// login carries on.
		if (login.findViewById(AttrIds.languageLayout).getVisibility() == android.view.View.VISIBLE) {
			login.findViewById(AttrIds.koreanButton).performClick();
		}
	}

	/** Starts the app, logs in as the first stand-in student and returns the main menu. */
	protected static kr.co.rennovel.common.activity.main.MainActivity loginToMenu() {
		return loginToMenu("20250001", "pass1234");
	}

	/** Starts the app, logs in as a Hanbit student and returns the main menu. */
	protected static kr.co.rennovel.common.activity.main.MainActivity loginToMenu(String id, String pwd) {
		LoginActivity login = startToLogin();
		login(login, "Hanbit", id, pwd);
		kr.co.rennovel.common.activity.main.MainActivity menu = next(kr.co.rennovel.common.activity.main.MainActivity.class);
		assertNotNull(menu);
		// the menu downloads the university's lecture database; the search and basket screens need it
		waitFor("the local DB", new File(menu.getFilesDir(), "sqlite.db")::exists);
		return menu;
	}

	/** Sets a config.xml value (both languages) as the app's loader registers it. */
	protected static void config(String key, String value) {
		store.ConfigStore.ConfigEntry e = new store.ConfigStore.ConfigEntry();
		e.key = key;
		// The same value goes in both languages, so the result does not depend on the language
		// chosen at login.
		e.korean = e.english = value;
		app.AppConfig.configStore.register(e);
	}

	/** Waits for a shown dialog with this message (not the loading dialog) and returns it. */
	protected static AlertDialog dialogWith(String text) {
		waitFor("a dialog saying " + text, () -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			// The whole message must equal the text, not merely contain it.
			return d != null && d.isShowing() && message(d) != null && text.equals(message(d).toString());
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Fetches a URL the app would load in a WebView (the stand-in's page), as text. */
	protected static String page(String url) {
		// A real HTTP request made outside the app, so a test can drive the page's form as a
		// browser would.
		try (java.io.InputStream in = new java.net.URL(url).openStream()) {
			return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
		} catch (java.io.IOException e) {
			// An I/O failure fails the test with the URL that was requested.
			throw new AssertionError(url, e);
		}
	}

	/**
	 * Calls the page-to-app channel as the page's script would: swit.onSwitCall(code, message) on the
	 * WebView's "swit" object, on a thread of its own as the WebView does, not on the main thread.
	 */
	protected static void swit(android.webkit.WebView web, String code, String message) {
		Object bridge = shadowOf(web).getJavascriptInterface("swit");
		Throwable[] failure = new Throwable[1];
		Thread bridgeThread = new Thread(() -> {
			try {
				java.lang.reflect.Method m = bridge.getClass().getMethod("onSwitCall", String.class, String.class);
				// getMethod finds only public methods. setAccessible lets the call succeed even
				// when the bridge's class itself is not public.
				m.setAccessible(true);
				m.invoke(bridge, code, message);
			} catch (java.lang.reflect.InvocationTargetException e) {
				// Unwrapped so the failure shows the bridge's own exception, not the reflection
				// wrapper.
				failure[0] = e.getCause();
			} catch (ReflectiveOperationException e) {
				failure[0] = e;
			}
		});
		bridgeThread.start();
		try {
			bridgeThread.join();
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
		if (failure[0] != null) throw new AssertionError("the bridge failed on its thread", failure[0]);
		// Runs what the bridge posted to the main thread, such as the dialog it shows.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps row {@code index} of the main menu list. */
	protected static void tapMenuRow(kr.co.rennovel.common.activity.main.MainActivity menu, int index) {
		android.widget.ListView rows = menu.findViewById(AttrIds.attrMenuList);
		// The row view comes from the adapter, so the click listener receives a view as on a
		// device.
		rows.performItemClick(rows.getAdapter().getView(index, null, rows), index, index);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
