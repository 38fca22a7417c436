package kr.co.rennovel.common.activity.sugang;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import app.AppConfig;
import app.AttrIds;
import app.ResourceIds;
import app.ColorIds;
import kr.co.rennovel.AppTestBase;
import kr.co.rennovel.common.activity.main.MainActivity;
import stubs.StandInServer;

@Config(shadows = {FrameworkShadows.RealTabHost.class, FrameworkShadows.RealTabSpec.class, FrameworkShadows.TabActivities.class, FrameworkShadows.RealShowDialog.class})
public class SugangJobTest extends AppTestBase {

	static SugangActivity openSugang() {
		MainActivity menu = loginToMenu();
		shadowOf((ListView) menu.findViewById(AttrIds.attrMenuList)).performItemClick(3);
		return next(SugangActivity.class);
	}

	static Activity tab(SugangActivity s, int i) {
		((TabHost) s.findViewById(AttrIds.tabHost)).getTabWidget().getChildTabViewAt(i).performClick();
		return s.getLocalActivityManager().getCurrentActivity();
	}

	/** Presses OK on the next dialog and returns its message. */
	static String ok() {
		waitFor("a message", () -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			return d != null && d.isShowing() && !(d instanceof android.app.ProgressDialog);
		});
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		String m = String.valueOf(message(d));
		press(d, AlertDialog.BUTTON_POSITIVE);
		return m;
	}

	/** Answers the anti-macro check the caller started with its code and hands the result back. */
	static void passMacro(Activity caller) {
		SugangMacro m = next(SugangMacro.class);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		String code = ((TextView) m.dialogView.findViewById(AttrIds.macroText)).getText().toString();
		((EditText) m.dialogView.findViewById(AttrIds.macroInput)).setText(code);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(m.isFinishing());
		shadowOf(caller).receiveResult(m.getIntent(), shadowOf(m).getResultCode(), shadowOf(m).getResultIntent());
	}

	@Test
	public void registerFromBasket() {
		SugangActivityTab1 t1 = (SugangActivityTab1) openSugang().getLocalActivityManager().getCurrentActivity();
		ListView list = t1.findViewById(AttrIds.listView);
		waitFor("basket rows", () -> list.getChildCount() == 2);
		Button first = list.getChildAt(0).findViewById(AttrIds.btnSave1);
		first.performClick();
		assertEquals("Register for Data Structures (01)?", ok());
		passMacro(t1);
		assertEquals("Data Structures (01) is registered.", ok());
		assertEquals("3", first.getTag(ColorIds.tagButtonIndex));
		list.getChildAt(1).findViewById(AttrIds.btnSave1).performClick();
		ok();
		assertEquals("Calculus I is a lecture of Mathematics. Register anyway?", ok());
		assertEquals("Calculus I (01) is registered.", ok());
	}

	@Test
	public void quickRegistrationByCode() {
		StandInServer.setMacroCheck(false);
		SugangActivityTab2 t2 = (SugangActivityTab2) tab(openSugang(), 1);
		t2.findViewById(ResourceIds.quick_button).performClick();
		assertEquals(AppConfig.settingsStore.getString("alert_msg_10"), ok());
		t2.lectCdInput.setText("CSE301");
		t2.findViewById(ResourceIds.quick_button).performClick();
		assertEquals(AppConfig.settingsStore.getString("alert_msg_11"), ok());
		t2.bunbanInput.setText("01");
		t2.findViewById(ResourceIds.quick_button).performClick();
		assertEquals("Databases (01) is registered.", ok());
		assertEquals("", t2.lectCdInput.getText().toString());
		t2.lectCdInput.setText("CSE205");
		t2.bunbanInput.setText("01");
		t2.findViewById(ResourceIds.quick_button).performClick();
		assertEquals("Operating Systems (01) is full.", ok());
		t2.lectCdInput.setText("CSE101");
		t2.findViewById(ResourceIds.quick_button).performClick();
		assertEquals("Introduction to Programming was taken before; it can only be taken again as a retake.", ok());
		SugangActivityReSugangWeb web = next(SugangActivityReSugangWeb.class);
		String url = shadowOf((android.webkit.WebView) web.findViewById(AttrIds.reSugangWebView)).getLastLoadedUrl();
		assertTrue(url, url.contains("/sugang?attribute=jsp_reSugang&") && url.endsWith("&lectCd=CSE101&bunban=01&extra=RETAKE"));
	}

	static int row(ListView list, String code) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof java.util.Map && code.equals(((java.util.Map<?, ?>) item).get("code"))) return i;
		}
		return -1;
	}

	static <T extends Activity> T openRow(ListView list, String code, Class<T> next) {
		waitFor(code + " in the list", () -> row(list, code) >= 0);
		shadowOf(list).performItemClick(row(list, code));
		return next(next);
	}

	@Test
	public void searchAndRegister() {
		StandInServer.setMacroCheck(false);
		SugangActivityTab3 t3 = (SugangActivityTab3) tab(openSugang(), 2);
		t3.findViewById(AttrIds.searchButton2).performClick();
		SugangActivityTab3Hakgwa dept = openRow(t3.findViewById(ResourceIds.listView2), "CSE", SugangActivityTab3Hakgwa.class);
		ListView subjects = dept.findViewById(AttrIds.listView);
		SugangActivityTab3Detail full = openRow(subjects, "CSE205", SugangActivityTab3Detail.class);
		ListView sections = full.findViewById(AttrIds.lectureList);
		waitFor("sections", () -> sections.getChildCount() == 1);
		sections.getChildAt(0).findViewById(AttrIds.saveButton1).performClick();
		assertEquals("No seats left.", ok());
		SugangActivityTab3Detail open = openRow(subjects, "CSE301", SugangActivityTab3Detail.class);
		ListView sections2 = open.findViewById(AttrIds.lectureList);
		waitFor("sections", () -> sections2.getChildCount() == 1);
		sections2.getChildAt(0).findViewById(AttrIds.saveButton1).performClick();
		assertEquals("Register for Databases (01)?", ok());
		assertEquals("Databases (01) is registered.", ok());
		assertTrue(open.isFinishing());
	}
}
