/*
 * Shows the quick re-registration web page for one lecture and relays the page's requests back to
 * the app. onCreate reads the lectCd, bunban and extra extras, appends the university code to the
 * WebView user agent and loads the reSugang page with them as query parameters. Through the "swit"
 * bridge the page can show messages, send the user to login, close the screen, or, with code 118,
 * launch SugangMacro. That activity's result comes back through onActivityResult, which calls a
 * save or cancel JavaScript function in the page.
 */
package kr.co.rennovel.common.activity.sugang;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import app.AppConfig;
import app.AttrIds;
import app.BaseActivity;
import app.ResourceIds;
import app.Session;
import app.UrlBuilder;

import callback.ActivityCallback;

import app.univ.AppConfig.UnivRecord;

import ui.dialog.MessageDialog;

import kr.co.rennovel.common.activity.main.LoginActivity;
import kr.co.rennovel.common.view.HeaderView;

import app.util.UiUtils;

/**
 * 간편신청으로 들어갔을 때 유저에서 show 시켜주는 activity 
 */
public class SugangActivityReSugangWeb extends BaseActivity implements ActivityCallback {
	private Context context = null;
	
	private String lectureCode = "";
	private String sectionCode = "";
	private String extra = "";
	
	private WebView webView = null;
	private HeaderView header = null;

	@Override
	protected void initScreen() {			
		HeaderView header = ((HeaderView)findViewById(AttrIds.header));			
		header.setTitle(AppConfig.messageStore.getString("title_sugang"), true, false);		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// The switch is on resultCode, not requestCode, so SugangMacro must finish with result
		// code 1 for either page callback to run; other results are ignored.
		switch (resultCode) {
			case 1: // 메크로 신청 결과
				String str = data.getStringExtra("result");
				int code = UiUtils.parseIntSafe(str);
				// A "result" of 200 calls the page's callBackSaveFunction; any other value calls
				// callBackCancelFunction.
				if(code == 200) {
					// 메크로 실행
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
				break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(ResourceIds.activityReSugangWeb);
		
		super.onCreate(savedInstanceState);
		
		context = this;		
		// The launching intent must carry extras; bunban may be absent, and it is only appended to
		// the address when present.
		lectureCode = getIntent().getExtras().getString("lectCd");
		sectionCode = getIntent().getExtras().getString("bunban");
		extra = getIntent().getExtras().getString("extra");
		header = (HeaderView) findViewById(AttrIds.header);
		
		webView = (WebView) findViewById(AttrIds.reSugangWebView);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setDisplayZoomControls(false);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setVerticalScrollBarEnabled(false);
		webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		webView.addJavascriptInterface (new SugangJsInterface(), "swit");
		
		// A throwaway WebView supplies the default user agent, so the result is that agent plus a
		// space and the university code.
		WebView client = new WebView(context);
 		String userAgentString = client.getSettings().getUserAgentString();
		client.destroy();
 		webView.getSettings().setUserAgentString(userAgentString + " " + Session.getInstance().getUserProfile().getUnivCode());

		webView.setWebChromeClient(new AppWebChromeClient());
		webView.setWebViewClient(new AppWebViewClient(this));
			
		// Mapping URL 생성
		try {
			UnivRecord univ = Session.getInstance().getUnivCatalog().findUniv(Session.getInstance().getUserProfile().getUnivCode());
			String domain_name = Session.getInstance().getUserProfile().getDomainName();
			String url = UrlBuilder.buildUrl(univ, "/sugang?attribute=jsp_reSugang");
			
			// Only lectCd goes through encodeUrlParam; bunban and extra are appended as they are.
			url += "&lectCd=" + encodeUrlParam(lectureCode);
			
			if ( sectionCode != null ) {
				url += "&bunban=" + sectionCode;
			}
			
			url += "&extra=" + extra;
			
			AppConfig.logger.debug(getClass().getName(), "MappingURL + Parameter : " + url);
			
			webView.loadUrl(url);
			
		} catch (Exception e) {
			// If building the address fails, nothing is loaded and only the message is logged.
			AppConfig.logger.debug("dev", "lectCd = " + e.getMessage());
			e.printStackTrace();
			
		} 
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
	
	/**
	 * The ActivityCallback leave hook has no work here.
	 */
	@Override
	public void onLeave() {
		
	}
	
	private class SugangJsInterface {
		
		@JavascriptInterface
		public void onSwitCall(final String switCode, final String mesg) {
			SugangActivityReSugangWeb.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Unlike NoticeActivity, most codes are handled without waiting on the dialog:
					// 999 shows a message and goes to login on confirm, 200 closes at once, and
					// anything else only shows the message.
					final int code = UiUtils.parseIntSafe(switCode);
					if(code == 999) {
						// 메시지 표시
						MessageDialog.createNotify(SugangActivityReSugangWeb.this, mesg).show().setResultListener(new MessageDialog.ResultListener() {
							@Override
							public void onResult(MessageDialog.ButtonType buttonType) {
								// 확인
								if(MessageDialog.ButtonType.POSITIVE == buttonType) {
									// 로그인 화면 이동
									Intent intent = new Intent(SugangActivityReSugangWeb.this, LoginActivity.class);
									intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
									startActivity(intent);
									finish();
								}	
							}
						});						
					} else if(code == 118) {
						// Starts the macro screen; its outcome is handled in onActivityResult.
						Intent intent = new Intent(context, SugangMacro.class); 
						startActivityForResult(intent, 1);
					} else if(code == 200) {
						finish();
					} else {
						// 메시지 표시
						MessageDialog.createNotify(SugangActivityReSugangWeb.this, mesg).show();
					}
				}
			});
		}			
	}
}
