/*
 * Robolectric tests that open the timetable from the header of a tab screen and check what it
 * shows. Each test logs in through the AppTestBase helpers and opens a menu row whose tab activity
 * it takes from next(). It then taps the timetable icon in the current tab's header and reads the
 * TimetableActivity or TimetableActivityWeb that starts. The grid has six columns: the first row
 * holds the days and the first column the times, so a cell's index is 6 * period + day. Tapping a
 * cell writes the lecture into the selected-text view, and an empty cell writes the text_selected
 * message.
 */
package kr.co.rennovel.common.activity.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.Config;

import app.AppConfig;
import app.AttrIds;
import app.BaseTabActivity;
import kr.co.rennovel.AppTestBase;
import kr.co.rennovel.RealTabHost;
import kr.co.rennovel.common.activity.basket.BasketActivity;
import kr.co.rennovel.common.activity.main.MainActivity;
import kr.co.rennovel.common.activity.sugang.SugangActivity;
import kr.co.rennovel.common.view.HeaderView;

@Config(shadows = { RealTabHost.class, RealTabHost.RealTabSpec.class, RealTabHost.TabActivities.class })
public class TimetableJobTest extends AppTestBase {

	/** Opens menu row {@code row} (a tab screen) and taps the timetable icon in its first tab's header. */
	private static void tapTimetable(MainActivity menu, int row, Class<? extends BaseTabActivity> tabs, int headerId) {
		// The menu row opens a tab activity, and next(tabs) fetches it. Its local activity manager
		// then gives the current tab's activity, whose header carries the timetable icon.
		tapMenuRow(menu, row);
		Activity first = next(tabs).getLocalActivityManager().getCurrentActivity();
		HeaderView header = first.findViewById(headerId);
		header.getHeaderTimetable().performClick();
	}

	private static GridView grid(TimetableActivity t) {
		GridView grid = t.findViewById(AttrIds.timetableGrid);
		// The adapter fills after the activity starts, so clicking a cell before it has rows would
		// reach nothing; the wait holds until the count is positive.
		waitFor("the timetable", () -> grid.getAdapter().getCount() > 0);
		return grid;
	}

	@Test
	public void basketTimetableShowsLecturesAndTappedCell() {
		tapTimetable(loginToMenu(), 2, BasketActivity.class, AttrIds.header);
		TimetableActivity t = next(TimetableActivity.class);
		GridView grid = grid(t);
		// 5 days + time column, 9 periods + day row; CSE201-01 meets Mo3: row 3, column 1
		assertEquals(6 * 10, grid.getAdapter().getCount());
		// 6 * 3 + 1 = 19 is row 3 (period 3) in column 1 (Monday), the cell for Mo3.
		grid.performItemClick(null, 6 * 3 + 1, 0);
		TextView selected = t.findViewById(AttrIds.selectedText);
		assertTrue(selected.getText().toString(), selected.getText().toString().contains("Data Structures (01)"));
		// 6 * 9 + 5 = 59 is the last cell, period 9 on Friday. It holds no lecture, so the view
		// shows the text_selected message.
		grid.performItemClick(null, 6 * 9 + 5, 0);
		assertEquals(AppConfig.messageStore.getText("text_selected"), selected.getText().toString());
	}

	@Test
	public void registrationTimetablePlacesEachSlotOnItsDayAndPeriod() {
		tapTimetable(loginToMenu("20250002", "pass5678"), 3, SugangActivity.class, AttrIds.headerView);
		TimetableActivity t = next(TimetableActivity.class);
		GridView grid = grid(t);
		TextView selected = t.findViewById(AttrIds.selectedText);
		// CSE205-01: Tu1 Tu2 Th1
		for (int cell : new int[] { 6 + 2, 12 + 2, 6 + 4 }) {
			// The text is cleared on each round, so a match can only come from this click and not
			// from an earlier one.
			selected.setText("");
			grid.performItemClick(null, cell, 0);
			assertTrue("cell " + cell, selected.getText().toString().contains("Operating Systems"));
		}
		grid.performItemClick(null, 6 + 1, 0);
		assertEquals(AppConfig.messageStore.getText("text_selected"), selected.getText().toString());
	}

	@Test
	public void webTimetableWhenTimetableAppIsN() throws Exception {
		MainActivity menu = loginToMenu();
		// The flag is set before the header tap, so that tap opens TimetableActivityWeb instead of
		// the grid.
		config("TIMETABLE_APP", "N");
		tapTimetable(menu, 2, BasketActivity.class, AttrIds.header);
		TimetableActivityWeb t = next(TimetableActivityWeb.class);
		String page = page(shadowOf((WebView) t.findViewById(AttrIds.webView)).getLastLoadedUrl());
		assertTrue(page, page.contains("Timetable") && page.contains("Data Structures") && page.contains("Calculus I"));
		swit(t.findViewById(AttrIds.webView), "400", "Not allowed.");
		assertEquals("Not allowed.", message(dialogAfter(null)).toString());
	}
}
