package kr.co.rennovel.common.activity.basket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import app.AttrIds;
import app.univ.UnivList.UnivItem;
import kr.co.rennovel.AppTestBase;
import kr.co.rennovel.RealTabHost;
import kr.co.rennovel.common.activity.main.MainActivity;

/** The Basket menu's jobs (A.12-A.14) as the app joins them: main menu row, tab host, tabs and the screens they open. */
@Config(shadows = { RealTabHost.class, RealTabHost.RealTabSpec.class, RealTabHost.TabActivities.class })
public class BasketJobTest extends AppTestBase {


	/** Taps the Basket row of the main menu (its place in config mainSeq "01234") and returns the tab host. */
	static BasketActivity openBasket(MainActivity menu) {
		ListView rows = menu.findViewById(AttrIds.attrMenuList);
		rows.performItemClick(null, 2, 2);
		return next(BasketActivity.class);
	}

	static Activity tab(BasketActivity basket, int i) {
		// setCurrentTab makes TabHost start the tab's intent through the LocalActivityManager that
		// RealTabHost.TabActivities replaces, so each tab's activity is built once and the same
		// object comes back on later switches.
		TabHost host = basket.findViewById(AttrIds.tabHost);
		host.setCurrentTab(i);
		return basket.getLocalActivityManager().getCurrentActivity();
	}

	/** Position of the row whose lecture (a map of the search lists or a list item) has the code. */
	static int rowOf(ListAdapter adapter, String code) {
		// Search lists hold maps keyed by "code", while the basket list holds UnivItem whose
		// getType carries the code. A result of -1 means not found yet, which the waitFor
		// conditions rely on.
		for (int i = 0; i < adapter.getCount(); i++) {
			Object o = adapter.getItem(i);
			if (o instanceof Map && code.equals(((Map<?, ?>) o).get("code"))) return i;
			if (o instanceof UnivItem && code.equals(((UnivItem) o).getType())) return i;
		}
		return -1;
	}

