/*
 * Shows a WebView page chosen by the search_idx extra, titled by the matching entry of a
 * region-specific config list. onCreate sets up the WebView, registers the "swit" bridge, picks
 * the title, then loads the main-list URL with search_idx appended. The page drives the screen
 * through the bridge: 999 asks for re-login, 200 closes the screen, 118 opens SugangMacro for a
 * result, and other codes show the message. When SugangMacro returns result code 1,
 * onActivityResult calls the page's save or cancel JavaScript function.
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

public class MainHybridActivity extends BaseActivity {

	private HeaderView header;
	private WebView webView;
	private Context context;
	/**
	 * Filled in onCreate from the config title list and read by initScreen for the header; it is
	 * empty until onCreate sets it.
	 */
	String title = "";
	/**
	 * Uses the name "swit_call_browser" when the hybridCallBrowser config entry is an empty
	 * string.
	 */
	private String callBrowserName = ("".equals(AppConfig.configStore.get("hybridCallBrowser")) ? "swit_call_browser" : AppConfig.configStore.get("hybridCallBrowser"));
	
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
		header.setTitle(title, true, false);
	}
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
    	super.onActivityResult(requestCode, resultCode, data);
    	
    	// Only result code 1 is handled and the request code is not checked. In that case data
    	// must not be null and should carry a "result" string extra.
    	if(resultCode == 1) {
    		final int responseCode = UiUtils.parseIntSafe(data.getStringExtra("result"));
    		
    		// A result of "200" calls callBackSaveFunction on the page; any other value calls
    		// callBackCancelFunction.
    		if(responseCode == 200)
    		{
    			// Posting to the WebView queues the JavaScript call on the WebView's UI thread.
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
	    webView.addJavascriptInterface(new MainSwitCallHandler(), "swit");
	    
		// getExtras() must not be null, so the launching intent has to carry extras. search_idx
		// counts from one.
		String intentIdx = getIntent().getExtras().getString("search_idx");
		
		Session session = Session.getInstance();
		final UnivInfo userProfile = session.getUserProfile();
		final String region = userProfile.getRegion();
		
		// The config key is mainHybridTitle followed by the user's region, and the index passed is
		// search_idx minus one. So search_idx "3" asks for part 2 of the "@"-separated value.
		title = UiUtils.getSplitPart(AppConfig.configStore.get("mainHybridTitle"+region), UiUtils.parseIntSafe(intentIdx)-1, "@");
		
	    
		webView.setWebChromeClient(new AppWebChromeClient()); // 웹 크롬 클라이언트
		webView.setWebViewClient(new AppWebViewClient(this)); // 웹뷰 클라이언트
	    
		// Any failure while finding the university or building the URL is only printed, and then
		// no page is loaded.
		try {
			final UnivRecord univRecord = session.getUnivCatalog().findUniv(userProfile.getUnivCode());
			String url = UrlBuilder.buildUrl(univRecord, "/core?attribute=jsp_mainList");
			
			// search_idx is appended exactly as given; if the extra is missing, string
			// concatenation puts the text "null" into the URL.
			url = url + "&search_idx=" + intentIdx;
			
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

	// 콜백 클래스
    private class MainSwitCallHandler
    {
        @JavascriptInterface
        public void onSwitCall(final String errCd, final String errMsg)
        {
			// Bridge calls come in on a WebView background thread, so dialogs, finish and
			// navigation are posted to the UI thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					final int responseCode = UiUtils.parseIntSafe(errCd);
			
					if(responseCode==999){ // 재로그인 필요
						MessageDialog.createNotify(context, errMsg) 
							.show()
							.setResultListener(new MessageDialog.ResultListener() {  
								@Override
								public void onResult(MessageDialog.ButtonType buttonType) {
									if (MessageDialog.ButtonType.POSITIVE== buttonType) {
									    // CLEAR_TOP with SINGLE_TOP reuses a LoginActivity already
									    // in the task and closes the screens above it; finish then
									    // closes this screen too.
									    Intent loginIntent = new Intent(context, LoginActivity.class);
									    loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					            		startActivity(loginIntent);					            		
					            		finish();
					  	 	        }
								}
							});	
					}
					else if(responseCode == 200){ // 종료하기
						// The page sends code 200 to close this screen.
						finish();
					}
					else if(responseCode == 118){ // 수강신청 매크로 
						Intent intent = new Intent(context, SugangMacro.class);
						// Request code 1. The macro's answer comes back through onActivityResult
						// and is passed on to the page.
						startActivityForResult(intent, 1);				
					}
					else {
						MessageDialog.createNotify(context, errMsg) 
							.show();
					}
				}
			});
        }
    }
}
