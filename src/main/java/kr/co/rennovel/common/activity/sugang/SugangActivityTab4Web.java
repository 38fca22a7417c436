/*
 * Loads the university's sugang list page into a WebView and links it to native screens through
 * the swit bridge. The page reports a code and a text. Code 999 shows the text and returns to
 * login, 118 opens SugangMacro, and any other code only shows the text. SugangMacro's answer comes
 * back through onActivityResult, which calls the page's save or cancel function. The WebView is
 * cleared and destroyed when the activity is destroyed.
 */
package kr.co.rennovel.common.activity.sugang;

import app.AppConfig;
import app.AttrIds;
import app.BaseActivity;
import app.ResourceIds;
import app.Session;
import app.UrlBuilder;
import callback.ActivityCallback;
import ui.dialog.MessageDialog;
import app.util.UiUtils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import kr.co.rennovel.common.activity.main.LoginActivity;
import kr.co.rennovel.common.view.HeaderView;

public class SugangActivityTab4Web extends BaseActivity implements ActivityCallback {

	private Context activityContext;
	private HeaderView headerView;
	private WebView webView;

	private class SwitBridge {

		@JavascriptInterface
		public void onSwitCall(final String resultCode, final String resultContext) {
			SugangActivityTab4Web.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {

					// The parsed code picks the branch: 999 and 118 get their own handling, and
					// every other value falls through to the plain notice.
					int switCode = UiUtils.parseIntSafe(resultCode);
					// 999: show the message, then go back to the login screen
					if (switCode == 999) {
						// Only the positive button leaves this screen. If a LoginActivity is
						// already in the task, CLEAR_TOP with SINGLE_TOP reuses it and closes the
						// activities above it, and finish closes this screen as well.
						MessageDialog.createNotify(SugangActivityTab4Web.this,resultContext).show().setResultListener(new MessageDialog.ResultListener() {
							@Override public void onResult(MessageDialog.ButtonType buttonType) {
								if (MessageDialog.ButtonType.POSITIVE == buttonType) {
									Intent intent = new Intent(SugangActivityTab4Web.this,LoginActivity.class);
									intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
									startActivity(intent);
									finish();
								}
							}
						});
					} else if(switCode == 118) {
		                // 118: start the macro check
		                Intent intent=new Intent(activityContext,SugangMacro.class);
		                // Request code 1 is not checked on return; onActivityResult branches only
		                // on the result code and the result extra.
		                startActivityForResult(intent, 1);
		            } else {
						MessageDialog.createNotify(SugangActivityTab4Web.this, resultContext).show();
					}
				}
			});
		}
	}

	@Override public void onLeave() {}

    //Init
	@Override protected void initScreen() {
		HeaderView headerView = (HeaderView) findViewById(AttrIds.headerView);
		headerView.setTitle(AppConfig.messageStore.getString("title_sugang"),true,false);
	}

    @Override protected void onActivityResult(int requestCode,int resultCode,Intent data) {
        super.onActivityResult(requestCode,resultCode,data);
        // SugangMacro returns result code 1 with result 200 after a correct entry and 500 when
        // closed, so 200 runs the page's save callback and anything else runs its cancel callback.
        // Its logout path sets no result, so the code stays at the default cancel value 0 and the
        // page gets no call.
        if(resultCode==1) {
            if(UiUtils.parseIntSafe(data.getStringExtra("result"))==200) {
                // A javascript: URL runs the named function in the page that is already loaded;
                // the call is queued on the WebView.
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

	@Override protected void onCreate(Bundle savedInstanceState) {
		setContentView(ResourceIds.sugangTab4Web);
		super.onCreate(savedInstanceState);

		activityContext = this;

		headerView = (HeaderView) findViewById(AttrIds.headerView);
		String timetableApp = AppConfig.configStore.getString("TIMETABLE_SUGANG");
		// The fourth character of TIMETABLE_SUGANG picks the kind. For example, a value whose
		// fourth character is S shows the timetable button and hands S to the header. A value
		// shorter than four characters throws here.
		String sugangGbn = timetableApp.substring(3,4);

		if ("B".equals(sugangGbn) || "S".equals(sugangGbn)) {
			headerView.getHeaderTimetable().setVisibility(View.VISIBLE);
			headerView.setSugangGbn(sugangGbn);
		}

		webView = (WebView) findViewById(AttrIds.webView);

		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setDisplayZoomControls(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
		webView.setLayerType(WebView.LAYER_TYPE_HARDWARE, null);
		webView.addJavascriptInterface(new SwitBridge(),"swit");

		// A throwaway WebView supplies the platform's default user agent, and the university code
		// from the session is appended after a space, so every request from this page carries it.
		WebView tmpWebView = new WebView(activityContext);
		String userAgentStr = tmpWebView.getSettings().getUserAgentString();
		tmpWebView.destroy();
		webView.getSettings().setUserAgentString(userAgentStr + " " + Session.getInstance().getUserProfile().getUnivCode());

		webView.setWebChromeClient(new AppWebChromeClient());
		webView.setWebViewClient(new AppWebViewClient(this));

		try {
			// If building the URL or looking up the university throws, the trace is printed and
			// the WebView stays empty.
			String defaultUrl = UrlBuilder.buildUrl(Session.getInstance().getUnivCatalog().findUniv(Session.getInstance().getUserProfile().getUnivCode()),"/sugang?attribute=jsp_sugangList");
			webView.loadUrl(defaultUrl);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    /**
     * History, cache and the current view are cleared before destroy. The null check covers the
     * case where onCreate never reached the WebView lookup.
     */
    private void clearWebView(){
        if(webView!=null){
            webView.clearHistory();
            webView.clearCache(true);
            webView.clearView();
            webView.destroy();
        }
    }

    @Override protected void onDestroy() {
        clearWebView();
        super.onDestroy();
    }
}
