/*
 * Robolectric tests of the rules behind the search screen. They cover the DatabaseHelper queries
 * on the downloaded sqlite.db, and the grouping and section positions of IndexedSectionAdapter.
 * They also cover the indexing_yn and outer_dbms_yn config flags, the alert shown when the
 * database file is gone, and how IndexView maps touches in landscape. The config tests change the
 * korean field of a ConfigStore entry in place, so code that reads the entry later in the same
 * test sees the change.
 */
package kr.co.rennovel.common.activity.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import adapters.IndexedSectionAdapter;
import app.AppConfig;
import app.AttrIds;
import app.data.DatabaseHelper;
import app.util.UiUtils;
import kr.co.rennovel.AppTestBase;
import kr.co.rennovel.RealTabHost;
import kr.co.rennovel.common.activity.main.MainActivity;
import kr.co.rennovel.common.view.SearchView.SearchType;
import kr.co.rennovel.lib.view.IndexView;
import store.ConfigStore;

@Config(shadows = { RealTabHost.class, RealTabHost.RealTabSpec.class, RealTabHost.TabActivities.class })
public class SearchRulesTest extends AppTestBase {

	// One key is taken from each map row in row order, so the assertions also check the order the
	// query returns.
	private static List<Object> column(List<?> rows, String key) {
		List<Object> r = new ArrayList<>();
		for (Object o : rows) r.add(((Map<?, ?>) o).get(key));
		return r;
	}

	@Test
	public void localQueriesBindTheSearchWordAsConfigured() {
		MainActivity menu = loginToMenu();
		File db = new File(menu.getFilesDir(), "sqlite.db");
		DatabaseHelper helper = new DatabaseHelper(menu, db.getPath()).open();
		// A null word returns all ten subjects.
		assertEquals(10, helper.getSubjectList(null).size());
		// The lower-case "cse3" matches upper-case codes, and the expected list also fixes the
		// order the query gives: CSE310 before CSE301.
		assertEquals(List.of("CSE310", "CSE301"), column(helper.getSubjectList("cse3"), "code"));
		// An empty word lists every department.
		assertEquals(List.of("Computer Science", "English", "Mathematics"), column(helper.getHakgwaList(""), "name"));
		assertEquals(List.of("N"), column(helper.getProfList("lee"), "skip_subject"));
		assertEquals(List.of("English Writing", "Presentation Skills"), column(helper.getSubjectsByHakgwaCode("ENG"), "name"));
		assertEquals(List.of("CSE301", "CSE205"), column(helper.getSubjectsByProfCode("P102"), "code"));
		// A null department code matches nothing, unlike a null word for getSubjectList, which
		// matches everything.
		assertEquals(0, helper.getSubjectsByHakgwaCode(null).size());
		helper.close();
	}

	private static Map<String, Object> row(String name) {
		Map<String, Object> m = new HashMap<>();
		m.put("name", name);
		return m;
	}

	@Test
	public void indexSectionsGroupByInitialAndTheIndexJumpsToTheirHeaders() {
		startToLogin();
		// The adapter is built on the application context, outside any activity.
		IndexedSectionAdapter adapter = new IndexedSectionAdapter(RuntimeEnvironment.getApplication());
		// Hangul names are grouped by their initial consonant ahead of the a-z group, and each
		// group starts with a header item.
		adapter.setItems(new ArrayList<>(List.of(row("다리"), row("Alpha"), row("가지"), row("감자"))), View.VISIBLE);
		assertEquals(List.of("ㄱ", "가지", "감자", "ㄷ", "다리", "a-z", "Alpha"), names(adapter));
		// Section 3 gives position 3, the ㄷ header, and section 15 gives 5, the a-z header.
		// Section 2 has no header in this list, so it gives -1.
		assertEquals(3, adapter.getPositionForSection(3));
		assertEquals(5, adapter.getPositionForSection(15));
		assertEquals(-1, adapter.getPositionForSection(2));
		// Positions are rebuilt on each setItems, so after this call only the a-z header has one.
		adapter.setItems(new ArrayList<>(List.of(row("Alpha"))), View.VISIBLE);
		assertEquals("a label the new list lacks has no position", -1, adapter.getPositionForSection(3));

		ConfigStore.ConfigEntry indexing = AppConfig.configStore.getEntry("indexing_yn");
		// With "YNY", getIndexingVisibility gives GONE for MAJOR and VISIBLE for PROF.
		indexing.korean = "YNY";
		int flat = UiUtils.getIndexingVisibility(SearchType.MAJOR);
		assertEquals(View.GONE, flat);
		assertEquals(View.VISIBLE, UiUtils.getIndexingVisibility(SearchType.PROF));
		// Under GONE no group headers are added. The names keep their given order behind one
		// leading item, which is null.
		adapter.setItems(new ArrayList<>(List.of(row("다리"), row("Alpha"))), flat);
		assertEquals(List.of("null", "다리", "Alpha"), names(adapter));
	}

