/*
 * Builds the core search tab host from settings: menu_core plus the user's menu suffix gives the
 * tab order, and the searchJSP flags choose a web or native activity for each tab. Each digit '0'
 * to '3' in the menu adds one tab, in string order. After the tabs exist, the tab shown first
 * becomes tabListener if its activity implements ActivityCallback.
 */
package kr.co.rennovel.common.activity.core;

import app.AppConfig;
import app.AttrIds;
import app.BaseTabActivity;
import app.ResourceIds;
import app.Session;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;
import android.widget.TabWidget;

import callback.ActivityCallback;

/**
 * Core search screen hosting the search tabs.
 */
public class CoreActivity extends BaseTabActivity {

	 /* Override Methods */

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		String menu;
		char c;
		setContentView(ResourceIds.coreActivity);

		super.onCreate(savedInstanceState);

		tabHost = (TabHost) findViewById(AttrIds.tabhost);
		// Passing the local activity manager lets each tab run its own activity inside this host.
		tabHost.setup(this.getLocalActivityManager());

		Session session = Session.getInstance();
		session.getUnivCatalog().findUniv(session.getUserProfile().getUnivCode());
		String menuSuffix = session.getUserProfile().getMenuSuffix();
		boolean isTab2Web = false, isTab3Web = false, isTab4Web = false;
		String searchJSP = AppConfig.configStore.getString("searchJSP");
		if(searchJSP != null) {
			// Characters 1 to 3 of searchJSP mark web tabs, and character 0 is left for the first
			// tab's detail screen. Example: "NYNY" makes tab 1 and tab 3 web and tab 2 native, and
			// a shorter string leaves the missing tabs native.
			char[] searchJSPArray = searchJSP.toCharArray();
			isTab2Web = searchJSPArray.length > 1 && searchJSPArray[1] == 'Y';
			isTab3Web = searchJSPArray.length > 2 && searchJSPArray[2] == 'Y';
			isTab4Web = searchJSPArray.length > 3 && searchJSPArray[3] == 'Y';
		}

		menu = AppConfig.configStore.getString("menu_core" + menuSuffix);
		if("".equals(menu) || menu == null) menu = "012"; // default: tabs 0, 1 and 2
		char[] main_menu_array = menu.toCharArray();

		// Characters outside '0'..'3' are skipped, and a repeated digit calls addTab again.
		// Example: "031" adds tabs 0, 3 and 1 in that order.
		for(int i = 0; i < main_menu_array.length; i++) {
			c = main_menu_array[i];
			if (c < '0' || c > '3') continue;
			if (c == '0') {
				addTab("tabSearch0", CoreActivityTab1.class, new int[] {Intent.FLAG_ACTIVITY_CLEAR_TOP});
			}else if (c == '1') {
				if(isTab2Web) {
					addTab("tabSearch1", CoreActivityTab2Web.class, new int[] {Intent.FLAG_ACTIVITY_CLEAR_TOP});
				}else {
					addTab("tabSearch1", CoreActivityTab2.class, new int[] {Intent.FLAG_ACTIVITY_CLEAR_TOP});
				}
			}else if (c == '2') {
				if(isTab3Web) {
					addTab("tabSearch2", CoreActivityTab3Web.class, new int[] {Intent.FLAG_ACTIVITY_CLEAR_TOP});
				}else {
					addTab("tabSearch2", CoreActivityTab3.class, new int[] {Intent.FLAG_ACTIVITY_CLEAR_TOP});
				}
			} else if (c == '3') {
				if(isTab4Web) {
					addTab("tabSearch3", CoreActivityTab4Web.class, new int[] {Intent.FLAG_ACTIVITY_CLEAR_TOP});
				}else {
					addTab("tabSearch3", CoreActivityTab4.class, new int[] {Intent.FLAG_ACTIVITY_CLEAR_TOP});
				}
			}
		}

		tabWidget = (TabWidget) findViewById(android.R.id.tabs);
		tabHost.setOnTabChangedListener(this);

		// Only the tab on screen at this point is checked; CoreActivityTab1 qualifies because it
		// implements ActivityCallback.
		if(tabHost.getCurrentView().getContext() instanceof ActivityCallback) {
			tabListener = (ActivityCallback)tabHost.getCurrentView().getContext();
		}
	}

	@Override
	protected void initTabs() {}
}
