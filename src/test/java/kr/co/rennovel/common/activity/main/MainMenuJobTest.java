/*
 * Drives the logged-in main menu under Robolectric by tapping list rows, waiting for the screen
 * each row starts and answering the dialogs the app raises. The helper tap advances the main
 * looper before it clicks, and started drains the started-activity queue until it finds an intent
 * for the wanted class. The first test checks the header and student info, confirms that opening a
 * row recreates the deleted local database, and checks that back asks before quitting. The second
 * test changes server state through StandInServer to bring out a refusal, a failed request with
 * retry, a notice, and an ended session.
 */
package kr.co.rennovel.common.activity.main;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

import app.AppConfig;
import app.AttrIds;
import app.Session;
import app.univ.AppConfig.UnivRecord;
import app.univ.Record;
import kr.co.rennovel.AppTestBase;
import kr.co.rennovel.common.activity.basket.BasketActivity;
import kr.co.rennovel.common.activity.core.CoreActivity;
import kr.co.rennovel.common.activity.sugang.SugangActivity;
import kr.co.rennovel.common.view.HeaderView;
import stubs.StandInServer;

public class MainMenuJobTest extends AppTestBase {

	/**
	 * Assertions look messages up by key, so they follow the configured wording rather than
	 * repeating it.
	 */
	static String text(String key) { return AppConfig.messageStore.getText(key); }

	static void tap(MainActivity menu, int row) {
		// Advances the main looper by two seconds of virtual time, so work already posted to the
		// main thread runs before the click.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		ListView rows = menu.findViewById(AttrIds.attrMenuList);
		// The row view comes from the adapter with no recycled view, and row is passed as both
		// position and id, so the click does not depend on the list having laid out its children.
		rows.performItemClick(rows.getAdapter().getView(row, null, rows), row, row);
	}

	static void started(Class<?> screen) {
		// A one-element array lets the lambda record the match, since it cannot assign a local.
		Intent[] found = new Intent[1];
		waitFor(screen.getSimpleName(), () -> {
			// Each poll removes one intent from the queue, so intents for other screens started
			// earlier are used up and dropped until one names the wanted class.
			Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (i != null && i.getComponent().getClassName().equals(screen.getName())) found[0] = i;
			return found[0] != null;
		});
	}

	@Test
	public void menuShowsTheStudentAndOpensSearchAfterItsChecksAndBackQuits() {
		MainActivity menu = loginToMenu();
		assertNotNull(((HeaderView) menu.findViewById(AttrIds.attrHeader)).getHeaderIcon().getDrawable());
		String info = ((TextView) menu.findViewById(AttrIds.attrInfo)).getText().toString();
		assertTrue(info, info.contains("20250001 Hong Gildong") && info.contains("Computer Science / year 3"));
		// The database is deleted before row 1 is tapped, so the later wait shows that opening the
		// row writes the file again.
		File db = new File(menu.getFilesDir(), "sqlite.db");
		assertTrue(db.delete());
		tap(menu, 1);
		started(CoreActivity.class);
		waitFor("the local DB again", db::exists);

		// The first back press, answered with the negative button, leaves the menu running. The
		// second, answered with the positive button, finishes the menu and kills the process.
		menu.onBackPressed();
		press(dialogWith(text("alert_msg_15")), BUTTON_NEGATIVE);
		assertFalse(menu.isFinishing());
		menu.onBackPressed();
		press(dialogWith(text("alert_msg_15")), BUTTON_POSITIVE);
		assertTrue(menu.isFinishing() && ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void rowChecksHandleRefusalNoReplyNoticeAndEndedSession() {
		MainActivity menu = loginToMenu();
		// With the basket period closed on the server, row 2 shows the server's refusal instead of
		// opening the basket.
		StandInServer.setOpen(UNIV1, "basket", false);
		tap(menu, 2);
		press(dialogWith("The basket period is closed."), BUTTON_POSITIVE);

		UnivRecord univ = Session.getInstance().getUnivCatalog().findUniv(UNIV1);
		String port = univ.getServicePort();
		// Port 1 makes the request fail, which raises the alert_msg_07 retry dialog. The port is
		// restored and the period reopened before retry is pressed, so the retry succeeds and
		// BasketActivity starts.
		univ.setServicePort("1");
		tap(menu, 2);
		AlertDialog retry = dialogWith(text("alert_msg_07"));
		univ.setServicePort(port);
		StandInServer.setOpen(UNIV1, "basket", true);
		press(retry, BUTTON_POSITIVE);
		started(BasketActivity.class);

		// Calls the handler directly with a record holding id 201 and a content string. The test
		// expects that content as a dialog, and SugangActivity once the dialog is confirmed.
		Record notice = new Record();
		notice.setId(201);
		notice.setContent("Registration opens at 10:00.");
		new SugangResponseHandler(menu, 4).onResult(notice);
		press(dialogWith("Registration opens at 10:00."), BUTTON_POSITIVE);
		started(SugangActivity.class);

		try {
			// reset declares a checked exception that this test method does not. After the reset,
			// row 3 meets the ended-session message and leads to LoginActivity.
			StandInServer.reset();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		tap(menu, 3);
		press(dialogWith("Your session has ended. Please log in again."), BUTTON_POSITIVE);
		started(LoginActivity.class);
	}
}
