/*
 * Shows one lecture's detail page in a WebView, building the page URL from the signed-in user's
 * university and the CODE, PROF and HAKGWA intent extras. Subclasses can point it at another menu
 * by changing the protected title, timetable, path, sugangGbn and index fields. The page calls
 * back through a JavaScript bridge named "swit", whose calls run on the UI thread and show a
 * message, send the user to login, or start SugangMacro for a result. That result becomes a call
 * of the page's save or cancel JavaScript function, and the WebView is cleared and destroyed when
 * the activity is destroyed.
 */
package kr.co.rennovel.common.activity.sugang;

import app.AppConfig;
import app.AttrIds;
import app.BaseActivity;
import app.ResourceIds;
import app.Session;
import app.UrlBuilder;

import android.annotation.SuppressLint;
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

/**
 * 수강신청 과목정보 화면
 */
public class SugangActivityTab3DetailWeb extends BaseActivity implements ActivityCallback {

	private Context context;
    private WebView webView;
    private HeaderView header;
    
    private String code;
    private String prof;
    private String hakgwa;

    /**
     * The menu this page belongs to. BasketActivityTab1DetailWeb sets the Basket menu's values.
     */
    protected String titleKey = "title_sugang", timetableKey = "TIMETABLE_SUGANG";
    /**
     * The field, not the local of the same name declared in onCreate, is what goes into the URL's
     * sugangGbn parameter.
     */
    protected String detailPath = "/sugang?attribute=jsp_lectureDetail", sugangGbn = "S";
    /**
     * Zero-based character position read from the timetableKey config string; the default 2 picks
     * the third character.
     */
    protected int timetableIndex = 2;

    
    @SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
    	setContentView(ResourceIds.sugangDetailWeb);
		super.onCreate(savedInstanceState);
		context = this;
		
		// intent 로 넘겨진 value 값들
        code = this.getIntent().getExtras().getString("CODE");
        prof = this.getIntent().getExtras().getString("PROF");
        hakgwa = this.getIntent().getExtras().getString("HAKGWA");
        
        // The department list sends only HAKGWA and the professor list only PROF, so the missing
        // one is blanked here; otherwise string concatenation would put the text "null" into the
        // URL.
        if(prof == null) prof = "";
        if(hakgwa == null) hakgwa = "";
        
        // 헤더
        header = (HeaderView)this.findViewById(AttrIds.header);
        // Takes a single character, e.g. a config value whose third character is "S" gives "S"
        // with index 2; a string shorter than timetableIndex + 1 throws. The header timetable is
        // shown only for "B" or "S".
        String sugangGbn = AppConfig.configStore.getString(timetableKey).substring(timetableIndex, timetableIndex + 1);
		if("B".equals(sugangGbn) || "S".equals(sugangGbn)) {
			header.getHeaderTimetable().setVisibility(View.VISIBLE);
			header.setSugangGbn(sugangGbn);
		}
        
        // 웹뷰 설정
        webView = (WebView)findViewById(AttrIds.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        
        // 하드웨어 가속 레이어 사용
        webView.setLayerType(WebView.LAYER_TYPE_HARDWARE, null);
        
        // Page scripts reach JavascriptBridge as the global object swit; only its
        // @JavascriptInterface method is callable from JavaScript.
        webView.addJavascriptInterface(new JavascriptBridge(), "swit");
        // Webview 사용자 에이전트
        WebView uaView = new WebView(context);
        // A throwaway WebView supplies the default user agent, to which the university code is
        // appended after one space; it is destroyed once the string is read.
        String userAgent = uaView.getSettings().getUserAgentString() + " " + Session.getInstance().getUserProfile().getUnivCode();
        uaView.destroy();
        webView.getSettings().setUserAgentString(userAgent);
        webView.setWebChromeClient(new AppWebChromeClient());
        webView.setWebViewClient(new AppWebViewClient(this));
                
        try { 
        	// Any exception while building the URL is only printed, leaving the WebView with
        	// nothing loaded.
        	String url = UrlBuilder.buildUrl(Session.getInstance().getUnivCatalog().findUniv(Session.getInstance().getUserProfile().getUnivCode()), detailPath);
            // Only lectCd is passed through encodeUrlParam; profCd and hakgwa are appended as given.
            // Example with empty extras: ...&lectCd=X&sugangGbn=S&profCd=&hakgwa=.
            url += "&lectCd=" + encodeUrlParam(this.code); // 과목코드
            url += "&sugangGbn=" + this.sugangGbn;
            url += "&profCd=" + this.prof; // 교원코드
            url += "&hakgwa=" + this.hakgwa; // 학과코드
            AppConfig.logger.debug(SugangActivityTab3DetailWeb.class.getName(), "MappingURL + Parameter : " + url);
            webView.loadUrl(url);
        } catch (Exception e){
        	e.printStackTrace();
        }
		

	}

