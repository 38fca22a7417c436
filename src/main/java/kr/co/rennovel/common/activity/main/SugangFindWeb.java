/*
 * Hosts a WebView page for a course search and lets the page report back through a JavaScript
 * bridge. onCreate reads univ and filler from the launching intent, builds the URL from the
 * catalog's getCacheKey value and loads it. The page then calls onSwitCall on the bridge, which
 * shows its message and, after the positive button, returns to login for code 999 or closes the
 * screen for 200. onDestroy tears the WebView down.
 */
package kr.co.rennovel.common.activity.main;

import app.AppConfig;
import app.AttrIds;
import app.BaseActivity;
import app.ResourceIds;
import app.Session;
import app.util.UiUtils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import kr.co.rennovel.common.view.HeaderView;

import ui.dialog.MessageDialog;

public class SugangFindWeb extends BaseActivity {

    private Context context;
    private HeaderView header;
    private WebView webView;
    /**
     * Falls back to the literal name when the configured hybridCallBrowser value is an empty
     * string.
     */
    private String callBrowser = "".equals(AppConfig.configStore.getText("hybridCallBrowser")) ? "swit_call_browser" : AppConfig.configStore.getText("hybridCallBrowser");
    private String univ;
    private String filler;
    private String title;
    private String baseUrl;

    /**
     * Clears history and cache before destroy; the null check covers teardown before onCreate
     * assigned the view.
     */
    private void clearWebView() {
        if(webView != null) {
            webView.clearHistory();
            webView.clearCache(true);
            webView.clearView();
            webView.destroy();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(ResourceIds.layoutSugangFindWeb);
        super.onCreate(savedInstanceState);
        // title setting
        context = this;
        // 초기화
        univ = getIntent().getExtras().getString("univ");
        // getExtras() must not be null; a missing univ or filler extra is null and becomes the
        // text null in the URL.
        filler = getIntent().getExtras().getString("filler");
        app.univ.AppConfig univConfig = Session.getInstance().getUnivCatalog();
        // The header title comes from the catalog's getDataVersion value and the page address from
        // getCacheKey; initScreen reads title later.
        title = univConfig.getDataVersion();
        baseUrl = univConfig.getCacheKey();

        header = (HeaderView) findViewById(AttrIds.headerView);

        webView = (WebView) findViewById(AttrIds.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        // js 이벤트 인터페이스 정의.
        webView.addJavascriptInterface(new JsBridge(), "swit");
        // WebChromeClient 등록
        webView.setWebChromeClient(new AppWebChromeClient());
        // WebViewClient 등록
        webView.setWebViewClient(new AppWebViewClient(this));

        // Parameters are appended with & directly, so they join any query already in baseUrl; for
        // univ A and filler B the tail is &univ=A&filler=B&device=android.
        String postParam = baseUrl + "&univ=" + univ +"&filler=" + filler + "&device=android";

        try {
            webView.loadUrl(postParam);
        } catch(Exception e) {
            AppConfig.logger.debug("dev", "lectCd = " + e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        this.clearWebView();
        super.onDestroy();
    }

    @Override
    protected void initScreen() {
        ((HeaderView) findViewById(AttrIds.headerView)).setTitle(title, true, false);
    }

    // Hybrid 용 javascript interface
    private class JsBridge {
        /**
         * Page scripts reach this as swit.onSwitCall(code, msg) on a WebView thread, so the work
         * is posted to the UI thread before any dialog is shown.
         */
        @JavascriptInterface
        public void onSwitCall(final String code, final String msg) {
            SugangFindWeb.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // parseIntSafe turns the code text into an int; only 999 and 200 have an
                    // action after the positive button, and other values just show msg.
                    final int codeInt = UiUtils.parseIntSafe(code);
                    if (code != null) {
                        MessageDialog dlg = MessageDialog.createNotify(SugangFindWeb.this, msg);
                        dlg.show().setResultListener(new MessageDialog.ResultListener() {
                            @Override
                            public void onResult(MessageDialog.ButtonType type) {
                                if (MessageDialog.ButtonType.POSITIVE == type) {
                                    if (codeInt == 999 ) {
                                        Intent intent = new Intent(SugangFindWeb.this, LoginActivity.class);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                        startActivity(intent);
                                        finish();
                                    } else if(codeInt == 200) {
                                        finish();
                                    }
                                }
                            }
                        });
                    } else {
                        MessageDialog.createNotify(SugangFindWeb.this, msg).show();
                    }
                }
            });
        }
    }
}
