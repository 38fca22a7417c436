/*
 * Main menu screen: it shows a header with the university logo or name, an info banner and a menu
 * list built from configuration strings. A click on a menu passes a one-second debounce and
 * reaches openMenu, which either opens the hybrid screen or NoticeActivity, or sends a check
 * request whose reply goes to a callback class. syncDatabase compares the server's database date
 * with values stored in preferences and downloads the file when they differ. It runs from onCreate
 * and from the callbacks before a screen opens. onCreate also fixes the session timeout and starts
 * a watcher thread fed by a broadcast receiver, which onDestroy stops.
 */
package kr.co.rennovel.common.activity.main;

import app.AppConfig;
import app.AttrIds;
import app.BaseActivity;
import app.ResourceIds;
import app.Session;
import app.UrlBuilder;
import app.download.FileDownloader;
import app.download.UrlBitmapLoader;
import app.parser.BaseXmlParser;
import app.parser.MessageXmlParser;
import app.univ.AppConfig.UnivRecord;
import app.univ.Record;
import app.univ.UnivInfo;
import app.util.UiUtils;
import adapters.ListItemAdapter;
import ui.dialog.MessageDialog;
import model.ListItem;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.os.SystemClock;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import kr.co.rennovel.common.activity.core.MainHybridActivity;
import kr.co.rennovel.common.activity.notice.NoticeActivity;
import kr.co.rennovel.common.view.HeaderView;

public class MainActivity extends BaseActivity {
    private HeaderView header;
    private ListView menuList;
    /**
     * Filled in onCreate from the profile's admission URL.
     */
    String userRole;

    /**
     * The receiver stores each broadcast's "atime" extra here. The watcher thread measures idle
     * time from this value.
     */
    BroadcastReceiver timeoutReceiver = null;
    long lastActivityTime = 0;
    Thread timerThread = null;
    /**
     * Elapsed-realtime of the last accepted menu click. Clicks less than 1000 ms later are
     * dropped.
     */
    private long lastClickTime = 0;

    private ListItemAdapter menuAdapter;

    /**
     * Set in onCreate and cleared by finishApp.
     */
    public static MainActivity instance;
    private Context appContext;
    /**
     * Guards onWindowFocusChanged so the height layout runs only once per activity instance.
     */
    private boolean layoutDone = false;

    /**
     * The timer thread reads currentActivity to decide whose logoutTask to post, and it stops once
     * that is a LoginActivity.
     */
    public static BroadcastReceiver sessionReceiver;
    public static Activity currentActivity;
    @Override
    protected void initScreen() {}

