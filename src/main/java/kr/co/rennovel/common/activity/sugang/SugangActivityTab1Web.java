/*
 * Shows the server's course-basket page in a WebView and handles calls the page makes back into
 * the app. The page calls onSwitCall through the "swit" bridge. The bridge moves to the UI thread
 * and, by result code, offers a return to login, starts SugangMacro for a result, or shows the
 * message. When SugangMacro returns resultCode 1, the WebView runs the page's save or cancel
 * JavaScript callback, depending on whether the result parses to 200. The WebView is built in
 * onCreate and torn down in onDestroy.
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
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import callback.ActivityCallback;

import kr.co.rennovel.common.activity.main.LoginActivity;
import kr.co.rennovel.common.view.HeaderView;

import app.util.UiUtils;

import ui.dialog.MessageDialog;

public class SugangActivityTab1Web extends BaseActivity implements ActivityCallback {

    private HeaderView header;
    private WebView webView;
    private Context context;


    /**
     * History and cache are cleared before destroy, since a destroyed WebView can no longer be
     * used; the null check covers a WebView that was never assigned.
     */
    private void clearWebView() {
        if (this.webView != null) {
            this.webView.clearHistory();
            this.webView.clearCache(true);
            this.webView.clearView();
            this.webView.destroy();
        }
    }

    @Override
    protected void initScreen() {
        final HeaderView header = (HeaderView) findViewById(AttrIds.header);
        header.setTitle(AppConfig.messageStore.getString("title_sugang"), true, false);
    }

    @Override
    public void onLeave() {
    }

    @Override
    protected void onActivityResult(int requestCode, final int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only resultCode 1 is handled; any other code, such as a plain back-out of SugangMacro,
        // leaves the page as it is.
        if (resultCode == 1) {
            String result = data.getStringExtra("result");

            // Only a result that parses to 200 runs the page's save callback; anything else runs
            // the cancel callback.
            if (UiUtils.parseIntSafe(result) == 200) {
                // Posting queues the JavaScript call on the WebView's own thread instead of
                // running it inside the result callback.
                this.webView.post(new Runnable() {
                    @Override
                    public void run() {
                        SugangActivityTab1Web.this.webView.loadUrl("javascript:callBackSaveFunction()");
                    }
                });

            } else {
                this.webView.post(new Runnable() {
                    @Override
                    public void run() {
                        SugangActivityTab1Web.this.webView.loadUrl("javascript:callBackCancelFunction()");
                    }
                });
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(LayoutIds.activity_sugang_web);
        super.onCreate(savedInstanceState);

        this.context = this;

        header = (HeaderView) findViewById(AttrIds.header);

        // 수강바구니
        String sugangGbn = AppConfig.configStore.getString("TIMETABLE_SUGANG").substring(0, 1);

        // The first character of TIMETABLE_SUGANG sets this tab's mode, and the header timetable
        // button appears only for B or S; e.g. "BS" shows it here with mode B.
        if("B".equals(sugangGbn) || "S".equals(sugangGbn)){
            header.getHeaderTimetable().setVisibility(View.VISIBLE);
            header.setSugangGbn(sugangGbn);
        }

        this.webView = (WebView) findViewById(ResourceIds.web_view);

        // JavaScript must be on for both the bridge added below and the javascript: callbacks run
        // from onActivityResult.
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.getSettings().setLoadWithOverviewMode(true);
        this.webView.getSettings().setUseWideViewPort(true);
        this.webView.getSettings().setBuiltInZoomControls(true);
        this.webView.getSettings().setSupportZoom(true);
        this.webView.getSettings().setDisplayZoomControls(false);
        this.webView.setHorizontalScrollBarEnabled(false);
        this.webView.setVerticalScrollBarEnabled(false);
        this.webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        // Exposes SwitBridge to the page as the global object swit, so scripts call
        // swit.onSwitCall(result, message).
        this.webView.addJavascriptInterface(new SwitBridge(), "swit");

        // A throwaway WebView, destroyed at once, gives the stock user agent. The university code
        // is appended after a space, e.g. "<stock UA> <univCode>", so the server can see it.
        WebView uaView = new WebView(this.context);
        String defaultUA = uaView.getSettings().getUserAgentString();
        uaView.destroy();
        this.webView.getSettings().setUserAgentString(defaultUA + " " + Session.getInstance().getUserProfile().getUnivCode());

        this.webView.setWebChromeClient(new AppWebChromeClient());
        this.webView.setWebViewClient(new AppWebViewClient(this));

        // If the server lookup or URL building throws, the error is only printed and no page is
        // loaded.
        try {
            UnivRecord serverInfo = Session.getInstance().getUnivCatalog().findUniv(Session.getInstance().getUserProfile().getUnivCode());

            String url = UrlBuilder.buildUrl(serverInfo, "/sugang?attribute=jsp_basketList");

            this.webView.loadUrl(url);

        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * JavascriptInterface methods are called on a WebView background thread, which is why
     * onSwitCall moves to the UI thread before showing dialogs or starting activities.
     */
    private class SwitBridge {
        @JavascriptInterface
        public void onSwitCall(final String result, final String message) {
            SugangActivityTab1Web.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    int code = UiUtils.parseIntSafe(result);

                    if (code == 999) {         // 세션 만료
                        MessageDialog.createNotify(SugangActivityTab1Web.this, message).show().setResultListener(new MessageDialog.ResultListener() {
                            @Override
                            public void onResult(MessageDialog.ButtonType button) {
                                if (MessageDialog.ButtonType.POSITIVE == button) {
                                    Intent redirectIntent = new Intent(SugangActivityTab1Web.this, LoginActivity.class);
                                    // CLEAR_TOP with SINGLE_TOP reuses a login screen already in
                                    // the stack and closes the activities above it; this screen
                                    // then finishes itself.
                                    redirectIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    startActivity(redirectIntent);

                                    SugangActivityTab1Web.this.finish();
                                }
                            }
                        });
                    }else if(code == 118){
                        // The request code 1 is not checked on return, because onActivityResult
                        // looks only at resultCode.
                        Intent intent = new Intent(context, SugangMacro.class);
                        startActivityForResult(intent, 1);
                    }else{
                        // Any other code just shows the page's message, with no follow-up action.
                        MessageDialog.createNotify(SugangActivityTab1Web.this, message).show();
                    }
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed before the base class's onDestroy runs.
        clearWebView();
        super.onDestroy();
    }
}