	/** The laid-out row view of the list at the position. */
	static View rowView(ListView list, int position) {
		// ListView keeps children only for laid-out rows, indexed from the first visible position,
		// so the wait lasts until layout has produced the row.
		waitFor("row " + position, () -> list.getChildAt(position - list.getFirstVisiblePosition()) != null);
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	static AlertDialog answer(int button) {
		// Any new dialog other than the loading one is taken; returning it lets the caller read
		// its message or pass it to dialogAfter later.
		AlertDialog d = dialogAfter(null);
		press(d, button);
		return d;
	}

	static BasketActivityTab3 listed(BasketActivity basket, int count) {
		BasketActivityTab3 tab = (BasketActivityTab3) tab(basket, 2);
		// Tab 2 is the basket list, and its adapter fills only after the list loads, so the count
		// is awaited rather than read.
		waitFor(count + " basket rows", () -> tab.adapter.getCount() == count);
		return tab;
	}

	@Test
	public void searchOpensTheDetailWhoseButtonAddsToTheBasket() {
		BasketActivity basket = openBasket(loginToMenu());
		BasketActivityTab1 search = (BasketActivityTab1) tab(basket, 0);
		ListView found = search.findViewById(AttrIds.lectureList);
		waitFor("search results", () -> rowOf(found.getAdapter(), "CSE301") >= 0);
		found.performItemClick(null, rowOf(found.getAdapter(), "CSE301"), 0);
		BasketActivityTab1Detail detail = next(BasketActivityTab1Detail.class);
		ListView sections = detail.findViewById(AttrIds.lectureList);
		rowView(sections, 0).findViewById(AttrIds.saveButton1).performClick();
		// Pressing OK on the success dialog ends the detail screen.
		AlertDialog done = answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals("Databases (01) is now in your basket.", message(done).toString());
		assertTrue(detail.isFinishing());
		// The two starting lectures plus CSE301 make three rows.
		BasketActivityTab3 list = listed(basket, 3);
		assertTrue(rowOf(list.adapter, "CSE301") >= 0);

		tab(basket, 0);
		search.findViewById(AttrIds.searchButton4).performClick();
		// The page reports through the swit bridge, and dialogAfter(done) keeps the old success
		// dialog from being taken for the new one.
		swit(search.findViewById(AttrIds.basketWebView), "400", "Not allowed.");
		assertEquals("Not allowed.", message(dialogAfter(done)).toString());
	}

	@Test
	public void quickAddByCodeAndSection() {
		BasketActivity basket = openBasket(loginToMenu());
		BasketActivityTab2 quick = (BasketActivityTab2) tab(basket, 1);
		quick.lectureCodeInput.setText("CSE310");
		quick.bunbanCodeInput.setText("01");
		quick.findViewById(AttrIds.quickButton).performClick();
		assertEquals("Computer Networks (01) is now in your basket.", message(answer(DialogInterface.BUTTON_POSITIVE)).toString());
		// A successful quick add empties both inputs.
		assertEquals("", quick.lectureCodeInput.getText().toString());
		assertEquals("", quick.bunbanCodeInput.getText().toString());
		assertTrue(rowOf(listed(basket, 3).adapter, "CSE310") >= 0);
	}

	@Test
	public void basketListDeletesAfterConfirmingAndModifiesThroughItsPage() {
		BasketActivity basket = openBasket(loginToMenu());
		BasketActivityTab3 list = listed(basket, 2);
		ListView rows = list.findViewById(AttrIds.list);
		rowView(rows, rowOf(list.adapter, "CSE201")).findViewById(AttrIds.firstButton).performClick();
		// The first dialog asks for confirmation and the second reports the removal.
		assertEquals("Remove Data Structures from your basket?", message(answer(DialogInterface.BUTTON_POSITIVE)).toString());
		assertEquals("Data Structures was removed from your basket.", message(answer(DialogInterface.BUTTON_POSITIVE)).toString());
		assertEquals(1, list.adapter.getCount());
		// With CSE201 gone, the header totals the one remaining lecture: 3 credits, 1 course.
		assertEquals("3학점 / 1과목", ((TextView) list.findViewById(AttrIds.headerTitle)).getText().toString());

		rowView(rows, 0).findViewById(AttrIds.secondButton).performClick();
		BasketActivityTab3Modify modify = next(BasketActivityTab3Modify.class);
		String page = shadowOf((WebView) modify.findViewById(AttrIds.webView)).getLastLoadedUrl();
		assertTrue(page, page.contains("attribute=jsp_modifySugang") && page.endsWith("&lectCd=MATH101&bunban=01&curBan=01"));
		String changed = page(page + "&do=modify&c=MATH101&b=02");
		assertTrue(changed, changed.contains("call('100'"));
		swit(modify.findViewById(AttrIds.webView), "100", "Calculus I is now section 02.");
		answer(DialogInterface.BUTTON_POSITIVE);
		assertTrue(modify.isFinishing());
		// The modify screen's result is handed to the list by hand, and the list then reloads
		// until its one row's getCode reads 02.
		shadowOf(list).receiveResult(modify.getIntent(), shadowOf(modify).getResultCode(), shadowOf(modify).getResultIntent());
		waitFor("the reloaded list", () -> list.adapter.getCount() == 1 && "02".equals(((UnivItem) list.adapter.getItem(0)).getCode()));
	}

	@Test
	public void aRecycledRowShowsOnlyItsOwnButtons() {
		BasketActivityTab3 list = listed(openBasket(loginToMenu()), 2);
		ListView rows = list.findViewById(AttrIds.list);
		int plain = rowOf(list.adapter, "CSE201"), sections = rowOf(list.adapter, "MATH101");
		// A view built for the one-button row is reused for the row with sections, then reused
		// again after the plain item's zip code is blanked, so each rebinding must set the buttons
		// itself.
		View oneButton = list.adapter.getView(plain, null, rows);
		assertNotNull(list.adapter.getView(sections, oneButton, rows).findViewById(AttrIds.secondButton));
		((UnivItem) list.adapter.getItem(plain)).setZipCode("");
		assertEquals(View.GONE, list.adapter.getView(plain, oneButton, rows).findViewById(AttrIds.firstButton).getVisibility());
	}
}
