/*
 * Shows a web page for a single lecture in a WebView and reacts to calls that page makes through a
 * JavaScript bridge named swit. onCreate reads the lectCd, bunban and extra intent extras,
 * configures the WebView, registers the bridge and loads a URL built from those extras plus the
 * user's try count. The bridge turns the numeric code sent by the page into an action: going to
 * login, starting SugangMacro, closing this screen, or showing the page's message. onDestroy
 * clears and destroys the WebView.
 */
package kr.co.rennovel.common.activity.basket;

import app.AppConfig;
import app.BaseActivity;
import app.LayoutIds;
import app.Session;
import app.UrlBuilder;
import app.AttrIds;
import callback.ActivityCallback;
import app.univ.AppConfig.UnivRecord;
import app.util.UiUtils;
import ui.dialog.MessageDialog;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import kr.co.rennovel.common.activity.main.LoginActivity;
import kr.co.rennovel.common.activity.sugang.SugangMacro;
import kr.co.rennovel.common.view.HeaderView;

public class BasketActivityReSugangWeb extends BaseActivity implements ActivityCallback {
	
	/**
	 * Set to this in onCreate so that the bridge's Runnable can build an Intent.
	 */
	private Context activityContext;
	private HeaderView header;
	private WebView webView;
	
	/**
	 * These three fields are copied from the intent extras in onCreate and are used only to build
	 * the page URL.
	 */
	private String lectureCode;
	private String classDivision;
	private String extraParam; 

	@Override
	public void onLeave() {

	}
	
	@Override
	protected void initScreen() {
        // Uses a local lookup rather than the header field, which onCreate fills in later.
        HeaderView header = (HeaderView)findViewById(AttrIds.header);
        header.setTitle(AppConfig.messageStore.getString("title_basket"), true, false);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        setContentView(LayoutIds.basketReSugangWeb);
        super.onCreate(savedInstanceState);
        activityContext = this;

		// The intent must carry extras, because getExtras() returns null otherwise and these calls
		// would throw before the try block is reached.
		lectureCode = this.getIntent().getExtras().getString("lectCd");
		classDivision = this.getIntent().getExtras().getString("bunban");
		extraParam = this.getIntent().getExtras().getString("extra");

		header = (HeaderView)findViewById(AttrIds.header);
		
		webView = (WebView)findViewById(AttrIds.reSugangWebView);
		webView.getSettings().setJavaScriptEnabled(true);

        webView.getSettings().setLoadWithOverviewMode(true);            //메타 태그의 초기 설정(viewport)대로 개별 웹페이지의 자동 줌 정책/화면 표시 스케일  (Load a web page with a viewport that is wider than the available view screen.)
        webView.getSettings().setUseWideViewPort(true);                 // 페이지 내의 콘텐츠가 화면보다 넓을 경우 자동으로 뷰포트의 사이즈를 키움 (To use viewport use setUseWideViewPort)
        webView.getSettings().setBuiltInZoomControls(true);             // 확대 축소 지원 설정 (멀티터치)
        webView.getSettings().setSupportZoom(true);                     // 확대 축소 지원 설정 채크
        webView.getSettings().setDisplayZoomControls(false);            // 화면의 줌 컨트롤 버튼은 표시하지 않음
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);

        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
 
        // Page scripts reach the bridge as swit.onSwitCall(code, message).
        webView.addJavascriptInterface(new SwitJsBridge(), "swit");

		webView.setWebChromeClient(new AppWebChromeClient());
		webView.setWebViewClient(new AppWebViewClient(this));

		// If building the URL throws, the exception is only printed and no page is loaded.
		try {
            UnivRecord univ = Session.getInstance().getUnivCatalog().findUniv(Session.getInstance().getUserProfile().getUnivCode());

			String tryCnt = Session.getInstance().getUserProfile().getTryCount();
			// Only the lecture code goes through encodeUrlParam; the other values are appended as
			// they are. bunban is added only when it is non-null, while extra and tryCnt are
			// always added, so a null extra becomes the text "null".
			String url = UrlBuilder.buildUrl(univ,"/basket?attribute=jsp_reSugang");
			url += "&lectCd=" + encodeUrlParam(lectureCode);
			if (classDivision != null) {
				url += "&bunban=" + classDivision;
			}

			url += "&extra=" + extraParam;
			url += "&tryCnt=" + tryCnt;

			AppConfig.logger.debug(getClass().getName(), "MappingURL + Parameter : " + url);

			webView.loadUrl(url);

		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 기존 웹뷰 클리어
	 */
	private void clearWebView() {
		// The null check lets onDestroy run even if the WebView was never found. After destroy()
		// the WebView must not be used again.
		if(webView != null) {
			webView.clearHistory();
			webView.clearCache(true);
			webView.clearView();
			webView.destroy();
		}

	}
 
	@Override
	protected void onDestroy() {
		// The WebView is released before the base class finishes destroying the activity.
		clearWebView();
		
		super.onDestroy();
	}
    /**
     * 신 재수강 웹 페이지에서 호출하는 자바스크립트 인터페이스
     */
    private class SwitJsBridge {
        @SuppressWarnings("unchecked")
        @JavascriptInterface
        public void onSwitCall(final String errCode, final String errMsg) {
            // Bridge methods are invoked on the WebView's JavaScript thread, not the main thread, so
            // the body runs on the main thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The page's code string is turned into an int and compared with three fixed
                    // codes; any other value just shows errMsg.
                    int errorCode = UiUtils.parseIntSafe(errCode);

                        if(errorCode == 999){
                            // Only the POSITIVE button starts LoginActivity with
                            // CLEAR_TOP|SINGLE_TOP and finishes this screen; other buttons take no
                            // action here.
                            MessageDialog.ResultListener finishOnbuttonClickListener = new MessageDialog.ResultListener() {
                                @Override
                                public void onResult(MessageDialog.ButtonType buttonType) {
                                    if (MessageDialog.ButtonType.POSITIVE == buttonType) {
                                        Intent loginIntent = new Intent(BasketActivityReSugangWeb.this, LoginActivity.class);// LoginActivity 실행
                                        loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                        startActivity(loginIntent);
                                        finish();
                                    }
                                }
                            };

                            // The listener is attached to the dialog returned by show().
                            MessageDialog.createNotify(BasketActivityReSugangWeb.this, errMsg).show().setResultListener(finishOnbuttonClickListener);
                        }
                        else if(errorCode == 118){
                            // SugangMacro is started with request code 1.
                            Intent sugangMacro = new Intent(activityContext,SugangMacro.class);
                            startActivityForResult(sugangMacro, 1);
                        }
                        else if(errorCode == 200){
                            // Code 200 closes this screen.
                            BasketActivityReSugangWeb.this.finish();
                        }
                        else{
                            MessageDialog.createNotify(BasketActivityReSugangWeb.this, errMsg).show();
                        }
                }
            });
        }
    }

}