    /**
     * Clears the static reference before finishing, so the instance field no longer points to a
     * finished activity.
     */
    public void finishApp(){
        instance=null;
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back asks for confirmation instead of leaving the screen. A positive answer marks the
        // profile disabled, finishes the activity and kills the app's own process.
        final MessageDialog dialog = MessageDialog.createNotify(this, app.AppConfig.messageStore.getText("alert_msg_15"));
        dialog.setPositiveButton(app.AppConfig.messageStore.getText("text_ok"));
        dialog.setNegativeButton(app.AppConfig.messageStore.getText("text_cancel"));
        dialog.setResultListener(new MessageDialog.ResultListener() {
            @Override
            public void onResult(MessageDialog.ButtonType buttonType) {
                if (MessageDialog.ButtonType.POSITIVE == buttonType) {
                    Session.getInstance().getUserProfile().setEnabled(false);
                    finish();
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            }
        });
        dialog.show();
    }

    /**
     * Menu numbers run from 1 to 5. A number with no branch below only leaves the loading dialog
     * showing. The dialog opened here is closed either in the hybrid or notice branch, in a catch,
     * or by the callback that receives the server reply.
     */
    final void openMenu(int num) {
        showLoadingDialog();
        Session session = Session.getInstance();
        app.univ.AppConfig catalog = session.getUnivCatalog();
        UnivInfo userProfile = session.getUserProfile();
        UnivRecord activeUniv = catalog.findUniv(userProfile.getUnivCode());
        String regionCode = userProfile.getRegion();
        // The per-region flag string has one character per menu: position ii stands for menu ii+1.
        // For example "NNYNN" with num 3 finds 'Y' at index 2, so menu 3 opens in
        // MainHybridActivity with search_idx "3".
        String hybridFlag = app.AppConfig.configStore.getText("mainHybrid" + regionCode);
        // A null, empty or all-'N' flag string skips the loop, and every menu then takes its
        // native branch.
        if (hybridFlag != null && !"".equals(hybridFlag) && !"NNNNN".equals(hybridFlag)) {
            char[] hybridFlags = hybridFlag.toCharArray();
            if (hybridFlags != null && hybridFlags.length > 0) {
                for (int ii = 0; ii < hybridFlags.length; ii++) {
                    if (hybridFlags[ii] == 'Y') {
                        if (ii + 1 == num) {
                            // 해당 메뉴만 하이브리드로 동작
                            Intent intent = new Intent(MainActivity.this, MainHybridActivity.class);
                            String search_index = num + "";
                            intent.putExtra("search_idx", search_index);
                            intent.addFlags(
                                    Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            startActivity(intent);
                            dismissLoadingDialog();
                            return;
                        }
                    }
                }
            }
        }

        // The notice screen needs no server check, so it opens at once and the loading dialog is
        // closed here.
        if (num == 1) {
            Intent i = new Intent(this, NoticeActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(i);
            dismissLoadingDialog();
        } else if (num == 2) {
            // Menus 2 to 5 each send a check to their own path with a different attribute. The
            // reply goes to a callback built with this activity and the menu number, so a retry
            // can reopen the same menu. If building the URL or sending the request throws, only
            // the loading dialog is closed.
            try {
                String urlStr = UrlBuilder.buildUrl(activeUniv, "/core?attribute=sugangCheck");
                new MessageXmlParser().fetchAsync(urlStr, new CoreCheckCallback(this, num));
            } catch (Exception e) {
                e.printStackTrace();
                dismissLoadingDialog();
            }
        } else if (num == 3) {
            try {
                String urlStr = UrlBuilder.buildUrl(activeUniv, "/basket?attribute=sugangCheck");
                new MessageXmlParser().fetchAsync(urlStr, new BasketCheckCallback(this, num));
            } catch (Exception e) {
                e.printStackTrace();
                dismissLoadingDialog();
            }
        } else if (num == 4) {
            try {
                String urlStr = UrlBuilder.buildUrl(activeUniv, "/sugang?attribute=sugangCheck");
                new MessageXmlParser().fetchAsync(urlStr, new SugangResponseHandler(this, num));
            } catch (Exception e) {
                e.printStackTrace();
                dismissLoadingDialog();
            }
        } else if (num == 5) {
            try {
                String urlStr = UrlBuilder.buildUrl(activeUniv, "/core?attribute=spareCheck");
                new MessageXmlParser().fetchAsync(urlStr, new SpareResponseHandler(this, num));
            } catch (Exception e) {
                e.printStackTrace();
                dismissLoadingDialog();
            }
        }
    }

    /**
     * Asks the server for the current database version of the user's university, using the
     * profile's app version as the request path. On id 200 the database file is downloaded when
     * needed. On id 509 the user is sent back to login. Other ids are ignored.
     */
    final void syncDatabase() {
        Session session = Session.getInstance();
        app.univ.AppConfig catalog = session.getUnivCatalog();
        UnivInfo userProfile = session.getUserProfile();
        final UnivRecord univRecord = catalog.findUniv(userProfile.getUnivCode());

        try {
            String urlStr = UrlBuilder.buildUrl(
                    univRecord,
                    session.getUserProfile().getAppVersion()
            );
            new MessageXmlParser().fetchAsync(urlStr, new BaseXmlParser.ResultCallback() {
                @Override
                public void onResult(Record record) {
                    // With no reply, a reconnect dialog is shown. A positive answer calls
                    // syncDatabase again, and that can repeat as often as the user retries.
                    if (record == null) {
                        final MessageDialog dialog = MessageDialog.createNotify(
                                MainActivity.this,
                                AppConfig.messageStore.getText("alert_msg_07")
                        );
                        dialog.setPositiveButton(AppConfig.messageStore.getText("text_reconnect"));
                        dialog.setNegativeButton(AppConfig.messageStore.getText("text_cancel"));
                        dialog.setResultListener(new MessageDialog.ResultListener() {
                            @Override
                            public void onResult(MessageDialog.ButtonType buttonType) {
                                if (MessageDialog.ButtonType.POSITIVE == buttonType) {
                                    syncDatabase();
                                }
                            }
                        });
                        dialog.show();
                        return;
                    }

                    if (record.getId() == 200) {
                        // The university code and date recorded after the last successful
                        // download. When no entry exists, both are empty and therefore differ from
                        // any real value.
                        SharedPreferences prefs = getSharedPreferences("SaveSqliteInfo", 0);
                        String dbUniv = "";
                        String dbDate = "";
                        if (prefs != null) {
                            dbUniv = prefs.getString("dbuniv", "");
                            dbDate = prefs.getString("dbdate", "");
                        }

                        String userKey = Session.getInstance().getUserProfile().getUnivCode();
                        Session localSession = Session.getInstance();
                        app.univ.AppConfig localCatalog = localSession.getUnivCatalog();
                        UnivRecord localUniv = localCatalog.findUniv(userKey);

                        String files = getFilesDir().getAbsolutePath();

                        String dbPath = getFilesDir().getAbsolutePath() + "/sqlite.db";
                        File dbFile = new File(dbPath);

                        String schlKey = Session.getInstance().getUserProfile().getUserKey();
                        if (schlKey == null || "".equals(schlKey)) {
                            schlKey = null;
                        }

                        // The profile's visible flag forces a download even when the stored values
                        // match. It is reset after a download succeeds.
                        boolean downloadDummy = Session.getInstance().getUserProfile().isVisible();
                        String updatePath = localSession.getUserProfile().getUpdateUrl();

                        // A download happens when the university changed, the server date differs
                        // from the stored one, sqlite.db is missing in the files directory, or the
                        // flag is set. For example, stored dbdate "A" with a reply content of "B"
                        // triggers a download.
                        if (!userKey.equals(dbUniv) || !record.getContent().equals(dbDate) || !dbFile.exists() || downloadDummy) {
                            FileDownloader fileDownloader = new FileDownloader(appContext);
                            try {
                                fileDownloader.download(UrlBuilder.buildUrl(localUniv, updatePath), files);
                                // The preferences are updated only after download returns without
                                // an exception. A failed download leaves the old values, so the
                                // next sync tries again.
                                if (prefs != null) {
                                    SharedPreferences.Editor editor = prefs.edit();
                                    editor.putString("dbuniv", userKey);
                                    editor.putString("dbdate", record.getContent());
                                    editor.commit();
                                }
                                Session.getInstance().getUserProfile().setVisible(false);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else if (record.getId() == 509) {
                        // On 509 the profile is marked disabled before the move to login, and this
                        // activity is finished so it cannot be reached with Back.
                        MessageDialog dialog = MessageDialog.createNotify(MainActivity.this, record.getContent());
                        dialog.show();
                        dialog.setResultListener(new MessageDialog.ResultListener() {
                            @Override
                            public void onResult(MessageDialog.ButtonType buttonType) {
                                if (MessageDialog.ButtonType.POSITIVE == buttonType) {
                                    Session.getInstance().getUserProfile().setEnabled(false);
                                    Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                                    intent.addFlags(
                                            Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                                    Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    startActivity(intent);
                                    finish();
                                }
                            }
                        });
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Session session = Session.getInstance();
        app.univ.AppConfig catalog = session.getUnivCatalog();
        UnivInfo userProfile = session.getUserProfile();
        UnivRecord univRecord = catalog.findUniv(userProfile.getUnivCode());
        userRole = session.getUserProfile().getAdmissionUrl();

        // permitAll removes every StrictMode restriction for the calling thread. This covers the
        // blocking calls below, such as the logo load, that run on the UI thread.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        setMainLayout(ResourceIds.layoutMain);

        SharedPreferences prefs = getSharedPreferences("SaveUserInfo", 0);
        if (prefs != null) {
            // Configured timeouts are multiplied by 60 and kept in the same unit as the idle
            // seconds the watcher computes. For example, a max_timeout of "30" gives 1800.
            long maxTimeout = Long.parseLong(app.AppConfig.configStore.getText("max_timeout")) * 60L;
            long defaultTimeout = Long.parseLong(app.AppConfig.configStore.getText("default_timeout")) * 60L;
            // The branches resolve the timeout. A stored 0 (never set) uses the default and writes
            // the maximum back. A stored value above the maximum is clamped to it. Otherwise the
            // stored value is used. Long.parseLong throws if either config text is not a number.
            if (prefs.getLong("timeOut", 0L) == 0) {
                app.AppConfig.sessionTimeout = defaultTimeout;
                SharedPreferences.Editor editor = prefs.edit();
                editor.putLong("timeOut", maxTimeout);
                editor.commit();
            } else if (prefs.getLong("timeOut", 0L) > maxTimeout) {
                app.AppConfig.sessionTimeout = maxTimeout;
                SharedPreferences.Editor editor = prefs.edit();
                editor.putLong("timeOut", maxTimeout);
                editor.commit();
            } else {
                app.AppConfig.sessionTimeout = prefs.getLong("timeOut", app.AppConfig.sessionTimeout);
            }
        }

        instance = this;
        appContext = getApplicationContext();
        header = (HeaderView) findViewById(AttrIds.attrHeader);
        try {
            // An empty logo name shows the localized university name as the title. Otherwise the
            // logo is loaded from the API URL, and the name is used when the load returns null or
            // throws.
            if ("".equals(univRecord.getLogo())) {
                // English names are used only when the language is exactly "en". Every other
                // language gets the local name.
                String headerText = (app.AppConfig.language.equals("en")
                        ? univRecord.getUnivNameEn()
                        : univRecord.getUnivName());
                header.setTitle(headerText, false, true);
            } else {
                header.setVisibleParts(true, false, true);
                ImageView iconView = header.getHeaderIcon();
                Bitmap logoBitmap = UrlBitmapLoader.loadFromUrl(univRecord.buildApiUrl() + "/" + univRecord.getLogo());
                if (logoBitmap == null) {
                    String headerText = (app.AppConfig.language.equals("en")
                            ? univRecord.getUnivNameEn()
                            : univRecord.getUnivName());
                    header.setTitle(headerText, false, true);
                } else {
                    iconView.setImageBitmap(logoBitmap);
                    iconView.setMaxHeight(258);
                    iconView.setMaxWidth(60);
                }
            }
        } catch (Exception e) {
            String headerText = (app.AppConfig.language.equals("en")
                    ? univRecord.getUnivNameEn()
                    : univRecord.getUnivName());
            header.setTitle(headerText, false, true);
            e.printStackTrace();
        }

        TextView info = (TextView) findViewById(AttrIds.attrInfo);
        String phoneNum;
        // Without a phone number, the banner falls back to the university code and subdomain
        // separated by a space.
        if (session.getUserProfile().getPhone() == null) {
            phoneNum = session.getUserProfile().getUnivCode() + " " + session.getUserProfile().getSubdomain();
        } else {
            phoneNum = session.getUserProfile().getPhone();
        }

        info.setText(session.getUserProfile().getTel());
        String mainInfoLabel = app.AppConfig.configStore.getText("mainInfo");
        // The banner colour is part 4 of the mainInfo config text split on "@". Color.parseColor
        // throws IllegalArgumentException if that part is not a colour.
        String bgColor = UiUtils.getSplitPart(mainInfoLabel, 4, "@");

        String mainUserLabel = app.AppConfig.configStore.getText("mainInfo_sub");
        String userNameValue = session.getUserProfile().getTel();
        SpannableStringBuilder mainSpan = null;
        SpannableStringBuilder subSpan = null;
        // Each styled part is built on its own, so a failure in one only leaves that span null and
        // the other is still shown.
        try {
            mainSpan = UiUtils.buildStyledText(mainInfoLabel, phoneNum);
        } catch (Exception e) {
            app.AppConfig.logger.debug("hee", e.getMessage());
        }
        try {
            subSpan = UiUtils.buildStyledText(mainUserLabel, userNameValue);
        } catch (Exception e) {
            app.AppConfig.logger.debug("hee", e.getMessage());
        }
        info.setText(TextUtils.concat(mainSpan, " \n", subSpan));
        info.setBackgroundColor(Color.parseColor(bgColor));

        menuAdapter = new ListItemAdapter();
        menuList = (ListView) findViewById(AttrIds.attrMenuList);
        menuList.setAdapter(menuAdapter);
        String bgcolor_main = app.AppConfig.configStore.getText("bgcolor_main");

        menuList.setDivider(new ColorDrawable(Color.parseColor(bgcolor_main)));
        menuList.setDividerHeight(4);
        // Menu items are added before the click listener and before layout, so
        // onWindowFocusChanged sees the complete list.
        addMenuItems(session.getUserProfile().getMenuSeq());

        menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                ListItem listItem = (ListItem) adapterView.getItemAtPosition(position);
                String title = listItem.getLabel();
                listItem.prepare();
                listItem.reset();
                // The menu number comes from the last character of the item's label, parsed by
                // UiUtils.parseIntSafe. A label ending in "4" opens menu 4.
                String selectedTitle = title.substring(title.length() - 1, title.length());
                int menuIndex = UiUtils.parseIntSafe(selectedTitle);

                // The debounce comes after prepare and reset, so those still run on an ignored
                // click. lastClickTime changes only when a click is accepted.
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                openMenu(menuIndex);
            }
        });

        // The first database check starts as soon as the screen is created, before any menu is
        // chosen.
        syncDatabase();
        // The Handler is created on the UI thread in onCreate, so the logoutTask posted from the
        // timer thread runs on that thread.
        final Handler handler = new Handler();

        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.TIMMER");
        filter.addDataScheme("session");

        // A broadcast without an "atime" extra stores 0, which makes the idle time exceed any
        // timeout at the next check.
        timeoutReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                lastActivityTime = intent.getLongExtra("atime", 0);
            }
        };

        sessionReceiver = timeoutReceiver;

        // From API 33 on, the receiver must declare its export state. RECEIVER_NOT_EXPORTED limits
        // it to broadcasts from this app.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(sessionReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(sessionReceiver, filter);
        }
        lastActivityTime = System.currentTimeMillis();
        // 세션 타임아웃 감시 스레드
        timerThread = new Thread() {
            @Override
            public void run() {
                try {
                    // Each second the idle time in whole seconds is compared with sessionTimeout.
                    // For example, with a timeout of 1800, logout is posted once 1800 s have
                    // passed since lastActivityTime. interrupt sets the thread's flag, so the next
                    // sleep throws InterruptedException and the empty catch ends run.
                    while (true) {
                        Thread.sleep(1000);
                        long now = System.currentTimeMillis();
                        if (((now - lastActivityTime) / 1000) >= app.AppConfig.sessionTimeout) {
                            handler.post(((BaseActivity) currentActivity).logoutTask);
                            timerThread.interrupt();
                            timerThread = null;
                        } else if (currentActivity instanceof LoginActivity) {
                            timerThread.interrupt();
                            timerThread = null;
                        }
                    }
                } catch (InterruptedException e) {
                }
            }
        };
        timerThread.start();

    }

    /**
     * The config sequence for the given key lists menus as digit characters, and every 'X' is
     * removed first. For example "01X23" becomes "0123" and adds notice, search, basket and sugang
     * in that order. Characters other than '0' to '4' add nothing.
     */
    private void addMenuItems(String org) {
        String tStr = app.AppConfig.configStore.getText("mainSeq" + org).replaceAll("X", "");
        char[] menuTypes = tStr.toCharArray();

        for (int i = 0; i < menuTypes.length; i++) {
            if (menuTypes[i] == '0') {
                menuAdapter.addItem("main_img01", app.AppConfig.configStore.getText("mainNotice"), app.AppConfig.configStore.getText("mainNotice_sub"));
            } else if (menuTypes[i] == '1') {
                menuAdapter.addItem("main_img02", app.AppConfig.configStore.getText("mainSearch"), app.AppConfig.configStore.getText("mainSearch_sub"));
            } else if (menuTypes[i] == '2') {
                menuAdapter.addItem("main_img03", app.AppConfig.configStore.getText("mainBasket"), app.AppConfig.configStore.getText("mainBasket_sub"));
            } else if (menuTypes[i] == '3') {
                menuAdapter.addItem("main_img04", app.AppConfig.configStore.getText("mainSugang"), app.AppConfig.configStore.getText("mainSugang_sub"));
            } else if (menuTypes[i] == '4') {
                menuAdapter.addItem("main_img05", app.AppConfig.configStore.getText("mainSpare"), app.AppConfig.configStore.getText("mainSpare_sub"));
            }
        }
    }

    @Override
    protected void onDestroy() {
        Log.e("onDestroy", "onDestroy");
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered. That exception is swallowed here so destruction continues.
        if (timeoutReceiver != null) {
            try {
                unregisterReceiver(timeoutReceiver);
            } catch (IllegalArgumentException e) {
            }
        }
        // Interrupting the watcher makes its sleep throw and ends the loop. The field is cleared
        // even if the thread had already stopped.
        if (timerThread != null && timerThread.isAlive())
            timerThread.interrupt();
        timerThread = null;
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Runs only on the first focus change, when views have real sizes. The usable height is
        // screen height minus the status bar (the visible frame's top) minus 54 dp, split into
        // childCount + 1 equal parts. The info banner gets one part and the list gets the rest.
        if (!this.layoutDone) {
            LayoutInflater inflater = getLayoutInflater();
            View layout = inflater.inflate(ResourceIds.layoutMain, null);
            TextView info = (TextView) findViewById(AttrIds.attrInfo);
            TextView notice = (TextView) findViewById(AttrIds.attrNotice);
            ListView listView = (ListView) findViewById(AttrIds.attrMenuList);
            DisplayMetrics dm = getApplicationContext().getResources().getDisplayMetrics();

            int headerHeight = header.getHeight();
            int listViewChildCount = menuList.getChildCount();

            Rect rect = new Rect();
            Window window = getWindow();
            window.getDecorView().getWindowVisibleDisplayFrame(rect);

            int statusBarHeight = rect.top;
            int useHeight = dm.heightPixels;
            useHeight -= statusBarHeight;
            useHeight -= UiUtils.dpToPx(54);
            // Example: 1920 px high, a 72 px status bar, 54 dp = 162 px at 3x and 4 list children
            // give 1686 / 5 = 337. The banner gets 337 px and the list 1348 px.
            int divHeight = useHeight / (listViewChildCount + 1);
            LinearLayout.LayoutParams infoParam = (LinearLayout.LayoutParams) info.getLayoutParams();
            infoParam.height = divHeight;
            info.setLayoutParams(infoParam);
            int listHeight = divHeight * listViewChildCount;
            UiUtils.setListViewHeight(menuList, listHeight);
            layoutDone = true;
        }
    }
}
