/*
 * Builds the course-registration tab screen from two configuration strings. The "sugangJSP" flags
 * decide, per tab, whether a web or native activity is used. The "menu_sugang" string for the
 * user's kind decides which tabs appear and in what order. After the tabs are added, this activity
 * listens for tab changes and keeps the current tab's activity as tabListener when it implements
 * ActivityCallback.
 */
package kr.co.rennovel.common.activity.sugang;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;
import android.widget.TabWidget;

import app.AppConfig;
import app.AttrIds;
import app.BaseTabActivity;
import app.ResourceIds;
import app.Session;

import callback.ActivityCallback;

import app.univ.AppConfig.UnivRecord;

/**
 * 수강신청 탭을 보여주는 액티비티
 */
public class SugangActivity extends BaseTabActivity implements TabHost.OnTabChangeListener{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(ResourceIds.activitySugang);

		super.onCreate(savedInstanceState);

		tabHost = (TabHost) findViewById(AttrIds.tabHost);
		// Tabs whose content is an activity need the local activity manager passed to setup before
		// any addTab call.
		tabHost.setup(getLocalActivityManager());

		int[] intent_flag = null;

		Session session = Session.getInstance();
		
		UnivRecord univ = session.getUnivCatalog().findUniv(session.getUserProfile().getUnivCode());
		String userKind = session.getUserProfile().getUserKind();

		// 각 탭을 Web으로 보여줄지 여부 ('Y' = Web)
		int nTab1 = 0, nTab2 = 0, nTab4 = 0;
		// Characters 0, 1 and 3 of this string switch the apply, cancel and query tabs to web when
		// they are 'Y'. Character 2 is not read, so the timetable tab is always native. For
		// example, "YNNY" makes apply and query web.
		String webTabFlags = AppConfig.configStore.getString("sugangJSP");
		if (webTabFlags == null) {
			nTab1 = 0;
			nTab2 = 0;
			nTab4 = 0;
		} else {
			char[] szTabTemp = webTabFlags.toCharArray();
			if ( szTabTemp.length > 0 ) { nTab1 = szTabTemp[0] == 'Y' ? 1 : 0; }
			if ( szTabTemp.length > 1 ) { nTab2 = szTabTemp[1] == 'Y' ? 1 : 0; }
			if ( szTabTemp.length > 3 ) { nTab4 = szTabTemp[3] == 'Y' ? 1 : 0; }
		}
		
		String menuOrder = AppConfig.configStore.getString("menu_sugang" + userKind);
		String strDefaultValue = "0123"; // 0 = 신청, 1 = 취소, 2 = 시간표신청, 3 = 조회
		if ( menuOrder == null || "".equals(menuOrder) ) {
			 menuOrder = strDefaultValue;
		}
		// Each digit adds one tab in string order and any other character is skipped, so "310"
		// gives query, cancel, apply. A repeated digit calls addTab again with the same tag.
		char [] szTabTemp = menuOrder.toCharArray();
		for ( char szTemp : szTabTemp) {
			if ( szTemp < '0' || szTemp > '3' ) { continue; }
			
			if ( szTemp == '0' ) {
				if ( nTab1 == 1 ) {
					// '신청' 탭 (Web)
					intent_flag = new int[] {Intent.FLAG_ACTIVITY_CLEAR_TOP};
					addTab("tabSugang0", SugangActivityTab1Web.class, intent_flag);
				} else {
					// '신청' 탭 (Native)
					intent_flag = new int[] {Intent.FLAG_ACTIVITY_CLEAR_TOP};
					addTab("tabSugang0", SugangActivityTab1.class, intent_flag);
				}
			} else if ( szTemp == '1' ) {
				if ( nTab2 == 1 ) {
					// '취소' 탭 (Web)
					intent_flag = new int[] {Intent.FLAG_ACTIVITY_CLEAR_TOP};
					addTab("tabSugang1", SugangActivityTab2Web.class, intent_flag);
				} else {
					// '취소' 탭 (Native)
					intent_flag = new int[] {Intent.FLAG_ACTIVITY_CLEAR_TOP};
					addTab("tabSugang1", SugangActivityTab2.class, intent_flag);
				}
			} else if ( szTemp == '2' ) {
				// '시간표신청' 탭 (Native)
				intent_flag = new int[] {Intent.FLAG_ACTIVITY_CLEAR_TOP};
				addTab("tabSugang2", SugangActivityTab3.class, intent_flag);
			} else if ( szTemp == '3' ) {
				if ( nTab4 == 1 ) {
					// '조회' 탭 (Web)
					intent_flag = new int[] {Intent.FLAG_ACTIVITY_CLEAR_TOP};
					addTab("tabSugang3", SugangActivityTab4Web.class, intent_flag);
				} else {
					// '조회' 탭 (Native)
					intent_flag = new int[] {Intent.FLAG_ACTIVITY_CLEAR_TOP};
					addTab("tabSugang3", SugangActivityTab4.class, intent_flag);
				}
			}
		}

		tabWidget = (TabWidget) findViewById(android.R.id.tabs);
		tabHost.setOnTabChangedListener(this);
		// The context of the current tab's view is that tab's activity, which becomes tabListener
		// only if it implements ActivityCallback.
		if(tabHost.getCurrentView().getContext() instanceof ActivityCallback){		
			tabListener  = (ActivityCallback) tabHost.getCurrentView().getContext();
		} 
	}
	
	/**
	 * Tabs are built in onCreate, so this hook adds nothing.
	 */
	@Override
	protected void initTabs() {}

}
