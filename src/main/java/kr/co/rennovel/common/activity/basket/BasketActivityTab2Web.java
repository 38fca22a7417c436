/*
 * Shows the server's quick-input basket page in a WebView and reacts to calls the page makes back
 * into the app. onCreate may reveal the header timetable, configures the WebView, registers
 * JsBridge under the name swit, and loads the jsp_fastInput URL built for the user's university.
 * JsBridge.onSwitCall moves to the UI thread and shows the page's message. When the code is 999
 * and the positive button is pressed, it sends the user to LoginActivity. onDestroy clears and
 * destroys the WebView.
 */
package kr.co.rennovel.common.activity.basket;

import app.AppConfig;
import app.AttrIds;
import app.BaseActivity;
import app.ResourceIds;
import app.Session;
import app.UrlBuilder;
import app.univ.AppConfig.UnivRecord;
import app.util.UiUtils;
import callback.ActivityCallback;
import ui.dialog.MessageDialog;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import kr.co.rennovel.common.activity.main.LoginActivity;
import kr.co.rennovel.common.view.HeaderView;

public class BasketActivityTab2Web extends BaseActivity implements ActivityCallback
{
    private Context context;
    private HeaderView headerView;

    private WebView webView;

    /**
     * 화면 초기화 처리
     */
    @Override
    protected void initScreen()
    {
        HeaderView headerView = (HeaderView)findViewById(AttrIds.header);
        headerView.setTitle(AppConfig.messageStore.getString("title_basket"), true, false);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        setContentView(ResourceIds.basketTab2Web);
        super.onCreate(savedInstanceState);

        this.context = this;
        this.headerView = (HeaderView)findViewById(AttrIds.header);

        // The second character of TIMETABLE_BASKET decides the header: for "XB" it is "B", so the
        // timetable is shown and told its mode.
        String tmSugangGb = AppConfig.configStore.getString("TIMETABLE_BASKET").substring(1,2);

        // 시간표 구분이 B 또는 S 인 경우 헤더 시간표 표시
        if ( "B".equals(tmSugangGb) || "S".equals(tmSugangGb) )
        {
            headerView.getHeaderTimetable().setVisibility(View.VISIBLE);
            headerView.setSugangGbn(tmSugangGb);
        }

        webView = (WebView)findViewById(AttrIds.webView);
        // JavaScript must be on for the page to call the swit bridge.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        // Page scripts see JsBridge as a global object named swit; only its @JavascriptInterface
        // methods can be called from the page.
        webView.addJavascriptInterface(new JsBridge(), "swit" );
        webView.setWebChromeClient(new AppWebChromeClient());
        webView.setWebViewClient(new AppWebViewClient(this));

        // If the session lookup or URL building throws, the exception is printed and the WebView
        // stays empty.
        try
        {
            Session session = Session.getInstance();
            UnivRecord univRecord = session.getUnivCatalog().findUniv(session.getUserProfile().getUnivCode());
            String requestUrl = UrlBuilder.buildUrl( univRecord, "/basket?attribute=jsp_fastInput" );

            webView.loadUrl(requestUrl);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private class JsBridge
    {
        @JavascriptInterface
        public void onSwitCall(final String code, final String message)
        {
            // WebView invokes bridge methods on a background thread, so dialogs and activity calls
            // are posted to the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    int errorCode = UiUtils.parseIntSafe(code);

                    // Code 999 gets the same treatment LoginRedirectListener gives the native
                    // flow; any other code just shows the message.
                    if ( errorCode == 999 )
                    {
                        MessageDialog dialog = MessageDialog.createNotify(BasketActivityTab2Web.this, message);
                        dialog.show().setResultListener( new MessageDialog.ResultListener(){
                            @Override
                            public void onResult(MessageDialog.ButtonType button) {
                                if(MessageDialog.ButtonType.POSITIVE == button) {
                                    Intent intent = new Intent(BasketActivityTab2Web.this, LoginActivity.class);
                                    // CLEAR_TOP with SINGLE_TOP reuses an existing LoginActivity
                                    // in the task and removes the activities above it.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    startActivity(intent);
                                    finish();
                                }
                            }
                        });

                        return;
                    }
                    else
                    {
                        MessageDialog dialog = MessageDialog.createNotify(BasketActivityTab2Web.this, message);
                        dialog.show();
                    }
                }
            });
        }
    }

    /**
     * 액티비티가 소멸될 때 호출
     */
    @Override
    protected void onDestroy()
    {
        // The WebView is torn down before the base class runs its own destruction.
        clearWebView();

        super.onDestroy();
    }

    /**
     * 웹뷰를 정리
     */
    private void clearWebView()
    {
        if ( webView != null )
        {
            webView.clearHistory();
            webView.clearCache(true);
            webView.clearView();
            // destroy comes last, and the WebView must not be used after it.
            webView.destroy();
        }
    }

    @Override
    public void onLeave()
    {
    }

}
