/*
 * Robolectric tests of the course search screen, reached from the main menu's second row once the
 * local sqlite.db exists. Other test classes in the package reuse the helpers. openSearch reaches
 * CoreActivity, and names maps list rows to their name values, writing non-map rows such as index
 * headers in brackets. tap clicks the row with a given name, and waitForRows waits until an
 * adapter holds an exact count. The tests walk the first tab's course, department, professor and
 * web searches, open a lecture's detail and plan, visit the other three tabs for row counts and
 * credit totals, and check the registered total when a credit is not a number.
 */
package kr.co.rennovel.common.activity.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.annotation.Config;

import app.AttrIds;
import app.univ.UnivList.UnivItem;
import kr.co.rennovel.AppTestBase;
import kr.co.rennovel.RealTabHost;
import kr.co.rennovel.common.activity.common.PlanActivity;
import kr.co.rennovel.common.activity.main.MainActivity;
import kr.co.rennovel.common.view.HeaderView;

@Config(shadows = { RealTabHost.class, RealTabHost.RealTabSpec.class, RealTabHost.TabActivities.class })
public class SearchJobTest extends AppTestBase {

	/** Logs in, waits for the local database and opens the Search menu. */
	static CoreActivity openSearch(MainActivity menu) {
		// Search queries read this database file, so the menu row is tapped only once the file has
		// been written.
		waitFor("sqlite.db", new File(menu.getFilesDir(), "sqlite.db")::exists);
		ListView rows = menu.findViewById(AttrIds.attrMenuList);
		// Position 1 is the row that opens CoreActivity.
		rows.performItemClick(null, 1, 1);
		return next(CoreActivity.class);
	}