	private static List<String> names(IndexedSectionAdapter adapter) {
		List<String> r = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) {
			Object o = adapter.getItem(i);
			r.add(o instanceof Map ? (String) ((Map<?, ?>) o).get("name") : String.valueOf(o));
		}
		return r;
	}

	@Test
	public void outerDbmsFlagChoosesServerOrLocalSearch() {
		CoreActivity core = SearchJobTest.openSearch(loginToMenu());
		ConfigStore.ConfigEntry outer = AppConfig.configStore.getEntry("outer_dbms_yn");
		CoreActivityTab1 tab = (CoreActivityTab1) core.getLocalActivityManager().getCurrentActivity();
		ListView list = tab.findViewById(AttrIds.listView);
		EditText input = tab.findViewById(AttrIds.searchInput);
		tab.findViewById(AttrIds.searchButton2).performClick();
		SearchJobTest.waitForRows(list, "departments", 4);
		// With "NYNNN" the department search asks the server, whose answer for "CSE" is Computer
		// Science alone, plus the header.
		outer.korean = "NYNNN";
		input.setText("CSE");
		SearchJobTest.waitForRows(list, "departments from the server", 2);
		assertEquals(List.of("[a-z]", "Computer Science"), SearchJobTest.names(list));
		// With every flag N the search goes back to the local database. Clearing the word first
		// brings back the four local rows.
		outer.korean = "NNNNN";
		input.setText("");
		SearchJobTest.waitForRows(list, "local departments", 4);
		// Local departments match by name only, and no name contains "CSE", so even the header row
		// is gone.
		input.setText("CSE");
		SearchJobTest.waitForRows(list, "local departments by name only", 0);
	}

	@Test
	public void missingLocalDatabaseClosesTheSearchTab() {
		MainActivity menu = loginToMenu();
		File db = new File(menu.getFilesDir(), "sqlite.db");
		// delete() returns true only if the file existed, so this also shows that the login wrote
		// it.
		assertTrue(db.delete());
		// The tab is built directly, and setup() runs its start-up with no database file, which
		// raises alert_msg_03.
		CoreActivityTab1 tab = Robolectric.buildActivity(CoreActivityTab1.class).setup().get();
		AlertDialog alert = dialogAfter(null);
		assertEquals(AppConfig.messageStore.getString("alert_msg_03"), message(alert).toString());
		press(alert, DialogInterface.BUTTON_POSITIVE);
		// Confirming the alert finishes the tab activity.
		assertTrue(tab.isFinishing());
	}

	@Test
	public void aLandscapeIndexTouchJumpsToTheTouchedLabel() {
		// The landscape qualifier makes the view lay out korean_index_land, whose length the touch
		// loop uses.
		RuntimeEnvironment.setQualifiers("+land");
		IndexView index = new IndexView(RuntimeEnvironment.getApplication(), null);
		index.language = "ko";
		index.measure(View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
		List<Integer> touched = new ArrayList<>();
		// Each touch hands an index to the listener, and the list collects them in touch order.
		index.setOnIndexTouchListener(touched::add);
		for (int i = 0; i < IndexView.korean_index_land.length; i++)
			index.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 100 * i + 50, 0));
		// "#", "a-z", "ㄱ", "ㄷ", "ㅁ", "ㅅ", "ㅈ", "ㅋ", "ㅍ" in the portrait index
		assertEquals(List.of(0, 15, 1, 3, 5, 7, 9, 11, 13), touched);
	}
}
