/*
 * Shows one lecture's detail page in a WebView, using the CODE, PROF and HAKGWA extras of the
 * launching intent. onCreate sets up the WebView and a JavaScript bridge, then loads a URL built
 * from the user's university record. The page reports results back through the bridge, which shows
 * its message and, for code 999, offers a return to the login screen. onDestroy clears and
 * destroys the WebView.
 */
package kr.co.rennovel.common.activity.core;

import app.AppConfig;
import app.AttrIds;
import app.BaseActivity;
import app.ResourceIds;
import app.Session;
import app.UrlBuilder;
import callback.ActivityCallback;
import ui.dialog.MessageDialog;
import kr.co.rennovel.common.activity.main.LoginActivity;
import kr.co.rennovel.common.view.HeaderView;
import app.univ.AppConfig.UnivRecord;
import app.util.UiUtils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

/***********************************************************
 * Core WebView Class
 *
 */

public class CoreActivityTab1DetailWeb extends BaseActivity implements ActivityCallback{
	private Context context;
    private String code,prof,hakgwa;
	private HeaderView header;
	private WebView webView;
	@Override
	protected void initScreen() {
		HeaderView h = (HeaderView)findViewById(AttrIds.header);
		h.setTitle(AppConfig.messageStore.get("title_core"), true, false);
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(ResourceIds.coreDetailWeb);
        super.onCreate(savedInstanceState);

        context = this;
        // getExtras() must be non-null, so the launching intent has to carry extras. The list
        // screens set CODE plus only one of PROF or HAKGWA, so one of the next two lookups returns
        // null.
        code = getIntent().getExtras().getString("CODE");
        prof = getIntent().getExtras().getString("PROF");
        hakgwa = getIntent().getExtras().getString("HAKGWA");

        // Defaulting to empty keeps the text "null" out of the query. With no professor, the URL
        // carries "&profCd=" with an empty value before "&hakgwa=...".
        if(prof == null) prof = "";
        if(hakgwa == null) hakgwa = "";

        header = (HeaderView)findViewById(AttrIds.header);        

        
        webView = (WebView)findViewById(AttrIds.webView);
		
        
        //웹뷰 설정 및 클라이언트 설정
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        // Page scripts reach this object as swit.onSwitCall(retCode, msg). Only methods marked
        // @JavascriptInterface are callable from JavaScript.
        webView.addJavascriptInterface(new SwitJsBridge(), "swit");

        webView.setWebChromeClient(new AppWebChromeClient());
        webView.setWebViewClient(new AppWebViewClient(this));
			
		try{
			// The base URL comes from the university matching the logged-in user's university
			// code. Any exception while building or loading only prints its trace, so the WebView
			// stays blank.
			UnivRecord rec = Session.getInstance().getUnivCatalog().findUniv(Session.getInstance().getUserProfile().getUnivCode());
			
	    	String url = UrlBuilder.buildUrl(rec, "/core?attribute=jsp_lectureDetail");
	    	// Only the lecture code is passed through encodeUrlParam; the remaining values are
	    	// appended as they are.
	    	url += "&lectCd=" + encodeUrlParam(code);
	    	url += "&sugangGbn=B";
	    	url += "&profCd=" + prof;
	    	url += "&hakgwa=" + hakgwa;
	    	AppConfig.logger.debug(CoreActivityTab1DetailWeb.class.getName(), "MappingURL + Parameter : " + url);
	    	
	    	webView.loadUrl(url);
		} catch (Exception e){
			e.printStackTrace();
		}
    }

	@Override
    protected void onDestroy() {
		clearWebView();
		super.onDestroy();
	}

	@Override
	public void onLeave() {
	}

	private void clearWebView(){
		// webView is still null if onCreate stopped before the lookup, and this guard keeps
		// teardown from touching it.
		if(webView != null){
        	webView.clearHistory();
        	webView.clearCache(true);
        	webView.clearView();
        	webView.destroy();
        }
	}


	private class SwitJsBridge {
		@JavascriptInterface
		public void onSwitCall(final String retCode, final String msg) {
			// Calls through a JavaScript interface arrive on a WebView background thread, so the
			// dialog work is posted to the UI thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The page's code arrives as a string. Only 999 gets the login prompt; any
					// other value, including one that is not a number, just shows msg.
					int n = UiUtils.parseIntSafe(retCode);
					if (n == 999) {
						MessageDialog.createNotify(CoreActivityTab1DetailWeb.this, msg).show()
						.setResultListener(new MessageDialog.ResultListener() {
							@Override
							public void onResult(MessageDialog.ButtonType button) {
								if (MessageDialog.ButtonType.POSITIVE == button) {
									Intent i = new Intent(CoreActivityTab1DetailWeb.this, LoginActivity.class);
									// CLEAR_TOP with SINGLE_TOP reuses a LoginActivity already in
									// the task and drops the activities above it. This screen then
									// finishes itself.
									i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
									startActivity(i);
									CoreActivityTab1DetailWeb.this.finish();
								}
							}
						});
					} else {
						MessageDialog.createNotify(CoreActivityTab1DetailWeb.this, msg).show();
					}
				}
			});
		}
	}
}
