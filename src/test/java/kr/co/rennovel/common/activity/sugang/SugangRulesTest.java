/*
 * Checks Registration rules that span several screens. The code-check failure count carries across
 * openings and ends in login when it runs out. Departments other than the student's ask before
 * registering. A basket option removes registered rows, and an ended session sends the user to
 * login. Search details offer a retake for a lecture taken before. The helper wrong always enters
 * a code different from the one shown and returns the notice that follows.
 */
package kr.co.rennovel.common.activity.sugang;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import app.AppConfig;
import app.AttrIds;
import app.ResourceIds;
import kr.co.rennovel.common.activity.main.LoginActivity;
import stubs.StandInServer;

public class SugangRulesTest extends SugangTestBase {

	/**
	 * Fills [INIT_FAIL_CNT] in the macro notice with the tries left, for example "4".
	 */
	static String tries(String left) { return AppConfig.messageStore.getString("macro_notice").replace("[INIT_FAIL_CNT]", left); }

	/** Types a wrong code into the check and returns the notice it shows afterwards. */
	static String wrong(SugangMacro m, String expectedMessage) {
		String code = ((TextView) m.dialogView.findViewById(AttrIds.macroText)).getText().toString();
		((EditText) m.dialogView.findViewById(AttrIds.macroInput)).setText(code.equals("AAAAA") ? "BBBBB" : "AAAAA");
		m.dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals(expectedMessage, ok());
		return String.valueOf(shadowOf(m.dialog).getMessage());
	}

	@Test
	public void macroFailuresCarryOverAndEndInLogin() {
		SugangActivityTab2 t2 = (SugangActivityTab2) tab(openSugang(), 1);
		t2.lectCdInput.setText("CSE301");
		t2.bunbanInput.setText("01");
		t2.findViewById(ResourceIds.quick_button).performClick();
		SugangMacro m = next(SugangMacro.class);
		// A first opening allows 5 tries. One wrong code leaves 4 and shows a new code.
		assertEquals(tries("5"), String.valueOf(shadowOf(m.dialog).getMessage()));
		String code = ((TextView) m.dialogView.findViewById(AttrIds.macroText)).getText().toString();
		assertEquals(tries("4"), wrong(m, AppConfig.messageStore.getString("macro_alert_input_error")));
		assertNotEquals(code, ((TextView) m.dialogView.findViewById(AttrIds.macroText)).getText().toString());
		// Cancelling returns result "500". Feeding that result back into the tab leaves its ticket
		// null.
		m.dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertEquals("500", shadowOf(m).getResultIntent().getStringExtra("result"));
		shadowOf(t2).receiveResult(m.getIntent(), shadowOf(m).getResultCode(), shadowOf(m).getResultIntent());
		assertNull(t2.ticket);

		// The reopened check starts at 4, so failures carry over. Three more wrong codes give 3, 2
		// and 1, and the fifth failure overall shows the logout message and opens login.
		t2.findViewById(ResourceIds.quick_button).performClick();
		SugangMacro again = next(SugangMacro.class);
		assertEquals(tries("4"), String.valueOf(shadowOf(again.dialog).getMessage()));
		for (int i = 3; i > 0; i--) assertEquals(tries("" + i), wrong(again, AppConfig.messageStore.getString("macro_alert_input_error")));
		wrong(again, AppConfig.messageStore.getString("macro_alert_input_logout"));
		next(LoginActivity.class);
	}

	@Test
	public void firstRegistrationOfAnotherDepartmentPassesTheCheckThenConfirms() {
		SugangActivityTab1 t1 = (SugangActivityTab1) openSugang().getLocalActivityManager().getCurrentActivity();
		ListView list = t1.findViewById(AttrIds.listView);
		waitFor("basket rows", () -> list.getChildCount() == 2);
		// For Calculus I, the code check runs before the other-department question is asked.
		list.getChildAt(1).findViewById(AttrIds.btnSave1).performClick();
		assertEquals("Register for Calculus I (01)?", ok());
		passMacro(t1);
		assertEquals("Calculus I is a lecture of Mathematics. Register anyway?", ok());
		assertEquals("Calculus I (01) is registered.", ok());
	}

	@Test
	public void basketSaveWithOptionRemoveAndAfterTheSessionEnded() throws Exception {
		StandInServer.setMacroCheck(false);
		SugangActivity s = openSugang();
		// basketOption is set to "R" for this block and restored in finally, so later tests see
		// the old value even if an assertion fails. With "R", the registered row leaves the list
		// and only MATH101 remains.
		store.ConfigStore.ConfigEntry option = AppConfig.configStore.getEntry("basketOption");
		String old = option.korean;
		option.korean = "R";
		try {
			SugangActivityTab1 t1 = (SugangActivityTab1) s.getLocalActivityManager().getCurrentActivity();
			ListView list = t1.findViewById(AttrIds.listView);
			waitFor("basket rows", () -> list.getChildCount() == 2);
			list.getChildAt(0).findViewById(AttrIds.btnSave1).performClick();
			ok();
			assertEquals("Data Structures (01) is registered.", ok());
			assertEquals(1, list.getAdapter().getCount());
			assertEquals("MATH101", ((app.univ.UnivList.UnivItem) list.getAdapter().getItem(0)).getType());
		} finally {
			option.korean = old;
		}
		// After the server is reset, saving the remaining row meets the ended session. Login opens
		// and the tab finishes.
		StandInServer.reset();
		SugangActivityTab1 t1 = (SugangActivityTab1) s.getLocalActivityManager().getCurrentActivity();
		ListView list = t1.findViewById(AttrIds.listView);
		waitFor("row", () -> list.getChildCount() == 1);
		list.getChildAt(0).findViewById(AttrIds.btnSave1).performClick();
		ok();
		assertEquals("Your session has ended. Please log in again.", ok());
		next(LoginActivity.class);
		assertTrue(t1.isFinishing());
	}

	@Test
	public void searchDetailRetakeAndOtherDepartment() {
		StandInServer.setMacroCheck(false);
		SugangActivityTab3 t3 = (SugangActivityTab3) tab(openSugang(), 2);
		ListView subjects = t3.findViewById(ResourceIds.listView2);
		// CSE101 has two sections. Saving the second gives the retake message, and the retake URL
		// ends with bunban=02.
		SugangActivityTab3Detail taken = openRow(subjects, "CSE101", SugangActivityTab3Detail.class);
		ListView sections = taken.findViewById(AttrIds.lectureList);
		waitFor("sections", () -> sections.getChildCount() == 2);
		sections.getChildAt(1).findViewById(AttrIds.saveButton1).performClick();
		ok();
		assertEquals("Introduction to Programming was taken before; it can only be taken again as a retake.", ok());
		String url = shadowOf((android.webkit.WebView) next(SugangActivityReSugangWeb.class).findViewById(AttrIds.reSugangWebView)).getLastLoadedUrl();
		assertTrue(url, url.endsWith("&lectCd=CSE101&bunban=02&extra=RETAKE"));

		// MATH210 asks the other-department question, registers, and finishes its detail screen.
		SugangActivityTab3Detail other = openRow(subjects, "MATH210", SugangActivityTab3Detail.class);
		ListView sections2 = other.findViewById(AttrIds.lectureList);
		waitFor("sections", () -> sections2.getChildCount() == 1);
		sections2.getChildAt(0).findViewById(AttrIds.saveButton1).performClick();
		ok();
		assertEquals("Linear Algebra is a lecture of Mathematics. Register anyway?", ok());
		assertEquals("Linear Algebra (01) is registered.", ok());
		assertTrue(other.isFinishing());
	}
}
