/*
 * Robolectric tests of the login screen and of UrlBuilder. They cover the checks made before
 * logging in, and whether the university, ID, password and English choice come back on the next
 * start. They also cover the server's login replies, a closed university, the update offer for a
 * newer release, and how built URLs carry the password and the session parameter. The tests check
 * the encrypted parts by decrypting them with StandInServer.decrypt for the same university.
 */
package kr.co.rennovel.common.activity.main;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.net.URLDecoder;
import java.net.URLEncoder;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.AppConfig;
import app.AttrIds;
import app.Session;
import app.UrlBuilder;
import app.univ.AppConfig.UnivRecord;
import kr.co.rennovel.AppTestBase;
import stubs.StandInServer;

public class LoginRulesTest extends AppTestBase {

	/**
	 * Assertions use the message store's text for a key, so they follow the configured wording
	 * rather than fixed strings.
	 */
	static String text(String key) { return AppConfig.messageStore.getText(key); }

	static String field(LoginActivity login, int id) { return ((TextView) login.findViewById(id)).getText().toString(); }

	@Test
	public void universityAndIdAreCheckedBeforeLogin() {
		LoginActivity login = startToLogin();
		EditText univ = login.findViewById(AttrIds.univInput);
		// A one-letter name is refused with alert_msg_28, and a name with no match gives
		// alert_msg_22.
		univ.setText("H");
		login.findViewById(AttrIds.univSearchButton).performClick();
		assertEquals(text("alert_msg_28"), ShadowToast.getTextOfLatestToast());
		univ.setText("Nowhere");
		login.findViewById(AttrIds.univSearchButton).performClick();
		assertEquals(text("alert_msg_22"), ShadowToast.getTextOfLatestToast());
		// Logging in with no university picked ends in alert_msg_23.
		login.findViewById(AttrIds.loginButton).performClick();
		press(dialogWith(text("alert_msg_23")), BUTTON_POSITIVE);

		// Tapping the label lists two universities. Picking item 1 fills the input with that
		// university's full name.
		login.findViewById(AttrIds.univLabel).performClick();
		AlertDialog list = dialogAfter(null);
		assertEquals(2, list.getListView().getAdapter().getCount());
		shadowOf(list).clickOnItem(1);
		assertEquals("Dasan University", univ.getText().toString());
		// With a university set but no ID, the login gives alert_msg_24.
		login.findViewById(AttrIds.loginButton).performClick();
		press(dialogWith(text("alert_msg_24")), BUTTON_POSITIVE);
	}

	@Test
	public void englishChoiceAndRememberedIdAndPasswordCarryToTheNextStart() {
		LoginActivity login = startToLogin();
		((EditText) login.findViewById(AttrIds.univInput)).setText("Hanbit");
		login.findViewById(AttrIds.univSearchButton).performClick();
		// The search opens a list, and item 0 is the matching university.
		shadowOf(dialogAfter(null)).clickOnItem(0);
		((EditText) login.findViewById(AttrIds.idInput)).setText("20250001");
		((EditText) login.findViewById(AttrIds.pwdInput)).setText("pass1234");
		((CheckBox) login.findViewById(AttrIds.savePwdCheck)).performClick();
		login.findViewById(AttrIds.loginButton).performClick();
		// The first login asks for a language before the menu opens. On the second start the
		// choice is kept, so the layout stays hidden and the language stays "en".
		assertEquals(View.VISIBLE, login.findViewById(AttrIds.languageLayout).getVisibility());
		login.findViewById(AttrIds.englishButton).performClick();
		next(MainActivity.class);
		assertEquals("en", AppConfig.language);

		login = startToLogin();
		assertEquals("Hanbit University", field(login, AttrIds.univInput));
		assertEquals("20250001", field(login, AttrIds.idInput));
		assertEquals("pass1234", field(login, AttrIds.pwdInput));
		login.findViewById(AttrIds.loginButton).performClick();
		assertEquals(View.GONE, login.findViewById(AttrIds.languageLayout).getVisibility());
		next(MainActivity.class);
		assertEquals("en", AppConfig.language);
	}