	static List<String> names(ListView list) {
		List<String> r = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object o = list.getAdapter().getItem(i);
			// Course rows are maps with a name key. Anything else, such as the a-z section header,
			// becomes "[a-z]" so it can be compared in the same list.
			r.add(o instanceof Map ? (String) ((Map<?, ?>) o).get("name") : "[" + o + "]");
		}
		return r;
	}

	static void tap(ListView list, String name) {
		// indexOf takes the first row with that name, so with duplicate names only the first is
		// tapped. A missing name fails the assertion, and the message shows the whole list.
		int at = names(list).indexOf(name);
		assertTrue(name + " in " + names(list), at >= 0);
		list.performItemClick(null, at, at);
	}

	static void waitForRows(ListView list, String what, int count) {
		// The count must match exactly, so a list that ends up longer than expected never
		// satisfies the wait.
		waitFor(what, () -> list.getAdapter().getCount() == count);
	}

	@Test
	public void searchListsFiltersAndDrillsDown() {
		CoreActivity core = openSearch(loginToMenu());
		CoreActivityTab1 tab = (CoreActivityTab1) core.getLocalActivityManager().getCurrentActivity();
		ListView list = tab.findViewById(AttrIds.listView);
		// Eleven rows: the a-z header and the ten subjects the local database returns for no
		// search word.
		waitForRows(list, "all courses", 11);
		assertEquals("[a-z]", names(list).get(0));
		Spanned row = (Spanned) ((TextView) list.getAdapter().getView(names(list).indexOf("Calculus I"), null, list)).getText();
		ForegroundColorSpan[] colour = row.getSpans(0, row.length(), ForegroundColorSpan.class);
		assertEquals(0xFF2E7D32, colour[colour.length - 1].getForegroundColor());

		((EditText) tab.findViewById(AttrIds.searchInput)).setText("data");
		waitForRows(list, "courses matching data", 3);
		assertEquals(List.of("[a-z]", "Data Structures", "Databases"), names(list));

		// searchButton2 switches the same list to departments. The four rows are the header plus
		// the three departments in the database.
		tab.findViewById(AttrIds.searchButton2).performClick();
		waitForRows(list, "departments", 4);
		tap(list, "Mathematics");
		// Tapping a department opens a separate activity with its own list, which next() returns.
		CoreActivityTab1Hakgwa dept = next(CoreActivityTab1Hakgwa.class);
		ListView deptList = dept.findViewById(AttrIds.listView);
		waitForRows(deptList, "lectures of the department", 3);
		assertEquals(List.of("[a-z]", "Calculus I", "Linear Algebra"), names(deptList));

		// The buttons stay on the first tab, so the professor search fills the same list again.
		tab.findViewById(AttrIds.searchButton3).performClick();
		waitForRows(list, "professors", 5);
		tap(list, "Choi Daniel");
		ListView profList = next(CoreActivityTab1Prof.class).findViewById(AttrIds.listView);
		waitForRows(profList, "lectures of the professor", 3);
		assertEquals(List.of("[a-z]", "English Writing", "Presentation Skills"), names(profList));

		// searchButton4 makes the tab's web view visible. page() fetches the loaded URL so the
		// test can check its content.
		tab.findViewById(AttrIds.searchButton4).performClick();
		WebView web = tab.findViewById(AttrIds.webView);
		assertEquals(View.VISIBLE, web.getVisibility());
		assertTrue(page(shadowOf(web).getLastLoadedUrl()).contains("Introduction to Programming"));
		// A swit code 400 from the page shows its message text in a dialog.
		swit(web, "400", "Not allowed.");
		assertEquals("Not allowed.", message(dialogAfter(null)).toString());
	}

	@Test
	public void lectureDetailRowOpensItsPlan() {
		CoreActivity core = openSearch(loginToMenu());
		ListView list = core.getLocalActivityManager().getCurrentActivity().findViewById(AttrIds.listView);
		waitForRows(list, "all courses", 11);
		tap(list, "Data Structures");
		CoreActivityTab1Detail detail = next(CoreActivityTab1Detail.class);
		ListView rows = detail.findViewById(AttrIds.listView);
		// Data Structures has one section, so the detail list holds one row.
		waitForRows(rows, "sections", 1);
		// The row view is built straight from the adapter, and the plan button is clicked on that
		// view.
		View row = rows.getAdapter().getView(0, null, rows);
		assertTrue(((TextView) row.findViewById(AttrIds.itemText)).getText().toString().contains("Kim Minsu"));
		row.findViewById(AttrIds.planButton).performClick();
		PlanActivity plan = next(PlanActivity.class);
		String url = shadowOf((WebView) plan.findViewById(AttrIds.planWebView)).getLastLoadedUrl();
		String html = page(url);
		assertTrue(html, html.contains("Data Structures (CSE201-01)") && html.contains("Lists, trees, hash tables"));
	}

	@Test
	public void basketRegisteredAndTempTabsListWithCreditTotals() {
		CoreActivity core = openSearch(loginToMenu());
		TabWidget tabs = ((TabHost) core.findViewById(AttrIds.tabhost)).getTabWidget();
		// There are four tabs, and the loop visits indices 1 to 3. counts[t] is the row count
		// expected on each tab; index 0 is not used.
		assertEquals(4, tabs.getTabCount());
		String[] titles = new String[4];
		int[] counts = { 0, 2, 0, 1 };
		for (int t = 1; t < 4; t++) {
			tabs.getChildTabViewAt(t).performClick();
			Activity tab = core.getLocalActivityManager().getCurrentActivity();
			ListView rows = tab.findViewById(AttrIds.listView);
			HeaderView header = tab.findViewById(AttrIds.header);
			int n = counts[t];
			// With no rows the header is not checked. Otherwise the wait also needs the total with
			// its slash, since the rows and the header text may arrive at different moments.
			waitFor("rows of tab " + t, () -> rows.getAdapter().getCount() == n && (n == 0 || header.getHeaderIconText().getText().toString().contains("/")));
			titles[t] = header.getHeaderIconText().getText().toString();
		}
		// The tab at index 1 is registered under the id tabSearch1 and holds a CoreActivityTab2.
		assertTrue(core.getLocalActivityManager().getActivity("tabSearch1") instanceof CoreActivityTab2);
		// Tab 1 totals 6 credits over 2 lectures and tab 3 totals 3 over 1. Tab 2 has no rows, and
		// its title is not checked.
		assertEquals("6학점 / 2과목", titles[1]);
		assertEquals("3학점 / 1과목", titles[3]);
	}

	@Test
	public void aCreditThatIsNoNumberCountsAsNoneInTheRegisteredTotal() {
		CoreActivity core = openSearch(loginToMenu("20250002", "pass5678"));
		((TabHost) core.findViewById(AttrIds.tabhost)).getTabWidget().getChildTabViewAt(2).performClick();
		CoreActivityTab3 tab = (CoreActivityTab3) core.getLocalActivityManager().getCurrentActivity();
		ListView rows = tab.findViewById(AttrIds.listView);
		waitFor("the registered lecture", () -> rows.getAdapter().getCount() == 1);
		((UnivItem) rows.getAdapter().getItem(0)).setPhone("");
		// The header is recomputed from the adapter's current items without reloading them, so it
		// sees the edit just made.
		tab.updateCredits();
		assertEquals("0학점 / 1과목", ((HeaderView) tab.findViewById(AttrIds.header)).getHeaderIconText().getText().toString());
	}
}
