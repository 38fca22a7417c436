/*
 * Shows the notice page of the user's university in a WebView and lets that page talk back to the
 * app. onCreate sets up the WebView, installs the "swit" JavaScript bridge and a download handler,
 * then builds the page address from the university record found by the session's university code.
 * The page calls onSwitCall to show a message; confirming it can open the login screen or close
 * this screen. onDestroy clears and destroys the WebView.
 */
package kr.co.rennovel.common.activity.notice;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import app.AppConfig;
import app.AttrIds;
import app.BaseActivity;
import app.ResourceIds;
import app.Session;
import app.UrlBuilder;

import app.univ.AppConfig.UnivRecord;

import ui.dialog.MessageDialog;

import kr.co.rennovel.common.activity.main.LoginActivity;
import kr.co.rennovel.common.view.HeaderView;

import app.util.UiUtils;

public class NoticeActivity extends BaseActivity{

	private Context context = null;

	private WebView webView = null;
	private HeaderView header = null;
	
	/**
	 * Holds the configured hybridCallBrowser name, and falls back to "swit_call_browser" only when
	 * the configured value is the empty string.
	 */
	private String hybridCallBrowserName = "".equals(AppConfig.configStore.getString("hybridCallBrowser")) ?  "swit_call_browser" 
	        : AppConfig.configStore.getString("hybridCallBrowser");

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		setContentView(ResourceIds.activityNotice);		
		
		super.onCreate(savedInstanceState);
		
		context = this;

		header = (HeaderView) findViewById(AttrIds.header);

		webView = (WebView) findViewById(AttrIds.noticeWebView);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setDisplayZoomControls(false);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setVerticalScrollBarEnabled(false);
		webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		// Pages reach NoticeJsInterface as window.swit, so the notice page calls
		// swit.onSwitCall(code, message) to reach the app.
		webView.addJavascriptInterface (new NoticeJsInterface(), "swit");

		webView.setWebChromeClient(new AppWebChromeClient());
		webView.setWebViewClient(new AppWebViewClient(context));
		
		// The WebView does not save downloads itself; the URL is handed to an ACTION_VIEW intent
		// so another app opens it.
		webView.setDownloadListener(new DownloadListener() {
			
			@Override 
			public void onDownloadStart(String url, String userAgent,String contentDisposition, String mimetype, long contentLength) {
				Intent intent = new Intent(Intent.ACTION_VIEW); 
				intent.setData(Uri.parse(url)); 
				startActivity(intent); 
			}
		});
		
		Session session = Session.getInstance();
		
		UnivRecord univ = session.getUnivCatalog().findUniv(session.getUserProfile().getUnivCode());
		
		session.getUserProfile();
		AppConfig.language.equals("en");
		
		String url = "/core?attribute=notice";
		try {
			// If building the full address throws, the bare relative path is loaded unchanged.
			url = UrlBuilder.buildUrl(univ, url);
		} catch (Exception e){
			e.printStackTrace();
		}
		webView.loadUrl(url);
	}
	
	@Override
	protected void onDestroy() {
		
		clearWebView();
		
		super.onDestroy();
	}
	
	/**
	 * WebView 캐시 및 히스토리 삭제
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
	protected void initScreen() {
		HeaderView header = ((HeaderView)findViewById(AttrIds.header));
		//「学校からのお知らせ」、「공지사항」、 Notice
		header.setTitle(AppConfig.messageStore.getString("title_notice"), true, false);
	}
	
	private class NoticeJsInterface {
		
		@JavascriptInterface
		public void onSwitCall(final String switCode, final String mesg) {
			// Bridge methods run on a WebView background thread, so the dialog work is moved to
			// the UI thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The parsed value is only compared after the user confirms the dialog.
					final int code = UiUtils.parseIntSafe(switCode);
					if(switCode != null) {				
						// 메시지 표시
						MessageDialog.createNotify(NoticeActivity.this, mesg).show().setResultListener(new MessageDialog.ResultListener() {
							@Override
							public void onResult(MessageDialog.ButtonType buttonType) {
								// 확인
								if(MessageDialog.ButtonType.POSITIVE == buttonType) {
									// Code 999 opens LoginActivity with CLEAR_TOP and SINGLE_TOP,
									// which removes activities above an existing login screen and
									// reuses it, then closes this one; code 200 only closes this
									// screen; any other code just dismisses the dialog.
									if(code == 999) {
										// 로그인 화면 이동
										Intent intent = new Intent(NoticeActivity.this, LoginActivity.class);
										intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
										startActivity(intent);
										finish();
									} else if(code == 200) {
										finish();
									}	
								}						
							}
						});						
					} else {
						// 메시지 표시
						MessageDialog.createNotify(NoticeActivity.this, mesg).show();
					}
				}
			});
		}			
	}
}
