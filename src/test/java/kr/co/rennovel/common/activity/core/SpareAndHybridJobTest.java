/*
 * Robolectric tests of two web screens opened from the main menu: the spare-seats page on row 4,
 * and a row that the mainHybrid0 config turns into a hybrid page. For spare seats, swit code 118
 * must start SugangMacro, and a result of 200 must make the page load callBackSaveFunction. A
 * closed registration period must show a dialog and start nothing, and codes 300 and 999 must give
 * a message and a return to login. The hybrid test checks the header title, the page content, and
 * that code 200 finishes the activity.
 */
package kr.co.rennovel.common.activity.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import app.AttrIds;
import kr.co.rennovel.AppTestBase;
import kr.co.rennovel.common.activity.main.LoginActivity;
import kr.co.rennovel.common.activity.main.MainActivity;
import kr.co.rennovel.common.activity.sugang.SugangMacro;
import kr.co.rennovel.common.view.HeaderView;
import stubs.StandInServer;

public class SpareAndHybridJobTest extends AppTestBase {

	@Test
	public void spareSeatsPageRunsTheMacroCheckItAsksFor() throws Exception {
		tapMenuRow(loginToMenu(), 4);
		SpareActivity spare = next(SpareActivity.class);
		WebView web = spare.findViewById(AttrIds.webView);
		String page = page(shadowOf(web).getLastLoadedUrl());
		assertTrue(page, page.contains("Spare seats") && page.contains("Calculus I"));

		swit(web, "118", "");
		// Robolectric's showDialog skips the dialog's own onCreate, so SugangMacro's dialog cannot be built here:
		// answer for it with the result it gives after a right code.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(SugangMacro.class.getName(), started.getComponent().getClassName());
		// The test feeds back request code 1 with result=200 in the extras. The activity then
		// loads the page callback as a javascript: URL.
		shadowOf(spare).receiveResult(started, 1, new Intent().putExtra("result", "200"));
		waitFor("the page callback", () -> "javascript:callBackSaveFunction()".equals(shadowOf(web).getLastLoadedUrl()));
	}

	@Test
	public void spareCheckClosedAndPageCodesMessageAndLogin() throws Exception {
		MainActivity menu = loginToMenu();
		// With sugang closed, the menu tap shows a message instead of opening SpareActivity.
		StandInServer.setOpen(UNIV1, "sugang", false);
		tapMenuRow(menu, 4);
		AlertDialog closed = dialogWith("Registration is closed.");
		press(closed, DialogInterface.BUTTON_POSITIVE);
		// Dismissing the closed-period message starts no activity.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		StandInServer.setOpen(UNIV1, "sugang", true);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // past the menu's double-tap guard
		tapMenuRow(menu, 4);
		SpareActivity spare = next(SpareActivity.class);
		WebView web = spare.findViewById(AttrIds.webView);
		swit(web, "300", "No seat left.");
		AlertDialog msg = dialogAfter(closed);
		assertEquals("No seat left.", message(msg).toString());
		press(msg, DialogInterface.BUTTON_POSITIVE);
		swit(web, "999", "Session ended.");
		press(dialogAfter(msg), DialogInterface.BUTTON_POSITIVE);
		next(LoginActivity.class);
	}

	@Test
	public void menuMarkedHybridOpensItsPageAndCode200ClosesIt() throws Exception {
		MainActivity menu = loginToMenu();
		// "NYNNN" makes menu row 1 open MainHybridActivity instead of its usual screen.
		config("mainHybrid0", "NYNNN");
		tapMenuRow(menu, 1);
		MainHybridActivity hybrid = next(MainHybridActivity.class);
		assertEquals("강의검색", ((HeaderView) hybrid.findViewById(AttrIds.header)).getHeaderIconText().getText().toString());
		WebView web = hybrid.findViewById(AttrIds.webView);
		String page = page(shadowOf(web).getLastLoadedUrl());
		assertTrue(page, page.contains("Lectures") && page.contains("Add to basket"));
		swit(web, "400", "Not allowed.");
		press(dialogWith("Not allowed."), DialogInterface.BUTTON_POSITIVE);
		swit(web, "200", "");
		// Code 200 from the page finishes the hybrid screen.
		assertTrue(hybrid.isFinishing());
	}
}
