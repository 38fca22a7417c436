/*
 * Checks the Basket rules that the job tests leave out. Each web form is started directly with its
 * extras, and it must load its attribute page and show what the page reports through the swit
 * bridge. The quick add tab must check its inputs in order and follow each reply code: another
 * department, a retake and an ended session. A second student covers a registered lecture that
 * stays in the basket.
 */
package kr.co.rennovel.common.activity.basket;

import static kr.co.rennovel.common.activity.basket.BasketJobTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.AttrIds;
import kr.co.rennovel.common.activity.main.LoginActivity;
import kr.co.rennovel.common.activity.main.MainActivity;
import kr.co.rennovel.AppTestBase;
import kr.co.rennovel.RealTabHost;
import stubs.StandInServer;

/** The web forms of the Basket menu, and the quick add's input checks and reply codes. */
@Config(shadows = { RealTabHost.class, RealTabHost.RealTabSpec.class, RealTabHost.TabActivities.class })
public class BasketRulesTest extends AppTestBase {


	static WebView webOf(View v) {
		// Searches the view tree depth first and returns the first WebView found, or null when
		// there is none.
		if (v instanceof WebView) return (WebView) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				WebView w = webOf(((ViewGroup) v).getChildAt(i));
				if (w != null) return w;
			}
		return null;
	}

	static String started(Activity from, Class<? extends Activity> c, String... extras) {
		Intent i = new Intent(from, c);
		// extras are key and value pairs, so their count must be even; "CODE", "CSE301" puts one
		// extra.
		for (int k = 0; k < extras.length; k += 2) i.putExtra(extras[k], extras[k + 1]);
		Activity a = Robolectric.buildActivity(c, i).setup().get();
		return shadowOf(webOf(a.getWindow().getDecorView())).getLastLoadedUrl();
	}

	@Test
	public void webFormsLoadTheirPagesAndShowWhatThePageReports() {
		MainActivity menu = loginToMenu();
		String detail = started(menu, BasketActivityTab1DetailWeb.class, "CODE", "CSE301");
		// CODE becomes lectCd, and sugangGbn B comes from BasketActivityTab1DetailWeb.
		assertTrue(detail, detail.contains("/basket?attribute=jsp_lectureDetail") && detail.contains("&lectCd=CSE301&sugangGbn=B"));
		String list = started(menu, BasketActivityTab3Web.class);
		assertTrue(list, list.contains("/basket?attribute=jsp_sugangList"));
		Intent i = new Intent(menu, BasketActivityTab2Web.class);
		BasketActivityTab2Web quick = Robolectric.buildActivity(BasketActivityTab2Web.class, i).setup().get();
		WebView web = webOf(quick.getWindow().getDecorView());
		String form = shadowOf(web).getLastLoadedUrl();
		assertTrue(form, form.contains("/basket?attribute=jsp_fastInput"));
		assertTrue(page(form + "&do=basket&c=CSE301&b=01").contains("call('200','Databases (01) is now in your basket.')"));
		swit(web, "200", "Databases (01) is now in your basket.");
		assertEquals("Databases (01) is now in your basket.", message(answer(DialogInterface.BUTTON_POSITIVE)).toString());
		// The list page now shows the lecture added through the form.
		assertTrue(page(list).contains("Databases"));
		// A list form built with no intent still takes the 400 reply and shows the page's message.
		swit(webOf(Robolectric.buildActivity(BasketActivityTab3Web.class).setup().get().getWindow().getDecorView()), "400", "Not allowed.");
		assertEquals("Not allowed.", message(answer(DialogInterface.BUTTON_POSITIVE)).toString());
	}

	@Test
	public void quickAddChecksItsInputsAndFollowsTheReplyCodes() throws Exception {
		BasketActivity basket = openBasket(loginToMenu());
		BasketActivityTab2 quick = (BasketActivityTab2) tab(basket, 1);
		View add = quick.findViewById(AttrIds.quickButton);
		add.performClick();
		// An empty code is reported before the section is looked at.
		assertEquals("강의코드를 입력해 주세요.", message(answer(DialogInterface.BUTTON_POSITIVE)).toString());
		quick.lectureCodeInput.setText("CSE101");
		add.performClick();
		assertEquals("분반을 입력해 주세요.", message(answer(DialogInterface.BUTTON_POSITIVE)).toString());

		quick.bunbanCodeInput.setText("01");
		// 301: another department's lecture is added once the student confirms; the resend carries the server's extra
		quick.lectureCodeInput.setText("ENG101");
		add.performClick();
		// Confirming the first dialog resends the add, and the second dialog reports it as done.
		assertEquals("English Writing is a lecture of English. Add it anyway?", message(answer(DialogInterface.BUTTON_POSITIVE)).toString());
		assertEquals("English Writing (01) is now in your basket.", message(answer(DialogInterface.BUTTON_POSITIVE)).toString());

		quick.lectureCodeInput.setText("CSE101");
		quick.bunbanCodeInput.setText("01");
		add.performClick();
		assertEquals("Introduction to Programming was taken before; it can only be taken again as a retake.",
				message(answer(DialogInterface.BUTTON_POSITIVE)).toString());
		// After the explanation, the retake form opens with the server's extra, and its page URL
		// carries the lecture and the section.
		BasketActivityReSugangWeb retake = next(BasketActivityReSugangWeb.class);
		assertEquals("RETAKE", retake.getIntent().getStringExtra("extra"));
		String page = shadowOf(webOf(retake.getWindow().getDecorView())).getLastLoadedUrl();
		assertTrue(page, page.contains("/basket?attribute=jsp_reSugang") && page.contains("&lectCd=CSE101&bunban=01"));
		swit(webOf(retake.getWindow().getDecorView()), "400", "Not allowed.");
		assertEquals("Not allowed.", message(answer(DialogInterface.BUTTON_POSITIVE)).toString());

		StandInServer.reset();
		add.performClick();
		assertEquals("Your session has ended. Please log in again.", message(answer(DialogInterface.BUTTON_POSITIVE)).toString());
		Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertTrue(quick.isFinishing());
	}

	@Test
	public void aRegisteredLectureKeepsItsBasketRowWhoseDisabledButtonOnlyTellsWhy() {
		// The second student's basket holds one lecture that is already registered.
		BasketActivityTab3 list = listed(openBasket(loginToMenu("20250002", "pass5678")), 1);
		View row = rowView(list.findViewById(AttrIds.list), 0);
		// A lecture with a single section gets no modify button at all, rather than a hidden one.
		assertNull("one section: no modify button", row.findViewById(AttrIds.secondButton));
		row.findViewById(AttrIds.firstButton).performClick();
		assertEquals("Registered lectures stay in the basket.", message(answer(DialogInterface.BUTTON_POSITIVE)).toString());
		// The tap only explains why, and the row stays.
		assertEquals(1, list.adapter.getCount());
	}
}
