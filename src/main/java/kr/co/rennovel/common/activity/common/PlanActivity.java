/*
 * Shows a web page whose address comes in the PLAN_URL intent extra, with zoom on and scroll bars
 * hidden. Every navigation is intercepted: an address containing the configured browser scheme
 * opens in an outside app through ACTION_VIEW, and any other address loads in the same WebView. A
 * loading dialog covers each page from start to finish, and onDestroy clears and destroys the
 * WebView.
 */
package kr.co.rennovel.common.activity.common;

import app.AppConfig;
import app.AttrIds;
import app.BaseActivity;
import app.ResourceIds;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import kr.co.rennovel.common.view.HeaderView;

/**
 * 웹
 */
public class PlanActivity extends BaseActivity {
	private WebView webView;
	private Context context;
	private HeaderView headerView;
	/**
	 * Falls back to the fixed scheme swit_call_browser when the hybridCallBrowser setting is
	 * empty; the match is a contains test, so the scheme may appear anywhere in a URL.
	 */
	private String callBrowserScheme = "".equals(AppConfig.configStore.getText("hybridCallBrowser")) ? "swit_call_browser" : AppConfig.configStore.getText("hybridCallBrowser");
	
	@Override
	protected void initScreen() {
		HeaderView headerView = (HeaderView)findViewById(AttrIds.header);
		headerView.setTitle(AppConfig.messageStore.getText("title_plan"), true, false);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(ResourceIds.planActivity);
		super.onCreate(savedInstanceState);
		
		final Intent intent = getIntent();
		context = this;
		
		headerView = (HeaderView)findViewById(AttrIds.header);
		
		webView = (WebView)findViewById(AttrIds.planWebView);
		webView.getSettings().setJavaScriptEnabled(true);		//Javascript 사용 허용
		webView.getSettings().setLoadWithOverviewMode(true);    //html의 컨텐츠가 웹뷰보다 클 경우 스크린 크기에 맞게 조정
	    webView.getSettings().setUseWideViewPort(true);         //html의 viewport 메타 태그가 설정하는 레이아웃 너비를 따름.
	    
	    webView.getSettings().setBuiltInZoomControls(true);		//확대 축소 가능
        webView.getSettings().setSupportZoom(true);				//내장 줌 컨트롤
        webView.getSettings().setDisplayZoomControls(false);	//확대 축소 + - 버튼 안띄움
        webView.setHorizontalScrollBarEnabled(false);			//가로 스크롤
        webView.setVerticalScrollBarEnabled(false);				//세로 스크롤
        
        webView.setLayerType(WebView.LAYER_TYPE_HARDWARE, null);
        
        webView.setWebChromeClient(new WebChromeClient(){
        	@Override
        	public void onProgressChanged(WebView view, int newProgress) {
        	}
        });
        
        webView.setWebViewClient(new WebViewClient(){		//로딩바.
        	@Override
        	public boolean shouldOverrideUrlLoading(WebView view, String url) {
        		if (url.contains(callBrowserScheme)) {
        			view.getContext().startActivity(
        					new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        			// Returning true in both branches stops the WebView from loading the URL
        			// itself, because the URL was either handed off or loaded explicitly.
        			return true;
        		}
        		view.loadUrl(url);
        		return true;
        	}
        	
        	@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Paired with onPageFinished, so the loading dialog stays up for each page load.
				showLoadingDialog();
			}
        	
        	@Override
        	public void onPageFinished(WebView view, String url) {
        		dismissLoadingDialog();
        	}
        });
		
		String planUrl = intent.getStringExtra("PLAN_URL");
		webView.loadUrl(planUrl);
	}

	@SuppressLint("NewApi") 
	@Override
	protected void onDestroy() {
		// Clears history and cache, disk files included, before destroy, after which the WebView
		// must not be used.
		if(webView != null){
			webView.clearHistory();
			webView.clearCache(true);
			webView.clearView();
			webView.destroy();
		}
		
		super.onDestroy();
	}
}
