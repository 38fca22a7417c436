/*
 * Runs each Registration job end to end through the activities, using SugangTestBase helpers.
 * openSugang opens the screen, tab switches tabs, ok answers the current dialog and returns its
 * message, and passMacro completes the code check. The jobs are registering from the basket with
 * the check and the other-department prompt, quick registration by code with its input checks and
 * the full and retake cases, search from department to subject to sections, and the inquiry list
 * of a second student.
 */
package kr.co.rennovel.common.activity.sugang;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Button;
import android.widget.ListView;

import org.junit.Test;

import app.AppConfig;
import app.AttrIds;
import app.ResourceIds;
import app.ColorIds;
import stubs.StandInServer;

/** One test a job of the Registration menu, through the activities as the app joins them. */
public class SugangJobTest extends SugangTestBase {

	@Test
	public void registerFromBasket() {
		// When Registration opens, the first tab is the current activity of its
		// LocalActivityManager.
		SugangActivityTab1 t1 = (SugangActivityTab1) openSugang().getLocalActivityManager().getCurrentActivity();
		ListView list = t1.findViewById(AttrIds.listView);
		waitFor("basket rows", () -> list.getChildCount() == 2);
		Button first = list.getChildAt(0).findViewById(AttrIds.btnSave1);
		first.performClick();
		// Registering asks for confirmation, then runs the code check, then reports the result.
		// After that the button's tag becomes "3".
		assertEquals("Register for Data Structures (01)?", ok());
		passMacro(t1);
		assertEquals("Data Structures (01) is registered.", ok());
		assertEquals("3", first.getTag(ColorIds.tagButtonIndex));
		list.getChildAt(1).findViewById(AttrIds.btnSave1).performClick();
		// The first ok answers the confirmation, the next the other-department prompt, and the
		// last the result.
		ok();
		assertEquals("Calculus I is a lecture of Mathematics. Register anyway?", ok());
		assertEquals("Calculus I (01) is registered.", ok());
		// a row made for a one-button item is not reused for a two-button one
		android.view.View oneButton = list.getAdapter().getView(0, null, list);
		((app.univ.UnivList.UnivItem) list.getAdapter().getItem(1)).setSummary("E");
		assertNotNull(list.getAdapter().getView(1, oneButton, list).findViewById(AttrIds.btnSave2));
	}

	@Test
	public void quickRegistrationByCode() {
		// Turning the macro check off means no SugangMacro screen appears in these steps.
		StandInServer.setMacroCheck(false);
		SugangActivityTab2 t2 = (SugangActivityTab2) tab(openSugang(), 1);
		// An empty code gives alert_msg_10 and a code with no section gives alert_msg_11. With
		// both filled in, registration succeeds and the code field is cleared.
		t2.findViewById(ResourceIds.quick_button).performClick();
		assertEquals(AppConfig.messageStore.getString("alert_msg_10"), ok());
		t2.lectCdInput.setText("CSE301");
		t2.findViewById(ResourceIds.quick_button).performClick();
		assertEquals(AppConfig.messageStore.getString("alert_msg_11"), ok());
		t2.bunbanInput.setText("01");
		t2.findViewById(ResourceIds.quick_button).performClick();
		assertEquals("Databases (01) is registered.", ok());
		assertEquals("", t2.lectCdInput.getText().toString());
		t2.lectCdInput.setText("CSE205");
		t2.bunbanInput.setText("01");
		t2.findViewById(ResourceIds.quick_button).performClick();
		assertEquals("Operating Systems (01) is full.", ok());
		// Only the code changes here, so the section stays "01" from before and the retake URL
		// ends with bunban=01.
		t2.lectCdInput.setText("CSE101");
		t2.findViewById(ResourceIds.quick_button).performClick();
		assertEquals("Introduction to Programming was taken before; it can only be taken again as a retake.", ok());
		SugangActivityReSugangWeb web = next(SugangActivityReSugangWeb.class);
		String url = shadowOf((android.webkit.WebView) web.findViewById(AttrIds.reSugangWebView)).getLastLoadedUrl();
		assertTrue(url, url.contains("/sugang?attribute=jsp_reSugang&") && url.endsWith("&lectCd=CSE101&bunban=01&extra=RETAKE"));
		// A 400 from the retake page shows its message.
		swit(web.findViewById(AttrIds.reSugangWebView), "400", "The retake period is closed.");
		assertEquals("The retake period is closed.", ok());
	}

	@Test
	public void searchAndRegister() {
		StandInServer.setMacroCheck(false);
		SugangActivityTab3 t3 = (SugangActivityTab3) tab(openSugang(), 2);
		t3.findViewById(AttrIds.searchButton2).performClick();
		// Department CSE lists its subjects. CSE205 has one section, and saving it reports no
		// seats.
		SugangActivityTab3Hakgwa dept = openRow(t3.findViewById(ResourceIds.listView2), "CSE", SugangActivityTab3Hakgwa.class);
		ListView subjects = dept.findViewById(AttrIds.listView);
		SugangActivityTab3Detail full = openRow(subjects, "CSE205", SugangActivityTab3Detail.class);
		ListView sections = full.findViewById(AttrIds.lectureList);
		waitFor("sections", () -> sections.getChildCount() == 1);
		sections.getChildAt(0).findViewById(AttrIds.saveButton1).performClick();
		assertEquals("No seats left.", ok());
		// CSE301 asks for confirmation, registers, and finishes its detail screen.
		SugangActivityTab3Detail open = openRow(subjects, "CSE301", SugangActivityTab3Detail.class);
		ListView sections2 = open.findViewById(AttrIds.lectureList);
		waitFor("sections", () -> sections2.getChildCount() == 1);
		sections2.getChildAt(0).findViewById(AttrIds.saveButton1).performClick();
		assertEquals("Register for Databases (01)?", ok());
		assertEquals("Databases (01) is registered.", ok());
		assertTrue(open.isFinishing());
		// a row made for a one-button section is not reused for a two-button one
		android.view.View oneButton = sections.getAdapter().getView(0, null, sections);
		((app.univ.UnivList.UnivItem) sections.getAdapter().getItem(0)).setSummary("E");
		assertNotNull(sections.getAdapter().getView(0, oneButton, sections).findViewById(AttrIds.saveButton2));
	}

	@Test
	public void registrationInquiry() {
		// Logs in as 20250002. That student's inquiry tab, index 3, lists exactly one lecture,
		// CSE205.
		SugangActivityTab4 t4 = (SugangActivityTab4) tab(openSugang(loginToMenu("20250002", "pass5678")), 3);
		ListView list = t4.findViewById(AttrIds.listView);
		waitFor("registered lectures", () -> list.getAdapter().getCount() == 1);
		assertEquals("CSE205", ((app.univ.UnivList.UnivItem) list.getAdapter().getItem(0)).getType());
	}

}
