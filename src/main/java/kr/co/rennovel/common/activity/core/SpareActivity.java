/*
 * Shows the spare-list page for the signed-in user's university in a WebView, with the header
 * title taken from the title_spare message. onCreate sets up the WebView, registers the "swit"
 * bridge and loads the URL, and onDestroy clears and destroys the WebView. Bridge code 999 asks
 * the user to log in again, 118 opens SugangMacro for a result, and other codes only show the
 * message. A SugangMacro result with result code 1 is passed back to the page as a call to its
 * save or cancel function.
 */
package kr.co.rennovel.common.activity.core;

import app.AppConfig;
import app.AttrIds;
import app.BaseActivity;
import app.ResourceIds;
import app.Session;
import app.UrlBuilder;

import app.univ.UnivInfo;
import app.univ.AppConfig.UnivRecord;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import kr.co.rennovel.common.activity.main.LoginActivity;
import kr.co.rennovel.common.activity.sugang.SugangMacro;
import kr.co.rennovel.common.view.HeaderView;

import app.util.UiUtils;

import ui.dialog.MessageDialog;

public class SpareActivity extends BaseActivity {

	private HeaderView header;
	private WebView webView;
	private Context context;
	
	/**
	 * Clears history and cache (true includes the disk cache) before destroy. The null check
	 * covers an onCreate that ended before webView was assigned.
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
		header.setTitle(AppConfig.messageStore.get("title_spare"), true, false);
	}
	
	
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
    	super.onActivityResult(requestCode, resultCode, data);
    	
    	
    	// Only result code 1 is handled, whatever the request code. Then data must not be null and
    	// should carry a "result" string extra.
    	if(resultCode == 1) {
    		final int responseCode = UiUtils.parseIntSafe(data.getStringExtra("result"));
    		
    		// "200" calls the page's callBackSaveFunction; any other result calls
    		// callBackCancelFunction. Both are posted so they run on the WebView's UI thread.
    		if(responseCode == 200)
    		{
    			webView.post(new Runnable() 
    			{
			    	public void run() {
			    		webView.loadUrl("javascript:callBackSaveFunction()");
			    	}
    			});
    		}
    		else
    		{
    			webView.post(new Runnable() 
    			{
			    	public void run() {
			    		webView.loadUrl("javascript:callBackCancelFunction()");
			    	}
    			});
    		}
    	}
    }
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// LayoutInflater에서 view와 window building됨 
		setContentView(ResourceIds.webActivity);
		
		super.onCreate(savedInstanceState);
		context = this;
		
		header = (HeaderView)findViewById(AttrIds.header);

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
	    webView.addJavascriptInterface(new SpareSwitCallHandler(), "swit");
	    
		webView.setWebChromeClient(new AppWebChromeClient()); // 웹 크롬 클라이언트
		webView.setWebViewClient(new AppWebViewClient(this)); // 웹뷰 클라이언트

		// A failure while reading the session, finding the university or building the URL is only
		// printed, and no page is loaded.
		try {
			Session session = Session.getInstance();
			final UnivInfo userProfile = session.getUserProfile();
			final UnivRecord univRecord = session.getUnivCatalog().findUniv(userProfile.getUnivCode());
			
			String url = UrlBuilder.buildUrl(univRecord, "/core?attribute=jsp_spareList");
			
			webView.loadUrl(url);
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		// The WebView is released before the superclass teardown.
		clearWebView();		
		super.onDestroy();
	}

	// 콜백 클래스
    private class SpareSwitCallHandler
    {
        @JavascriptInterface
        public void onSwitCall(final String errCd, final String errMsg) 
        {
			// JavaScript bridge calls arrive on a WebView background thread, so all UI work is
			// moved onto the UI thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					final int responseCode = UiUtils.parseIntSafe(errCd);
			
			
					if(responseCode==999){ // 재로그인 필요
						MessageDialog.createNotify(SpareActivity.this, errMsg)
						.show()
						.setResultListener(new MessageDialog.ResultListener() { 
							@Override
							public void onResult(MessageDialog.ButtonType buttonType) {
								if (MessageDialog.ButtonType.POSITIVE== buttonType) {
								    // CLEAR_TOP with SINGLE_TOP brings an existing LoginActivity
								    // forward and closes what lies above it; finish removes this
								    // screen.
								    Intent loginIntent = new Intent(SpareActivity.this, LoginActivity.class);
								    loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				            		startActivity(loginIntent);					            		
				            		finish();
				  	 	        }
							}
						});	
					}
					else if(responseCode == 118){ // 수강신청 매크로 
						Intent intent = new Intent(context, SugangMacro.class);
						// Request code 1; the macro's answer returns through onActivityResult
						// above.
						startActivityForResult(intent, 1);				
					}
					else {
						MessageDialog.createNotify(SpareActivity.this, errMsg) 
							.show();
					}
				}
			});
        }
    }
}
