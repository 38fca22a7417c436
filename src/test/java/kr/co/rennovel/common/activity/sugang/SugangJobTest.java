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

import app.AttrIds;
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
		AlertDialog d = dialogAfter(null);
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
}
