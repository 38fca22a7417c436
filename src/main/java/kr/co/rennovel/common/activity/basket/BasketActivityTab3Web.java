/*
 * Shows the basket list as a web page in a WebView, and the page can talk back through a
 * JavaScript bridge. onCreate reads a one-letter mode from configuration to decide whether the
 * header's timetable control appears. It then sets up the WebView, registers the bridge and loads
 * the basket page for the signed-in user's university. Bridge calls become native notice dialogs,
 * and status 999 also offers a return to the login screen.
 */
package kr.co.rennovel.common.activity.basket;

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

import app.univ.AppConfig.UnivRecord;
import app.util.UiUtils;
import ui.dialog.MessageDialog;
import ui.dialog.MessageDialog.ButtonType;
import ui.dialog.MessageDialog.ResultListener;

/**
 * 즐겨찾기 3
 */
public class BasketActivityTab3Web extends BaseActivity implements ActivityCallback {
	private WebView webView;
	private Context context;
	private HeaderView headerView;

	/**
	 * Clears history and cache, including disk files because the argument is true, then destroys
	 * the view; the WebView must not be used after destroy, so this runs only from onDestroy.
	 */
	private void destroyWebView() {
		if(webView != null){
			webView.clearHistory();
			webView.clearCache(true);
			webView.clearView();
			webView.destroy();
		}
	}
	
	@Override
	public void onLeave() {
	}

	@Override
	protected void initScreen() {
		HeaderView headerView = (HeaderView)findViewById(AttrIds.header);
		headerView.setTitle(AppConfig.messageStore.getText("title_basket"), true, false);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(ResourceIds.webActivity);
		super.onCreate(savedInstanceState);
		
		context = this;
		
		headerView = (HeaderView)findViewById(AttrIds.header);
		// Takes the third character of the configured text, so that text needs at least three
		// characters; for example, a value whose third character is B shows the timetable control
		// in basket mode.
		String sugangGbn = AppConfig.configStore.getText("TIMETABLE_BASKET").substring(2, 3);
		if("B".equals(sugangGbn) || "S".equals(sugangGbn)){
			headerView.getHeaderTimetable().setVisibility(View.VISIBLE);
			headerView.setSugangGbn(sugangGbn);
		}
		
		webView = (WebView)findViewById(AttrIds.webView);
		webView.getSettings().setJavaScriptEnabled(true);		//Javascript 사용 허용
		webView.getSettings().setLoadWithOverviewMode(true);    //html의 컨텐츠가 웹뷰보다 클 경우 스크린 크기에 맞게 조정
	    webView.getSettings().setUseWideViewPort(true);         //html의 viewport 메타 태그가 설정하는 레이아웃 너비를 따름.
	    
	    webView.getSettings().setBuiltInZoomControls(true);		//확대 축소 가능
        webView.getSettings().setSupportZoom(true);				//내장 줌 컨트롤
        webView.getSettings().setDisplayZoomControls(false);	//확대 축소 + - 버튼 안띄움
        webView.setHorizontalScrollBarEnabled(false);			//가로 스크롤
        
        webView.setLayerType(WebView.LAYER_TYPE_HARDWARE, null);
        
        // Pages reach BasketJsBridge under the name swit, so the page script calls
        // swit.onSwitCall(status, message).
        webView.addJavascriptInterface(new BasketJsBridge(), "swit");//스크립트 인터페이스 추가
        
        webView.setWebChromeClient(new AppWebChromeClient());
	    webView.setWebViewClient(new AppWebViewClient(this));
		
		// A failure while finding the session's university or building the URL is only printed,
		// and the WebView stays empty.
		try {
			Session session = Session.getInstance();
			UnivRecord record = session.getUnivCatalog().findUniv(session.getUserProfile().getUnivCode());

			String url= UrlBuilder.buildUrl(record, "/basket?attribute=jsp_sugangList"); 
			webView.loadUrl(url);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		destroyWebView();
		super.onDestroy();
	}
	
	private class BasketJsBridge{
		@JavascriptInterface
	    public void onSwitCall(final String status, final String message){
			// JavascriptInterface methods run on a WebView background thread, so the dialog work
			// is posted to the UI thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if(UiUtils.parseIntSafe(status) == 999){			//로그인 만료
						MessageDialog.createNotify(BasketActivityTab3Web.this, message).show().setResultListener(new ResultListener() {
							@Override
							public void onResult(ButtonType buttonType) {
								if(ButtonType.POSITIVE == buttonType) {
									Intent intent = new Intent(context, LoginActivity.class);
									// CLEAR_TOP with SINGLE_TOP reuses a LoginActivity already in
									// the task and removes the activities above it; finish then
									// closes this screen too.
									intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivity(intent);
									finish();
								}
							}
						});
					}else {
						MessageDialog.createNotify(BasketActivityTab3Web.this, message).show();
					}
				}
			});
	    }
	}
}
