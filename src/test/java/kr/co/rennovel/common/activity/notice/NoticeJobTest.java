/*
 * Opens the notice page from menu row 0 and checks the text of the page it loads. A download in
 * the web view is handed to an ACTION_VIEW intent. swit code 200 shows a dialog that closes the
 * page once confirmed. Code 999 shows the server's message, then opens login and finishes the
 * page.
 */
package kr.co.rennovel.common.activity.notice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import app.AttrIds;
import kr.co.rennovel.AppTestBase;
import kr.co.rennovel.common.activity.main.LoginActivity;

public class NoticeJobTest extends AppTestBase {

	@Test
	public void noticePageShowsHandsDownloadsOnAndClosesOrLogsOut() {
		ListView rows = loginToMenu().findViewById(AttrIds.attrMenuList);
		// A null view at position 0 is enough for the click.
		rows.performItemClick(null, 0, 0);
		NoticeActivity notice = next(NoticeActivity.class);
		WebView web = notice.findViewById(AttrIds.noticeWebView);
		assertTrue(page(shadowOf(web).getLastLoadedUrl()).contains("Registration runs from 3 to 7 March."));

		// Calls the web view's download listener directly. The next started activity must be
		// ACTION_VIEW with the same URL.
		shadowOf(web).getDownloadListener().onDownloadStart("http://univ1.stub.example/files/rules.pdf", "", "", "application/pdf", 10);
		Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://univ1.stub.example/files/rules.pdf", view.getDataString());

		swit(web, "200", "");
		AlertDialog close = dialogAfter(null);
		// The dialog alone does not finish the page; the page only finishes once the positive
		// button is pressed.
		assertFalse(notice.isFinishing());
		press(close, DialogInterface.BUTTON_POSITIVE);
		assertTrue(notice.isFinishing());

		// Advances the main looper one second before the row is clicked again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		rows.performItemClick(null, 0, 0);
		notice = next(NoticeActivity.class);
		swit(notice.findViewById(AttrIds.noticeWebView), "999", "Your session has ended.");
		// close is passed so the earlier dialog is not taken for this one.
		AlertDialog gone = dialogAfter(close);
		assertEquals("Your session has ended.", message(gone).toString());
		press(gone, DialogInterface.BUTTON_POSITIVE);
		assertEquals(LoginActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
		assertTrue(notice.isFinishing());
	}
}
