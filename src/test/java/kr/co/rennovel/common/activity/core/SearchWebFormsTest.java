/*
 * Robolectric test of the web variants of the search screens, run for a Dasan login. The detail of
 * one course and each of tabs 1 to 3 must be a web form class whose loaded page contains an
 * expected text. checkWebForm then drives the swit codes on each page. Code 400 shows its message
 * in a dialog, and code 999 shows a dialog whose positive button starts LoginActivity.
 */
package kr.co.rennovel.common.activity.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TabHost;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.AttrIds;
import kr.co.rennovel.AppTestBase;
import kr.co.rennovel.RealTabHost;
import kr.co.rennovel.common.activity.main.LoginActivity;
import kr.co.rennovel.common.activity.main.MainActivity;

@Config(shadows = { RealTabHost.class, RealTabHost.RealTabSpec.class, RealTabHost.TabActivities.class })
public class SearchWebFormsTest extends AppTestBase {

	@Test
	public void webFormsLoadTheirPagesAndHandleSwitCodes() {
		LoginActivity login = startToLogin();
		login(login, "Dasan", "30250001", "pass1234");
		CoreActivity core = SearchJobTest.openSearch(next(MainActivity.class));
		ListView courses = core.getLocalActivityManager().getCurrentActivity().findViewById(AttrIds.listView);
		SearchJobTest.waitForRows(courses, "courses", 4);
		SearchJobTest.tap(courses, "General Biology");
		checkWebForm(next(CoreActivityTab1DetailWeb.class), "BIO101-02");

		TabHost host = core.findViewById(AttrIds.tabhost);
		// Index 0 is unused, since the loop starts at the tab with index 1. The text for tab 2 is
		// the message its page shows when it has nothing to list.
		String[] expected = { null, "BIO101-01", "Nothing to show.", "General Chemistry" };
		Class<?>[] forms = { null, CoreActivityTab2Web.class, CoreActivityTab3Web.class, CoreActivityTab4Web.class };
		for (int t = 1; t < 4; t++) {
			host.getTabWidget().getChildTabViewAt(t).performClick();
			Activity tab = core.getLocalActivityManager().getCurrentActivity();
			// Here each tab must be its web form class, not the list activity the other tests see.
			assertEquals(forms[t], tab.getClass());
			checkWebForm(tab, expected[t]);
		}
	}

	private static void checkWebForm(Activity form, String content) {
		WebView web = form.findViewById(AttrIds.webView);
		String html = page(shadowOf(web).getLastLoadedUrl());
		assertTrue(form + ": " + html, html.contains(content));
		swit(web, "400", "Not allowed.");
		AlertDialog shown = dialogAfter(null);
		assertEquals("Not allowed.", message(shown).toString());
		press(shown, DialogInterface.BUTTON_POSITIVE);
		swit(web, "999", "Session ended.");
		AlertDialog relogin = dialogAfter(shown);
		press(relogin, DialogInterface.BUTTON_POSITIVE);
		// Confirming the session-end dialog starts LoginActivity, which is read from the
		// application's queue of started activities.
		assertEquals(LoginActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
	}
}
