/*
 * Shows a server page for the signed-in user's university inside a WebView, under a header titled
 * from the message store. onCreate sets up the WebView, registers a "swit" JavaScript bridge,
 * builds the page URL from the session's user profile and university catalog, and loads it.
 * onDestroy tears the WebView down. The page reports results through the bridge: code 999 shows
 * the message and offers a return to login, and any other code only shows the message.
 */
package kr.co.rennovel.common.activity.core;

import app.AppConfig;
import app.AttrIds;
import app.BaseActivity;
import app.ResourceIds;
import app.Session;
import app.UrlBuilder;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import callback.ActivityCallback;

import kr.co.rennovel.common.activity.main.LoginActivity;
import kr.co.rennovel.common.view.HeaderView;

import app.univ.UnivInfo;
import app.univ.AppConfig.UnivRecord;

import app.util.UiUtils;

import ui.dialog.MessageDialog;

public class CoreActivityTab4Web extends BaseActivity implements ActivityCallback {

	private HeaderView header;
	private WebView webView;
	private Context context;
	
	/**
	 * Clears history and cache (true also deletes the disk cache) before destroy. The null check
	 * covers the case where onCreate stopped before webView was assigned.
	 */
	private void clearWebView() {
		if (webView != null) {
			webView.clearHistory();
			webView.clearCache(true);
			webView.clearView();
			webView.destroy();
		}
	}

	@Override
	protected void initScreen() {
		HeaderView header = (HeaderView)findViewById(AttrIds.header);
		header.setTitle(AppConfig.messageStore.get("title_core"), true, false);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// LayoutInflater에서 view와 window building됨 
		setContentView(ResourceIds.webActivity);
		
		super.onCreate(savedInstanceState);
		context = this;
		
		header = (HeaderView)findViewById(AttrIds.header);
		// Takes the fourth character of the TIMETABLE_SEARCH config value, so that value needs at
		// least four characters or substring throws. For a value whose fourth character is S,
		// sugangGbn is "S".
		final String sugangGbn = AppConfig.configStore.get("TIMETABLE_SEARCH").substring(3, 4);
		
		// Only codes B and S make the header's timetable control visible and pass the code to the
		// header. Any other code leaves the header as laid out.
		if ("B".equals(sugangGbn) || "S".equals(sugangGbn))
		{	
			header.getHeaderTimetable().setVisibility(View.VISIBLE);
			header.setSugangGbn(sugangGbn);		
		}

		webView = (WebView)findViewById(AttrIds.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setUseWideViewPort(true);	
		webView.getSettings().setBuiltInZoomControls(true);	// 줌 컨트롤 사용
		webView.getSettings().setSupportZoom(true); 	// 줌 허용
		webView.getSettings().setDisplayZoomControls(false); // 줌 컨트롤 숨김
		webView.setHorizontalScrollBarEnabled(false); // 횡 스크롤 제거
		webView.setVerticalScrollBarEnabled(false); 	// 종 스크롤 제거
		// 하드웨어 가속 사용
		webView.setLayerType(WebView.LAYER_TYPE_HARDWARE, null);
		
		// 콜백 핸들러
	    webView.addJavascriptInterface(new CoreSwitCallHandler(), "swit");
	    
		// The page calls swit.onSwitCall(code, message). The bridge is added before loadUrl so the
		// page loaded below can reach it.
		webView.setWebChromeClient(new AppWebChromeClient()); // 웹 크롬 클라이언트
		webView.setWebViewClient(new AppWebViewClient(this)); // 웹뷰 클라이언트

		// A failure while reading the session, finding the university or building the URL is only
		// printed, and then no page is loaded.
		try {
			Session session = Session.getInstance();
			final UnivInfo userProfile = session.getUserProfile();
			final UnivRecord univRecord = session.getUnivCatalog().findUniv(userProfile.getUnivCode());
			String url = UrlBuilder.buildUrl(univRecord, "/core?attribute=jsp_tempList");
			
			webView.loadUrl(url);
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		// The WebView is cleared and destroyed before the superclass teardown runs.
		clearWebView();		
		
		super.onDestroy();
	}

	/**
	 * Needed by ActivityCallback; leaving this screen triggers nothing here.
	 */
	@Override
	public void onLeave() {
	}

	// 콜백 클래스
    private class CoreSwitCallHandler
    {
        @JavascriptInterface
        public void onSwitCall(final String errCd, final String errMsg) 
        {			
			// Bridge methods are called on a WebView background thread, so the dialogs and
			// navigation are posted to the UI thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					final int responseCode = UiUtils.parseIntSafe(errCd);
			
					// Code 999 means the session must log in again; the dialog's positive button
					// leads to login and other buttons leave the screen open.
					if(responseCode==999){ // 재로그인 필요
						MessageDialog.createNotify(CoreActivityTab4Web.this, errMsg)
						.show()
						.setResultListener(new MessageDialog.ResultListener() { 
							@Override
							public void onResult(MessageDialog.ButtonType buttonType) {
								if (MessageDialog.ButtonType.POSITIVE== buttonType) {
								    Intent loginIntent = new Intent(CoreActivityTab4Web.this, LoginActivity.class);
								    // CLEAR_TOP with SINGLE_TOP reuses a LoginActivity already in
								    // the task and closes the screens above it; finish then closes
								    // this one as well.
								    loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				            		startActivity(loginIntent);					            		
				            		finish();
				  	 	        }
							}
						});			
					}
					else {
						MessageDialog.createNotify(CoreActivityTab4Web.this, errMsg)
						.show();
					}
				}
			});
        }
    }
}