    @Override
    protected void onDestroy() {
    	// Runs before super.onDestroy so the WebView is torn down while the activity is still
    	// alive.
    	clearWebView();
        super.onDestroy();
    }
    
    /**
     * 수강 담기 실패/성공 여부에 따라서, 자바스크립트 콜백 호출된다.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, Intent data) {
    	 super.onActivityResult(requestCode, resultCode, data);
    	 
    	 // Result code 1 comes from SugangMacro, started with request code 1 by the bridge; the
    	 // request code itself is not checked, and data must be non-null here.
    	 if (resultCode == 1) {
			int result = UiUtils.parseIntSafe(data.getStringExtra("result"));
			// Only 200 triggers the save callback; any other parsed value calls the cancel
			// callback.
			if (result == 200) {
				// Posting queues the JavaScript call on the WebView's message queue instead of
				// loading it inside the result callback.
				webView.post(new Runnable() {
					@Override
					public void run() {
						webView.loadUrl("javascript:callBackSaveFunction()");
					}
				});
				
			} else {
				webView.post(new Runnable() {
					@Override
					public void run() {
						webView.loadUrl("javascript:callBackCancelFunction()");
					}
				});
				
			}
		}
   	 
    }


    @Override
	public void onLeave() {}
    
    /**
     * 웹뷰 정리
     */
	private void clearWebView(){
		// Guards the case where the WebView field was never assigned.
		if(webView == null) return;
		
		webView.clearHistory();
		webView.clearCache(true);
		webView.clearView();
		webView.destroy();
	}
    
    /**
     * 헤더 제목을 설정한다.
     */
    @Override
    protected void initScreen() {
    	// 헤더를 세팅한다. 
    	HeaderView h = (HeaderView)findViewById(AttrIds.header);
    	// Using titleKey lets a subclass show its own menu's title in the same header.
    	h.setTitle(AppConfig.messageStore.getString(titleKey), true, false);
    }
    
	/**
     * javascript 실행용
     */
    private class JavascriptBridge {
    	
		@JavascriptInterface
		public void onSwitCall(final String type, final String content){
			SugangActivityTab3DetailWeb.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Called on the WebView's JavaScript thread, run here on the UI thread. Type 999
					// leads to login, 118 opens SugangMacro, and anything else only shows content.
					int typeNum = UiUtils.parseIntSafe(type);
					if (typeNum == 999) {
						MessageDialog.createNotify(SugangActivityTab3DetailWeb.this, content).show().setResultListener(new MessageDialog.ResultListener() {
							@Override
							public void onResult(MessageDialog.ButtonType buttonType) {
								if (MessageDialog.ButtonType.POSITIVE == buttonType) {
									Intent intent = new Intent(SugangActivityTab3DetailWeb.this, LoginActivity.class);
									// The two flags are distinct bits, so + gives the same value
									// as |; CLEAR_TOP removes screens above an existing
									// LoginActivity.
									intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP + Intent.FLAG_ACTIVITY_SINGLE_TOP);
									startActivity(intent);
									finish();
								}
							}
						});
					} else if (typeNum== 118) {
						Intent intent = new Intent(SugangActivityTab3DetailWeb.this.context, SugangMacro.class);
						// The outcome returns to onActivityResult, which reacts only to result
						// code 1.
						startActivityForResult(intent, 1); 
					} else {
						MessageDialog.createNotify(SugangActivityTab3DetailWeb.this, content).show();
					}
			
				}
			});
		}
    };
    
}
