/*
 * Native quick-registration screen: the button validates input, runs the QuaviFen check, then
 * sends the save URL, and SugangResponseCallback reacts to the server's record. Several fields are
 * package-visible because that callback and its listeners read and write them. The callback clears
 * the inputs on success, stores extra parameters taken from certain replies, and puts a reply's
 * content into pendingTicket before opening SugangMacro. A 200 result from SugangMacro copies
 * pendingTicket to ticket and resends, and the callback clears ticket on every reply.
 */
package kr.co.rennovel.common.activity.sugang;

import app.AppConfig;
import app.BaseActivity;
import app.LayoutIds;
import app.AttrIds;
import app.ResourceIds;
import app.Session;
import app.UrlBuilder;
import app.univ.AppConfig.UnivRecord;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import app.parser.MessageXmlParser;

import java.io.File;
import java.util.HashMap;

import callback.ActivityCallback;

import kr.co.rennovel.common.view.HeaderView;

import app.util.UiUtils;

import quavifen.QuaviFenCallback;
import quavifen.QuaviFenClient;

import ui.dialog.MessageDialog;

/**
 * Quick registration screen. The user enters a course code and, when sections are shown, a
 * section. A save request is sent after the QuaviFen check, and SugangResponseCallback handles
 * the reply.
 */
public class SugangActivityTab2 extends BaseActivity implements ActivityCallback {

    private HeaderView header;

    Context context;
    private TextView titleView, subtitleView;
    EditText lectCdInput, bunbanInput;
    private Button quickButton;
    private QuaviFenClient quaviFen;
    /**
     * URL fragment appended verbatim to a resent save and passed to the re-registration page; set
     * from replies with ids 300 and 301.
     */
    String extra;
    /**
     * Sent as &ticket= on the next save when not null; the response callback resets it after each
     * reply, so it is used for a single request.
     */
    String ticket;

    /**
     * 분반 표시 여부.
     * Y : 표시 / N : 숨김
     */
    private String bunbanYN = AppConfig.configStore.getString("bunbanYN");

    Session session = Session.getInstance();
    UnivRecord serverInfo = session.getUnivCatalog().findUniv(session.getUserProfile().getUnivCode());

    /**
     * Holds the content of the last reply that opened SugangMacro, until a 200 result copies it to
     * ticket.
     */
    String pendingTicket;

    /**
     * An empty course code shows alert_msg_10, and when sections are shown an empty section shows
     * alert_msg_11. Otherwise, when sections are hidden, the section is passed as null so it is
     * left out of the URL.
     */
    protected View.OnClickListener quickSugangListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            Editable codeValue = lectCdInput.getText();
            Editable bunbanValue = bunbanInput.getText();

            final String lectCd = codeValue.toString().trim();
            final String bunban = bunbanValue.toString().trim();

