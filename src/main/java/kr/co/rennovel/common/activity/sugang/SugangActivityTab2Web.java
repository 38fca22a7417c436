/*
 * Web version of the quick-input screen. It loads the server's fast-input page in a WebView whose
 * "swit" bridge lets the page report result codes back. The bridge shows messages, goes to login
 * after a confirmed 999 reply, or starts SugangMacro. The SugangMacro result then decides whether
 * the page's save or cancel JavaScript callback runs. Setup happens in onCreate, and the WebView
 * is destroyed in onDestroy.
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

import kr.co.rennovel.common.activity.main.LoginActivity;
import kr.co.rennovel.common.view.HeaderView;

import app.util.UiUtils;

import callback.ActivityCallback;

import ui.dialog.MessageDialog;

public class SugangActivityTab2Web extends BaseActivity implements ActivityCallback{

	private HeaderView header;
	private WebView webView;
	private Context context;
	
	
	/**
	 * Clears history and cache before destroying the WebView, skipping the work if it was never
	 * assigned.
	 */
	private void clearWebView() {
		if (this.webView!=null) {
			this.webView.clearHistory();
			this.webView.clearCache(true);
			this.webView.clearView();
			this.webView.destroy();
		}
	}
	
	@Override
	protected void initScreen() {
		HeaderView header = (HeaderView)findViewById(AttrIds.header);
		header.setTitle(AppConfig.messageStore.getString("title_sugang"), true, false);
	}
	
	@Override
	protected void onActivityResult(int requestCode, final int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Logs the request code, result code and result extra, printing null when no Intent came
		// back.
		AppConfig.logger.debug("hee1", "requestCode="+requestCode + " resultCode=" + resultCode + " data=" + (data == null ? null : data.getStringExtra("result")));

		if(resultCode == 1){
			String result = data.getStringExtra("result");

			// A result of 200 runs callBackSaveFunction in the page, and anything else runs
			// callBackCancelFunction; both calls are posted to the WebView's thread.
			if(UiUtils.parseIntSafe(result) == 200){

				webView.post(new Runnable() {
					@Override
					public void run() {
						webView.loadUrl("javascript:callBackSaveFunction()");
					}
				});

			}else{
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
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(LayoutIds.activity_sugang_web);
		super.onCreate(savedInstanceState);
		
        this.context = this;
        
        header = (HeaderView)findViewById(AttrIds.header);

        // The second character of TIMETABLE_SUGANG controls this tab's header timetable button,
        // only for B or S.
        String sugangGbn = AppConfig.configStore.getString("TIMETABLE_SUGANG").substring(1, 2);

        if("B".equals(sugangGbn) || "S".equals(sugangGbn)){
            header.getHeaderTimetable().setVisibility(View.VISIBLE);
            header.setSugangGbn(sugangGbn);
        }

		this.webView = (WebView)findViewById(ResourceIds.web_view);

		// JavaScript is required both for the bridge and for the javascript: URLs loaded after
		// SugangMacro returns.
		this.webView.getSettings().setJavaScriptEnabled(true);
		this.webView.getSettings().setLoadWithOverviewMode(true);
		this.webView.getSettings().setUseWideViewPort(true);
		this.webView.getSettings().setBuiltInZoomControls(true);
		this.webView.getSettings().setSupportZoom(true);
		this.webView.getSettings().setDisplayZoomControls(false);
		this.webView.setHorizontalScrollBarEnabled(false);
		this.webView.setVerticalScrollBarEnabled(false);
		this.webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		// The page reaches SwitBridge as the global object swit.
		this.webView.addJavascriptInterface(new SwitBridge(), "swit");
		
		// A temporary WebView supplies the stock user agent; the university code is added after a
		// space so the server receives it with each request.
		WebView uaView = new WebView(this.context);
		String defaultUA = uaView.getSettings().getUserAgentString();
		uaView.destroy();
		this.webView.getSettings().setUserAgentString(defaultUA + " " + Session.getInstance().getUserProfile().getUnivCode());
		
		this.webView.setWebChromeClient(new AppWebChromeClient());
		this.webView.setWebViewClient(new AppWebViewClient(this));
		
		// A failed server lookup or URL build is only printed, and no page is loaded.
		try {
            UnivRecord serverInfo = Session.getInstance().getUnivCatalog().findUniv(Session.getInstance().getUserProfile().getUnivCode());
            String url = UrlBuilder.buildUrl(serverInfo, "/sugang?attribute=jsp_fastInput");

            webView.loadUrl(url);

		} catch (final Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * onSwitCall is invoked on a WebView background thread, so its work is moved to the UI thread.
	 */
	private class SwitBridge {
		@JavascriptInterface
		public void onSwitCall(final String result, final String message){
			SugangActivityTab2Web.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					int code = UiUtils.parseIntSafe(result);
			
					if(code == 999) {		// 세션 만료
		                MessageDialog.createNotify(SugangActivityTab2Web.this, message).show().setResultListener(new MessageDialog.ResultListener() {
		                    @Override
		                    public void onResult(MessageDialog.ButtonType button) {
		                        if(MessageDialog.ButtonType.POSITIVE == button){
		                            Intent redirectIntent = new Intent(SugangActivityTab2Web.this, LoginActivity.class);
		                            // CLEAR_TOP with SINGLE_TOP reuses an existing login screen
		                            // and closes the screens above it before this one finishes.
		                            redirectIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		                            startActivity(redirectIntent);

		                            SugangActivityTab2Web.this.finish();
		                        }
		                    }
		                });			
					}else if(code == 118){
						// Request code 1 is ignored on return; only resultCode is checked.
						Intent intent = new Intent(context, SugangMacro.class);
						startActivityForResult(intent, 1);
					}else{
		                MessageDialog.createNotify(SugangActivityTab2Web.this, message).show();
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

	/**
	 * Nothing to do on leaving, because this screen has no native inputs with a keyboard to hide.
	 */
	@Override
	public void onLeave() {
		
	}
}
