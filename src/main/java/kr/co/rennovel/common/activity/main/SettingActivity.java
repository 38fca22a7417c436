/*
 * Settings screen with four tappable rows (version check, logout, reset, language reset) and a
 * seek bar that sets the session timeout in minutes. Each row's tag is its index, and one shared
 * click listener switches on that index to show a confirm dialog whose positive button does the
 * work. Logout calls the server only when the logout config is Y; reset and language reset clear
 * stored preferences and then return to LoginActivity with the back stack cleared. The seek bar
 * writes AppConfig.sessionTimeout in seconds and saves it when a drag ends.
 */
package kr.co.rennovel.common.activity.main;

import app.AppConfig;
import app.AttrIds;
import app.BaseActivity;
import app.ResourceIds;
import app.Session;
import app.UrlBuilder;
import app.imageloader.ViewDrawableBinder;
import app.parser.BaseXmlParser;
import app.parser.MessageXmlParser;
import app.univ.AppConfig.UnivRecord;
import app.univ.Record;
import app.util.UiUtils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TableRow;
import android.widget.TextView;

import device.AppInfo;

import store.ImageStore;

import java.io.File;

import kr.co.rennovel.common.view.HeaderView;

import ui.dialog.MessageDialog;

public class SettingActivity extends BaseActivity {

    /**
     * Set to this in onCreate and used as the context for icon binding.
     */
    private Context context;
    private HeaderView header;

    private SeekBar timeBar;
    /**
     * Indexed 0 version, 1 logout, 2 reset, 3 language; each index is also that row's tag and the
     * click listener's case value.
     */
    private TableRow[] menuRows = new TableRow[4];