            if (lectCd.length() < 1) {
                MessageDialog.createNotify(context, AppConfig.messageStore.getString("alert_msg_10")).show();
            } else if (bunbanYN.equalsIgnoreCase("Y") && bunban.length() < 1) {
                MessageDialog.createNotify(context, AppConfig.messageStore.getString("alert_msg_11")).show();
            } else {
                String targetBunban;

                if(!bunbanYN.equalsIgnoreCase("Y")) {
                    targetBunban = null;
                }else{
                    targetBunban = bunban;
                }

                checkQuaviFenAndSave(lectCd, targetBunban);
            }
        }
    };

    @Override
    protected void initScreen() {
        final HeaderView header = (HeaderView) findViewById(AttrIds.header);
        header.setTitle(AppConfig.messageStore.getString("title_sugang"), true, false);

        TextView title = (TextView) findViewById(ResourceIds.header_title);
        TextView subtitle = (TextView) findViewById(ResourceIds.header_subtitle);

        title.setText(AppConfig.messageStore.getString("app_text01"));
        subtitle.setText(AppConfig.messageStore.getString("app_text02"));
    }

    /**
     * On resultCode 1 with 200, the pending ticket is used and the save is resent with whatever
     * the inputs hold now, the section only when sections are shown. Any other result drops the
     * ticket.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The inputs are read again here, so edits made before SugangMacro returned go into the
        // resent request.
        String lectCd = (lectCdInput.getText()).toString().trim();
        String bunban = (bunbanInput.getText()).toString().trim();

        if (resultCode == 1) {
            String result = data.getStringExtra("result");

            if (UiUtils.parseIntSafe(result) == 200) {
                ticket = pendingTicket;

                checkQuaviFenAndSave(lectCd, bunbanYN.equalsIgnoreCase("Y") ? bunban : null);
            } else {
                ticket = null;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while the QuaviFen client is not idle, so the screen stays up during a
        // queue wait.
        if(!quaviFen.isIdle()) return;

        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(LayoutIds.activity_sugang_quick);
        super.onCreate(savedInstanceState);

        header = (HeaderView) findViewById(AttrIds.header);

        // The second character of TIMETABLE_SUGANG sets this tab's mode; e.g. "BS" shows the
        // header timetable here with mode S.
        String sugangGbn = AppConfig.configStore.getString("TIMETABLE_SUGANG").substring(1, 2);

        if("B".equals(sugangGbn) || "S".equals(sugangGbn)){
            header.getHeaderTimetable().setVisibility(View.VISIBLE);
            header.setSugangGbn(sugangGbn);
        }

        this.context = this;
        // Created here because onBackPressed and checkQuaviFenAndSave both call it.
        this.quaviFen = new QuaviFenClient(this);

        String path = getFilesDir().getAbsolutePath() + "/sqlite.db";

        // If the local sqlite.db file is missing, an alert is shown and any button finishes the
        // activity; the setup below still runs in the meantime.
        if (!(new File(path)).exists()) {
            MessageDialog.createNotify(this, AppConfig.messageStore.getString("alert_msg_03")).show().setResultListener(new MessageDialog.ResultListener() {
                @Override
                public void onResult(MessageDialog.ButtonType button) {
                    SugangActivityTab2.this.finish();
                }
            });
        }

        this.titleView = (TextView) findViewById(ResourceIds.header_title);
        this.subtitleView = (TextView) findViewById(ResourceIds.header_subtitle);

        this.lectCdInput = (EditText) findViewById(ResourceIds.code_value);
        this.bunbanInput = (EditText) findViewById(ResourceIds.bunban_value);

        this.quickButton = (Button) findViewById(ResourceIds.quick_button);
        this.quickButton.setOnClickListener(this.quickSugangListener);

        UiUtils.styleButton(this.quickButton, AppConfig.configStore.getString("btn_quick_sugang"));

        Session appContext = Session.getInstance();
        UnivRecord serverInfo = appContext.getUnivCatalog().findUniv(appContext.getUserProfile().getUnivCode());

        // With sections hidden, the subtitle and section field are removed from the layout,
        // matching the null section the click handler sends.
        if (!this.bunbanYN.equalsIgnoreCase("Y")) {
            this.subtitleView.setVisibility(View.GONE);
            this.bunbanInput.setVisibility(View.GONE);
        }
    }

    /**
     * Passes the URL-encoded course code, the raw section and the extra from the last reply. If
     * encoding throws, the error is logged and the page still opens, with none of the three
     * values.
     */
    protected void openReSugangPage(String lectCd, String bunban) {
        Intent intent = new Intent(this.context, SugangActivityReSugangWeb.class);

        try {
            intent.putExtra("lectCd", encodeUrlParam(lectCd));
            intent.putExtra("bunban", bunban);
            intent.putExtra("extra", this.extra);
        } catch (Exception e) {
            AppConfig.logger.debug("hee", getClass().toString() + " : " + e.getMessage());
        }

        startActivity(intent);
    }

    /**
     * Appends, in order, the encoded course code, the section if not null, extra verbatim and the
     * ticket if set; e.g. course ABC, section 01 and ticket T end the URL with
     * &lectCd=ABC&bunban=01&ticket=T. Because extra is appended raw, it must carry its own
     * separators. The response callback dismisses the loading dialog, and this method dismisses it
     * only when building the URL throws.
     */
    final void sendSugangRequest(String lectCd, String bunban, String extra) {
        showLoadingDialog();

        onLeave();

        UnivRecord serverInfo = Session.getInstance().getUnivCatalog().findUniv(Session.getInstance().getUserProfile().getUnivCode());

        try {
            String url = UrlBuilder.buildUrl(serverInfo, "/sugang?attribute=sugangSave");

            url += "&lectCd=" + encodeUrlParam(lectCd);

            if (bunban != null) {
                url += "&bunban=" + bunban;
            }

            if (extra != null) {
                url += extra;
            }

            if (this.ticket != null) {
                url += "&ticket=" + this.ticket;
            }

            new MessageXmlParser().fetchAsync(url, new SugangResponseCallback(this, lectCd, bunban));

        } catch (final Exception e) {
            dismissLoadingDialog();

            e.printStackTrace();
        }
    }

    @Override
    public void onLeave() {
        // Each input is hidden through its own window token, so the keyboard is dismissed
        // whichever field has focus.
        InputMethodManager imm = (InputMethodManager) this.context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(lectCdInput.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(bunbanInput.getWindowToken(), 0);
    }

    /**
     * Before each save, the QuaviFen ids are taken from comma lists, using the entry at the SAVE
     * mode's index.
     */
    public void checkQuaviFenAndSave(final String lectCd, final String bunban) {
        if (QuaviFenClient.enabled) {
            // SAVE's code is the position read from each comma list for the session id, action id
            // and flag, and from the nfPageSugang string.
            int index = AppConfig.ListMode.SAVE.getCode();

            QuaviFenClient.sessionId = UiUtils.getSplitPart(AppConfig.configStore.getString("nfSidSugang"), index, ",");
            QuaviFenClient.actionId = UiUtils.getSplitPart(AppConfig.configStore.getString("nfAidSugang"), index, ",");
            QuaviFenClient.flag = UiUtils.getSplitPart(AppConfig.configStore.getString("nfBidSugang"), index, ",");
            QuaviFenClient.extraParam = Session.getInstance().getUserProfile().getUnivCode();

            String enabled = AppConfig.configStore.getString("nfPageSugang");

            // Only an 'N' at the mode's position turns the check off; a null or too-short string
            // leaves it on, e.g. "YN" with index 1 turns it off.
            if (enabled == null || enabled.length() <= index || enabled.charAt(index) != 'N') {
                this.quaviFen.setActive(true);
            } else {
                this.quaviFen.setActive(false);
            }
        }

        // Success and failure both go on to the save with no extra; only onStatus stops
        // registration, showing the blocking alert.
        this.quaviFen.start(new QuaviFenCallback() {

            @Override
            public void onSuccess(HashMap parameter, boolean useDefaultKey) {
                sendSugangRequest(lectCd, bunban, null);
            }

            @Override
            public void onStatus(String status) {
                MessageDialog.create(context, AppConfig.messageStore.getString("alert_title_quavifen_block"), AppConfig.messageStore.getString("alert_msg_quavifen_block")).show();
            }

            @Override
            public void onFailure(String error) {
                sendSugangRequest(lectCd, bunban, null);
            }
        });
    }
}
