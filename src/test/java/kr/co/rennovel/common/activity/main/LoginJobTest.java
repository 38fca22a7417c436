/*
 * Robolectric tests that a login reaches the main menu with five rows, and that it still does when
 * the nfPageLogin config is empty.
 */
package kr.co.rennovel.common.activity.main;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import org.junit.Test;

import app.AttrIds;
import kr.co.rennovel.AppTestBase;

public class LoginJobTest extends AppTestBase {

	@Test
	public void loginOpensMainMenuWithItsRows() {
		MainActivity menu = loginToMenu();
		ListView rows = menu.findViewById(AttrIds.attrMenuList);
		assertEquals(5, rows.getAdapter().getCount());
	}

	@Test
	public void loginGoesOnWhenTheWaitRoomPageFlagsAreShort() {
		LoginActivity login = startToLogin();
		config("nfPageLogin", "");
		login(login, "Hanbit", "20250001", "pass1234");
		next(MainActivity.class);
	}
}
