package kr.co.rennovel.common.activity.sugang;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import app.AttrIds;
import kr.co.rennovel.AppTestBase;
import kr.co.rennovel.RealTabHost;
import kr.co.rennovel.common.activity.main.MainActivity;

/** Helpers of the Registration tests; the framework shadows they need. */
@Config(shadows = {RealTabHost.class, RealTabHost.RealTabSpec.class, RealTabHost.TabActivities.class, FrameworkShadows.RealShowDialog.class})
public abstract class SugangTestBase extends AppTestBase {
	static SugangActivity openSugang() {
		return openSugang(loginToMenu());
	}

	/** Taps the Registration row of the menu (its place in config mainSeq) and returns the tab host. */
	static SugangActivity openSugang(MainActivity menu) {
		// Positions marked X are dropped before counting, so the tapped row is the place of '3'
		// among the rest.
		String seq = store.ConfigStore.getInstance().getText("mainSeq" + app.Session.getInstance().getUserProfile().getMenuSeq());
		shadowOf((ListView) menu.findViewById(AttrIds.attrMenuList)).performItemClick(seq.replace("X", "").indexOf('3'));
		return next(SugangActivity.class);
	}

	static Activity tab(SugangActivity s, int i) {
		((TabHost) s.findViewById(AttrIds.tabHost)).getTabWidget().getChildTabViewAt(i).performClick();
		return s.getLocalActivityManager().getCurrentActivity();
	}

	/** Presses OK on the newest message shown (not a loading dialog nor the anti-macro dialog) and returns its text. */
	static String ok() {
		// A one-element array lets the lambda hand the found dialog out.
		AlertDialog[] d = new AlertDialog[1];
		waitFor("a message", () -> {
			// This is cleared on each poll, so the last matching dialog in the shown list wins.
			d[0] = null;
			for (android.app.Dialog x : ShadowDialog.getShownDialogs())
				if (x instanceof AlertDialog && x.isShowing() && !(x instanceof android.app.ProgressDialog) && x.findViewById(AttrIds.macroInput) == null) d[0] = (AlertDialog) x;
			return d[0] != null;
		});
		// The text is read before pressing, because pressing closes the dialog.
		String m = String.valueOf(message(d[0]));
		press(d[0], AlertDialog.BUTTON_POSITIVE);
		return m;
	}


	/** Answers the anti-macro check the caller started with its code and hands the result back. */
	static void passMacro(Activity caller) {
		SugangMacro m = next(SugangMacro.class);
		String code = ((TextView) m.dialogView.findViewById(AttrIds.macroText)).getText().toString();
		((EditText) m.dialogView.findViewById(AttrIds.macroInput)).setText(code);
		m.dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(m.isFinishing());
		// Robolectric does not deliver activity results, so the result is passed to the caller by
		// hand.
		shadowOf(caller).receiveResult(m.getIntent(), shadowOf(m).getResultCode(), shadowOf(m).getResultIntent());
	}

	static int row(ListView list, String code) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			// Only Map rows whose "code" equals the code match; the method gives -1 when none
			// does.
			if (item instanceof java.util.Map && code.equals(((java.util.Map<?, ?>) item).get("code"))) return i;
		}
		return -1;
	}

	static <T extends Activity> T openRow(ListView list, String code, Class<T> next) {
		// The list may fill later, so this waits until the row is there before clicking it.
		waitFor(code + " in the list", () -> row(list, code) >= 0);
		shadowOf(list).performItemClick(row(list, code));
		return next(next);
	}

}