	@Test
	public void loginRepliesAndClosedUniversity() {
		LoginActivity login = startToLogin();
		login(login, "Hanbit", "20250001", "wrong");
		press(dialogWith("The student ID or the password is wrong."), BUTTON_POSITIVE);

		// The university record in the session catalogue is changed in place, and the next login
		// reads its open flag and message.
		UnivRecord hanbit = Session.getInstance().getUnivCatalog().findUniv(UNIV1);
		hanbit.setOpenYn("N");
		hanbit.setOpenMsg("Closed for maintenance.");
		login(login, "Hanbit", "20250001", "pass1234");
		press(dialogWith("Closed for maintenance."), BUTTON_POSITIVE);
		// Reopened so that the later logins in this test reach the server.
		hanbit.setOpenYn("Y");

		// A 999 reply shows its message and finishes the login screen, so the next attempt needs a
		// fresh LoginActivity.
		StandInServer.setLoginReply(999, "Service stopped.");
		login(login, "Hanbit", "20250001", "pass1234");
		press(dialogWith("Service stopped."), BUTTON_POSITIVE);
		assertTrue(login.isFinishing());

		// A 201 reply shows its message, but the login still goes on to the menu.
		StandInServer.setLoginReply(201, "Registration starts at 10:00.");
		login = startToLogin();
		login(login, "Hanbit", "20250001", "pass1234");
		press(dialogWith("Registration starts at 10:00."), BUTTON_POSITIVE);
		next(MainActivity.class);
	}

	@Test
	public void newerReleaseOffersTheUpdate() {
		startToLogin();
		// With release 99.0 in the catalogue, the LoginActivity built next offers the update as it
		// is created.
		Session.getInstance().getUnivCatalog().setReleaseVersion("99.0");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		AlertDialog d = dialogWith(AppConfig.messageStore.getFormattedText("alert_msg_19_an", "99.0"));
		press(d, BUTTON_POSITIVE);
		// The positive button opens the catalogue's release URL with ACTION_VIEW.
		Intent store = shadowOf(login).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals(Session.getInstance().getUnivCatalog().getReleaseUrl(), store.getDataString());
	}

	@Test
	public void urlBuilderEncryptsThePasswordAndTheSessionParams() throws Exception {
		loginToMenu();
		UnivRecord univ = Session.getInstance().getUnivCatalog().findUniv(UNIV1);
		// The password is URL-encoded before building so that "&" and the space cannot split the
		// query. The builder encrypts it, and the test URL-decodes and decrypts it back to "p&ss
		// w".
		String login = UrlBuilder.buildUrl(univ, "/login?attribute=loginCheck&id=$id$&pwd=$pwd$", "20250001", URLEncoder.encode("p&ss w", "utf-8"));
		String prefix = "http://univ1.stub.example:80/u1/login?attribute=loginCheck&id=20250001&pwd=";
		// The lang and device pair is appended at the end of the URL.
		assertTrue(login, login.startsWith(prefix) && login.endsWith("&lang=ko&device=android"));
		String pwd = login.substring(prefix.length(), login.indexOf("&lang="));
		assertEquals("p&ss w", StandInServer.decrypt(UNIV1, URLDecoder.decode(pwd, "utf-8")));

		String api = UrlBuilder.buildUrl(univ, "/core?attribute=notice");
		prefix = "http://univ1.stub.example:80/u1/core?attribute=notice&param=";
		assertTrue(api, api.startsWith(prefix));
		// With no $id$ or $pwd$ in the path, the builder appends an encrypted param. Decrypted, it
		// splits on "@" into five fields, the first three being 2025, 1 and the university code.
		String[] params = StandInServer.decrypt(UNIV1, api.substring(prefix.length(), api.indexOf("&lang="))).split("@");
		assertEquals("2025@1@" + UNIV1, params[0] + "@" + params[1] + "@" + params[2]);
		assertEquals(5, params.length);

		// A path under /db/ is served from /static, with lang, device and fake instead of an
		// encrypted param.
		String file = UrlBuilder.buildUrl(univ, "/db/db.xml");
		assertTrue(file, file.startsWith("http://univ1.stub.example:80/u1/static/db/db.xml?lang=ko&device=android&fake="));
	}

	@Test
	public void emptyPasswordAndEmptySessionValueAreStillEncrypted() throws Exception {
		LoginActivity login = startToLogin();
		// An empty password still goes to the server and gets the wrong-password reply.
		login(login, "Hanbit", "20250001", "");
		press(dialogWith("The student ID or the password is wrong."), BUTTON_POSITIVE);

		login(login, "Hanbit", "20250001", "pass1234");
		next(MainActivity.class);
		// a login reply without nid leaves the profile's pid empty
		Session.getInstance().getUserProfile().setServiceUrl("");
		String api = UrlBuilder.buildUrl(Session.getInstance().getUnivCatalog().findUniv(UNIV1), "/core?attribute=notice");
		String prefix = "http://univ1.stub.example:80/u1/core?attribute=notice&param=";
		assertTrue(api, api.startsWith(prefix));
		// The -1 limit keeps a trailing empty field that a plain split would drop, so an empty
		// fifth value still counts as a field.
		String[] params = StandInServer.decrypt(UNIV1, api.substring(prefix.length(), api.indexOf("&lang="))).split("@", -1);
		assertEquals(5, params.length);
		assertEquals("", params[4]);
	}
}
