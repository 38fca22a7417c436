/*
 * Builds the basket screen as a tab host whose tabs come from configuration. The basketJSP string
 * decides, for tabs 1 and 2, whether a web or a native activity is used. The per-user-type menu
 * string decides which tabs appear and in what order. After the tabs are added, the activity
 * registers itself as the tab-change listener and keeps the current tab's activity as tabListener
 * when it implements ActivityCallback.
 */
package kr.co.rennovel.common.activity.basket;

import app.AppConfig;
import app.BaseTabActivity;
import app.LayoutIds;
import app.Session;
import app.AttrIds;
import callback.ActivityCallback;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;
import android.widget.TabWidget;

public class BasketActivity extends BaseTabActivity implements TabHost.OnTabChangeListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(LayoutIds.basket);
        super.onCreate(savedInstanceState);

        tabHost = (TabHost)findViewById(AttrIds.tabHost);
        // Tabs are backed by activities (addTab takes activity classes), so the host must be set
        // up with the local activity manager before any tab is added.
        tabHost.setup(this.getLocalActivityManager());

        String reSugang = AppConfig.configStore.getString("basketJSP");
        Session session = Session.getInstance();
        session.getUnivCatalog().findUniv(session.getUserProfile().getUnivCode());
        boolean isTab2Web = false;
        boolean isTab3Web = false;
        // 두 번째, 세 번째 글자가 'Y'이면 해당 탭을 웹 화면으로 사용
        if (reSugang != null) {
            // Only index 1 and index 2 are read. For example, "NYN" sets isTab2Web true and
            // isTab3Web false, while a null or one-character value leaves both false.
            char[] c_resugang = reSugang.toCharArray();
            if (c_resugang.length > 1) {
                if (c_resugang[1] == 'Y') {
                    // 신 재수강
                    isTab2Web = true;
                }
            }
            if (c_resugang.length > 2) {
                if (c_resugang[2] == 'Y') {
                    isTab3Web = true;
                }
            }
        }

        // 사용할 탭 목록 (설정 값이 없으면 012)
        String menuChk = "menu_basket" + Session.getInstance().getUserProfile().getUserType();
        // The key is "menu_basket" followed by the user type, so each user type can have its own
        // tab list.
        String chkProperty = AppConfig.configStore.getString(menuChk);
        // Each character adds one tab in string order. For example, "20" adds tabBasket2 and then
        // tabBasket0, and "00" calls addTab for tab 0 twice. A null or empty value falls back to
        // all three tabs.
        char[] props = chkProperty != null && !"".equals(chkProperty) ? chkProperty.toCharArray() : "012".toCharArray();

        for (int i = 0; i < props.length; i++) {
            // Characters other than '0', '1' and '2' are skipped and add no tab.
            if (props[i] < '0' || props[i] > '2') continue;
            if (props[i] == '0') {
                addTab("tabBasket0", BasketActivityTab1.class, new int[]{Intent.FLAG_ACTIVITY_CLEAR_TOP});
            } else if (props[i] == '1') {
                if (isTab2Web) {
                    addTab("tabBasket1", BasketActivityTab2Web.class, new int[]{Intent.FLAG_ACTIVITY_CLEAR_TOP});
                } else {
                    addTab("tabBasket1", BasketActivityTab2.class, new int[]{Intent.FLAG_ACTIVITY_CLEAR_TOP});
                }
            } else if (props[i] == '2') {
                if (isTab3Web) {
                    addTab("tabBasket2", BasketActivityTab3Web.class, new int[]{Intent.FLAG_ACTIVITY_CLEAR_TOP});
                } else {
                    addTab("tabBasket2", BasketActivityTab3.class, new int[]{Intent.FLAG_ACTIVITY_CLEAR_TOP});
                }
            }
        }

        // The tab widget is looked up only after the tabs have been added to the host.
        tabWidget = (TabWidget)findViewById(android.R.id.tabs);

        tabHost.setOnTabChangedListener(this);

        // Only the tab that is current right after setup is checked here.
        if (tabHost.getCurrentView().getContext() instanceof ActivityCallback) {
            tabListener = ((ActivityCallback)tabHost.getCurrentView().getContext());
        }
    }

    /**
     * Left empty because the tabs are built directly in onCreate.
     */
    @Override
    protected void initTabs() {

    }
}