    protected View.OnClickListener menuClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // Only views given an Integer tag in onCreate may use this listener.
            int id = (Integer) v.getTag();
            MessageDialog dlg;
            switch (id) {
                case 0:
                    AppInfo appVersionInfo = new AppInfo(getApplicationContext());
                    Session session = Session.getInstance();

                    String currVersion = appVersionInfo.getVersionName();
                    String newVersion = session.getUnivCatalog().getReleaseVersion();

                    // Any difference from the catalog's release version offers the update, not
                    // only a newer one; e.g. current 1.2.0 against release 1.1.9 still shows the
                    // update dialog.
                    if (!currVersion.equals(newVersion)) {
                        // Captured as final so the dialog callback can open it later.
                        final String releaseUrl = session.getUnivCatalog().getReleaseUrl();
                        // 업데이트 대화상자를 생성한다
                        String msg = AppConfig.messageStore.getFormattedText("alert_msg_19_an", newVersion);
                        MessageDialog dlg2 = MessageDialog.createNotify(SettingActivity.this, msg);
                        dlg2.setPositiveButton(AppConfig.messageStore.getText("text_update"));
                        dlg2.setResultListener(new MessageDialog.ResultListener() {
                            @Override
                            public void onResult(MessageDialog.ButtonType type) {
                                if (MessageDialog.ButtonType.POSITIVE == type) {
                                    Uri uri = Uri.parse(releaseUrl);
                                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                    // ACTION_VIEW hands the release URL to whatever app handles
                                    // that URI.
                                    startActivity(intent);
                                }
                            }
                        });
                        dlg2.show();

                    } else {
                        // 최신버전입니다 대화상자를 생성한다
                        String msg = AppConfig.messageStore.getFormattedText("alert_msg_20_an", currVersion);
                        // When the versions match, a plain notice shows the current version.
                        MessageDialog.createNotify(SettingActivity.this, msg).show();
                    }
                    break;

                case 1:
                    // Logout needs confirmation; only the positive button calls logout().
                    dlg = MessageDialog.createNotify(SettingActivity.this, AppConfig.messageStore.getText("alert_msg_16"));
                    dlg.setPositiveButton(AppConfig.messageStore.getText("text_ok"));
                    dlg.setNegativeButton(AppConfig.messageStore.getText("text_cancel"));
                    dlg.setResultListener(new MessageDialog.ResultListener() {
                        @Override
                        public void onResult(MessageDialog.ButtonType type) {
                            if (MessageDialog.ButtonType.POSITIVE == type) {
                                logout();
                            }
                        }
                    });
                    dlg.show();
                    break;

                case 2:
                    // Reset asks for confirmation with alert_msg_17 before anything is cleared.
                    dlg = MessageDialog.createNotify(SettingActivity.this, AppConfig.messageStore.getText("alert_msg_17"));
                    dlg.setPositiveButton(AppConfig.messageStore.getText("text_ok"));
                    dlg.setNegativeButton(AppConfig.messageStore.getText("text_cancel"));
                    dlg.setResultListener(new MessageDialog.ResultListener() {
                        @Override
                        public void onResult(MessageDialog.ButtonType type) {
                            if (MessageDialog.ButtonType.POSITIVE == type) {
                                // Image loading is pointed at the bundled ASSET source, matching
                                // the deletion of the downloaded resource folder below.
                                AppConfig.imageStore.sourceType = ImageStore.SourceType.ASSET;
                                // login 정보 삭제
                                SharedPreferences prefs = getSharedPreferences("SaveUserInfo", 0);
                                if (prefs != null) {
                                    SharedPreferences.Editor editor = prefs.edit();
                                    // The saved university, id and password are blanked and both
                                    // save flags cleared, so the login screen starts empty.
                                    editor.putString("univ", "");
                                    editor.putString("id", "");
                                    editor.putString("pwd", "");
                                    editor.putBoolean("saveId", false);
                                    editor.putBoolean("savePwd", false);
                                    // Putting null removes the key, so the saved language and
                                    // timeout no longer exist after commit.
                                    editor.putString("choiceLanguage", null);
                                    editor.putString("timeOut", null);
                                    editor.commit();
                                }
                                // sqlite 정보 삭제
                                prefs = getSharedPreferences("SaveSqliteInfo", 0);
                                // The database markers dbuniv and dbdate are cleared together with
                                // the sqlite.db file deleted next.
                                if (prefs != null) {
                                    SharedPreferences.Editor editor = prefs.edit();
                                    editor.putString("dbuniv", "");
                                    editor.putString("dbdate", "");
                                    editor.commit();
                                }
                                // sqlite db 파일 삭제..
                                String path = getFilesDir().getAbsolutePath() + "/sqlite.db";
                                // sqlite.db sits directly under the app's internal files directory
                                // and is deleted only if present.
                                File file = new File(path);
                                if (file.exists()) {
                                    file.delete();
                                }
                                // Resource 정보 삭제
                                prefs = getSharedPreferences("SaveResourceInfo", 0);
                                if (prefs != null) {
                                    SharedPreferences.Editor editor = prefs.edit();
                                    editor.putString("resuniv", null);
                                    editor.putString("resdate", null);
                                    editor.commit();
                                }
                                // resource 파일들 삭제...
                                path = getFilesDir().getAbsolutePath() + "/resource/";
                                // The whole resource directory is removed recursively, since
                                // File.delete alone fails on a non-empty directory.
                                file = new File(path);
                                if (file.exists()) {
                                    UiUtils.deleteRecursive(file);
                                }
                                // login 화면으로 이동
                                Session.getInstance().getUserProfile().setLoggedIn(false);
                                // Reset does not call the server logout; it only clears the local
                                // logged-in flag before returning to login.
                                Intent intent = new Intent(SettingActivity.this, LoginActivity.class);
                                // CLEAR_TOP with SINGLE_TOP drops the activities above an existing
                                // LoginActivity, and finish() closes this screen as well.
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                startActivity(intent);
                                finish();
                            }
                        }
                    });
                    dlg.show();
                    break;

                case 3:
                    // Language reset removes only choiceLanguage; the other saved login fields
                    // stay.
                    dlg = MessageDialog.createNotify(SettingActivity.this, AppConfig.messageStore.getText("alert_msg_27"));
                    dlg.setPositiveButton(AppConfig.messageStore.getText("text_ok"));
                    dlg.setNegativeButton(AppConfig.messageStore.getText("text_cancel"));
                    dlg.setResultListener(new MessageDialog.ResultListener() {
                        @Override
                        public void onResult(MessageDialog.ButtonType type) {
                            if (MessageDialog.ButtonType.POSITIVE == type) {
                                // 언어 설정 정보 삭제
                                SharedPreferences prefs = getSharedPreferences("SaveUserInfo", 0);
                                if (prefs != null) {
                                    SharedPreferences.Editor editor = prefs.edit();
                                    // Null removes the key, so the next login screen has no saved
                                    // language choice.
                                    editor.putString("choiceLanguage", null);
                                    editor.commit();
                                }
                                // login 화면으로 이동
                                Session.getInstance().getUserProfile().setLoggedIn(false);
                                Intent intent = new Intent(SettingActivity.this, LoginActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                startActivity(intent);
                                finish();
                            }
                        }
                    });
                    dlg.show();
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds.layoutSetting);
        // title setting
        context = this;
        header = (HeaderView) findViewById(AttrIds.headerView);
        // group menu set
        Session session = Session.getInstance();
        // The record for the logged-in user's university decides whether the language row appears.
        UnivRecord univInfo = session.getUnivCatalog().findUniv(session.getUserProfile().getUnivCode());
        menuRows[0] = (TableRow) findViewById(AttrIds.rowVersion);
        menuRows[1] = (TableRow) findViewById(AttrIds.rowLogout);
        menuRows[2] = (TableRow) findViewById(AttrIds.rowReset);
        menuRows[3] = (TableRow) findViewById(AttrIds.rowLanguage);
        //language
        if (univInfo.getEngYn().equals("N")) {
            // When the university has no English option (EngYn is N), the language row and its
            // divider are hidden; the row still gets its tag and listener below.
            View languageLine = findViewById(AttrIds.lineLanguage);
            menuRows[3].setVisibility(View.GONE);
            languageLine.setVisibility(View.GONE);
        }
        // Tags are set only after all rows are found, so the shared listener can switch on the
        // index.
        for (int i = 0; i < menuRows.length; i++) {
            menuRows[i].setTag(i);
            menuRows[i].setOnClickListener(menuClickListener);
        }
        // set icon image
        ImageView img = (ImageView) findViewById(AttrIds.imgReset);
        // Each icon is bound by drawable name through ViewDrawableBinder.
        ViewDrawableBinder.create(context, img, "icon_reset");
        img = (ImageView) findViewById(AttrIds.imgVersion);
        ViewDrawableBinder.create(context, img, "icon_ver");
        img = (ImageView) findViewById(AttrIds.imgLock);
        ViewDrawableBinder.create(context, img, "icon_lock");
        img = (ImageView) findViewById(AttrIds.imgTime);
        ViewDrawableBinder.create(context, img, "icon_time");
        img = (ImageView) findViewById(AttrIds.imgLanguage);
        ViewDrawableBinder.create(context, img, "icon_language");
        // 로그인 유지 시간 최대값(분)
        int maxTimeout = UiUtils.parseIntSafe( AppConfig.configStore.getText("max_timeout"));
        // The maximum comes from the max_timeout config text converted by parseIntSafe, and it is
        // in minutes.
        timeBar = (SeekBar) findViewById(AttrIds.seekTime);
        timeBar.setMax(maxTimeout);
        // sessionTimeout is in seconds and is shown in whole minutes; e.g. 1800 gives progress 30.
        // The listener is attached after this call, so this first setProgress does not run it, and
        // initScreen sets the label text.
        timeBar.setProgress( (int)(AppConfig.sessionTimeout / 60));
        timeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Saves only when a drag ends, as a long in seconds under timeOut, the same key the
            // reset action removes.
            @Override
            public void onStopTrackingTouch(SeekBar seekbar) {
                SharedPreferences prefs = getSharedPreferences("SaveUserInfo", 0);
                if (prefs != null){
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putLong("timeOut", AppConfig.sessionTimeout);
                    editor.commit();
                }
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekbar) {}
            @Override
            public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
                // Zero is not allowed: the bar is pushed back to 1, which calls this method again
                // with 1 and stores 60 seconds.
                if(progress == 0) {
                    seekbar.setProgress(1);
                } else {
                    // Minutes to seconds; e.g. progress 15 stores 900, and the label shows 15
                    // followed by the text_min word.
                    AppConfig.sessionTimeout = progress * 60;
                    TextView lblTime = (TextView) findViewById(AttrIds.lblTime);
                    lblTime.setText((AppConfig.sessionTimeout / 60) + AppConfig.messageStore.getText("text_min"));
                }
            }
        });
    }

    /**
     * Fills every label from messageStore text; the time label uses the same minutes formula as
     * the seek bar.
     */
    @Override
    protected void initScreen() {
        // title setting
        ((HeaderView) findViewById(AttrIds.headerView)).setTitle(AppConfig.messageStore.getText("title_setting"), true, false);
        // menu text 정보
        TextView lblSysMgr = (TextView) findViewById(AttrIds.lblSystemMgr);
        TextView lblSessionMgr = (TextView) findViewById(AttrIds.lblSessionMgr);
        lblSysMgr.setText(AppConfig.messageStore.getText("title_system_mgr"));
        lblSessionMgr.setText(AppConfig.messageStore.getText("title_session_mgr"));
        // group menu 정보
        TextView lblVersion = (TextView) findViewById(AttrIds.lblVersion);
        TextView lblLogOut = (TextView) findViewById(AttrIds.lblLogout);
        TextView lblReset = (TextView) findViewById(AttrIds.lblReset);
        TextView lblLanguage = (TextView) findViewById(AttrIds.lblLanguage);

        // The version row shows the installed version name in parentheses after the set_version
        // text.
        lblVersion.setText(AppConfig.messageStore.getText("set_version") + "(" + new AppInfo(getApplicationContext()).getVersionName() + ")");
        lblLogOut.setText(AppConfig.messageStore.getText("set_logout"));
        lblReset.setText(AppConfig.messageStore.getText("set_reset"));
        lblLanguage.setText(AppConfig.messageStore.getText("set_lang"));
        // 로그인 유지 시간
        TextView lblTitle = (TextView) findViewById(AttrIds.lblTimeTitle);
        TextView lblTime = (TextView) findViewById(AttrIds.lblTime);
        lblTitle.setText(AppConfig.messageStore.getText("set_time"));
        lblTime.setText((AppConfig.sessionTimeout / 60) + AppConfig.messageStore.getText("text_min"));
    }

    /**
     * Logs out through the server only when the logout config value is exactly Y; otherwise it
     * clears the logged-in flag and returns to LoginActivity. The reply arrives in a callback:
     * null offers a reconnect that calls logout() again, 999 shows the server text and goes to
     * login on the positive button, 200 goes to login after an optional message, and any other id
     * only shows its text.
     */
    private void logout() {
        if ("Y".equals( AppConfig.configStore.getText("logout"))) {
            // The loading dialog is closed either at the start of the callback or in the catch
            // block.
            showLoadingDialog();
            UnivRecord univInfo = Session.getInstance().getUnivCatalog().findUniv(Session.getInstance().getUserProfile().getUnivCode());
            try {
                // UrlBuilder adds the logout path to the university record's base address.
                String url = UrlBuilder.buildUrl(univInfo, "/login?attribute=logout");
                new MessageXmlParser().fetchAsync(url, new BaseXmlParser.ResultCallback() {
                    @Override
                    public void onResult(Record result) {
                        dismissLoadingDialog();
                        // 결과 없음
                        if (result == null) {
                            MessageDialog dlg = MessageDialog.createNotify(SettingActivity.this, AppConfig.messageStore.getText("alert_msg_07"));
                            dlg.setPositiveButton(AppConfig.messageStore.getText("text_reconnect"));
                            dlg.setNegativeButton(AppConfig.messageStore.getText("text_cancel"));
                            dlg.setResultListener(new MessageDialog.ResultListener() {
                                @Override
                                public void onResult(MessageDialog.ButtonType type) {
                                    if (MessageDialog.ButtonType.POSITIVE == type) {
                                        // Retrying re-enters logout(), so the config check and the
                                        // loading dialog run again.
                                        logout();
                                    }
                                }
                            });
                            dlg.show();
                            return;
                        }
                        // 999 and 200 are the handled ids; these checks run after the null test,
                        // so getId is never called on null.
                        if (result.getId() == 999) {
                            MessageDialog dlg = MessageDialog.createNotify(SettingActivity.this, result.getContent());
                            // The listener is attached to the dialog returned by show().
                            dlg.show().setResultListener(new MessageDialog.ResultListener() {
                                @Override
                                public void onResult(MessageDialog.ButtonType type) {
                                    if (MessageDialog.ButtonType.POSITIVE == type) {
                                        Intent intent = new Intent(SettingActivity.this, LoginActivity.class);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                        startActivity(intent);
                                        finish();
                                    }
                                }
                            });
                            return;
                        }
                        // 정상적인 로그아웃
                        else if (result.getId() == 200) {
                            AppConfig.logger.debug(this.getClass().getName(), "[logOut] sucess");
                            // Non-empty content is shown first and login follows its positive
                            // button; null or empty content goes to login at once.
                            if(result.getContent() != null && !"".equals(result.getContent())) {
                                MessageDialog dlg = MessageDialog.createNotify(SettingActivity.this, result.getContent());
                                dlg.show().setResultListener(new MessageDialog.ResultListener() {
                                    @Override
                                    public void onResult(MessageDialog.ButtonType type) {
                                        if (MessageDialog.ButtonType.POSITIVE == type) {
                                            // login 화면으로 이동
                                            Session.getInstance().getUserProfile().setLoggedIn(false);
                                            Intent intent = new Intent(SettingActivity.this, LoginActivity.class);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                            startActivity(intent);
                                            finish();
                                        }
                                    }
                                });
                            } else {
                                // login 화면으로 이동
                                Session.getInstance().getUserProfile().setLoggedIn(false);
                                Intent intent = new Intent(SettingActivity.this, LoginActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                startActivity(intent);
                                finish();
                            }
                        }
                        else {
                            // Any other id leaves the user on this screen with the server text.
                            MessageDialog.createNotify(SettingActivity.this, result.getContent()).show();
                        }
                    }
                });
            }
            catch (Exception e) {
                // A failure while building the URL or starting the request closes the loading
                // dialog, and no message is shown.
                dismissLoadingDialog();
                e.printStackTrace();
            }
        } else {
            // With server logout off, only the local flag is cleared.
            Session.getInstance().getUserProfile().setLoggedIn(false);
            Intent intent = new Intent(this, LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            finish();
        }
    }
}
