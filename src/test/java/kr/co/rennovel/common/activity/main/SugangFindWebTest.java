/*
 * Opens SugangFindWeb from the login screen's notice text after Hanbit is chosen in the university
 * search. The test checks the URL the web view loads, then passes result codes to the page through
 * swit. Code 400 shows the message and keeps the page open, 200 shows it and closes the page, and
 * 999 shows it and returns to login.
 */
package kr.co.rennovel.common.activity.main;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.EditText;

import org.junit.Test;

import app.AttrIds;
import kr.co.rennovel.AppTestBase;

public class SugangFindWebTest extends AppTestBase {

	private static SugangFindWeb open() {
		LoginActivity login = startToLogin();
		((EditText) login.findViewById(AttrIds.univInput)).setText("Hanbit");
		login.findViewById(AttrIds.univSearchButton).performClick();
		shadowOf(dialogAfter(null)).clickOnItem(0);
		login.findViewById(AttrIds.noticeText).performClick();
		return next(SugangFindWeb.class);
	}

	private static void call(SugangFindWeb page, String code, String msg) throws Exception {
		swit(page.findViewById(AttrIds.webView), code, msg);
	}

	@Test
	public void noticeTextOpensTheFindPageWhoseCodesCloseOrReturnToLogin() throws Exception {
		SugangFindWeb page = open();
		// The URL carries the service host, port 80, the univ code, an empty filler and
		// device=android.
		assertEquals("http://univ1.stub.example:80/find?x=1&univ=" + UNIV1 + "&filler=&device=android",
				shadowOf((WebView) page.findViewById(AttrIds.webView)).getLastLoadedUrl());
		call(page, "400", "No student matches that ID and name.");
		press(dialogWith("No student matches that ID and name."), BUTTON_POSITIVE);
		assertFalse(page.isFinishing());
		call(page, "200", "A password reset notice was sent.");
		press(dialogWith("A password reset notice was sent."), BUTTON_POSITIVE);
		assertTrue(page.isFinishing());

		// The page is opened again because code 200 finished the previous one.
		page = open();
		call(page, "999", "Please log in again.");
		press(dialogWith("Please log in again."), BUTTON_POSITIVE);
		next(LoginActivity.class);
		assertTrue(page.isFinishing());
	}
}
