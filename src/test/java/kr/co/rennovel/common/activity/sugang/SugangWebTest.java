/*
 * Logs in, opens the registration tab host and walks its four tabs in order on that one
 * SugangActivity, plus the retake screen started on its own. For each screen it checks the URL its
 * WebView loaded, then has the page report a code and message through the bridge and checks how
 * the activity reacts. Code 118 opens the anti-macro check, 400 shows the message, and 999 shows
 * the message and then returns to login, so that step has to come last.
 */
package kr.co.rennovel.common.activity.sugang;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import app.AttrIds;
import app.ResourceIds;
import kr.co.rennovel.common.activity.basket.BasketActivityReSugangWeb;
import kr.co.rennovel.common.activity.main.LoginActivity;
import kr.co.rennovel.common.activity.main.MainActivity;

/** Dasan's resource pack selects the web forms of the Registration tabs. */
public class SugangWebTest extends SugangTestBase {

	/**
	 * Robolectric records the last URL handed to loadUrl, including javascript: URLs, so this can
	 * also see script callbacks the activity runs in the page.
	 */
	static String url(Activity a, int webViewId) {
		return shadowOf((WebView) a.findViewById(webViewId)).getLastLoadedUrl();
	}

	/** Calls the page's swit.onSwitCall(code, message) on the web view's bridge, on a thread of its own as the WebView does. */
	static void page(Activity a, int webViewId, String code, String message) throws Exception {
		swit(a.findViewById(webViewId), code, message);
	}

	@Test
	public void webFormsOfTheRegistrationTabs() throws Exception {
		LoginActivity login = startToLogin();
		login(login, "Dasan", "30250001", "pass1234");
		SugangActivity s = openSugang(next(MainActivity.class));

		SugangActivityTab1Web t1 = (SugangActivityTab1Web) tab(s, 0);
		assertTrue(url(t1, ResourceIds.web_view).contains("/sugang?attribute=jsp_basketList"));
		page(t1, ResourceIds.web_view, "118", "Please pass the anti-macro check.");
		// Code 118 makes the tab start SugangMacro; passMacro types the shown code, confirms, and
		// delivers that activity's result back to t1.
		passMacro(t1);
		// A passed check is expected to make the tab call the page's save callback by loading this
		// javascript: URL.
		waitFor("the page's save callback", () -> "javascript:callBackSaveFunction()".equals(url(t1, ResourceIds.web_view)));

		SugangActivityTab2Web t2 = (SugangActivityTab2Web) tab(s, 1);
		assertTrue(url(t2, ResourceIds.web_view).contains("/sugang?attribute=jsp_fastInput"));
		page(t2, ResourceIds.web_view, "118", "Please pass the anti-macro check.");
		// The check is cancelled with no result intent; the tab must still handle the next bridge
		// call (400) by showing its message.
		shadowOf(t2).receiveResult(next(SugangMacro.class).getIntent(), Activity.RESULT_CANCELED, null);
		page(t2, ResourceIds.web_view, "400", "Operating Systems (01) is full.");
		assertEquals("Operating Systems (01) is full.", ok());

		// This tab is not a Web subclass and uses another web view id; the BIO101 row of its
		// listView2 opens the detail form.
		SugangActivityTab3 t3 = (SugangActivityTab3) tab(s, 2);
		page(t3, ResourceIds.webview, "400", "There is no retake of BIO101.");
		assertEquals("There is no retake of BIO101.", ok());
		SugangActivityTab3DetailWeb detail = openRow(t3.findViewById(ResourceIds.listView2), "BIO101", SugangActivityTab3DetailWeb.class);
		assertTrue(url(detail, AttrIds.webView).contains("/sugang?attribute=jsp_lectureDetail&"));
		assertTrue(url(detail, AttrIds.webView).contains("&lectCd=BIO101&sugangGbn=S"));
		page(detail, AttrIds.webView, "400", "Registration is closed.");
		assertEquals("Registration is closed.", ok());

		// The retake form is built straight from an intent, so its three extras must appear in the
		// URL in this order, followed by tryCnt=.
		Intent retake = new Intent(RuntimeEnvironment.getApplication(), BasketActivityReSugangWeb.class)
				.putExtra("lectCd", "BIO101").putExtra("bunban", "01").putExtra("extra", "RETAKE");
		BasketActivityReSugangWeb basketRetake = Robolectric.buildActivity(BasketActivityReSugangWeb.class, retake).setup().get();
		// The URL itself is the failure message, so a mismatch shows what was loaded.
		assertTrue(url(basketRetake, AttrIds.reSugangWebView), url(basketRetake, AttrIds.reSugangWebView).contains("/basket?attribute=jsp_reSugang&"));
		assertTrue(url(basketRetake, AttrIds.reSugangWebView).contains("&lectCd=BIO101&bunban=01&extra=RETAKE&tryCnt="));

		SugangActivityTab4Web t4 = (SugangActivityTab4Web) tab(s, 3);
		assertTrue(url(t4, AttrIds.webView).contains("/sugang?attribute=jsp_sugangList"));
		page(t4, AttrIds.webView, "999", "Your session has ended. Please log in again.");
		assertEquals("Your session has ended. Please log in again.", ok());
		// Expects LoginActivity to be the next activity started.
		next(LoginActivity.class);
	}
}
