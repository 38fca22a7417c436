/*
 * Shows the server's sugang page in a WebView under a fixed header title, with a script bridge the
 * page uses to raise dialogs. onCreate reads the third character of TIMETABLE_SEARCH to decide
 * whether the header's timetable control appears. It then configures the WebView, registers
 * JsBridge as swit, and loads the page built from the user's university record. onSwitCall shows
 * the page's message on the UI thread; code 999 returns to LoginActivity once the dialog is
 * confirmed. onDestroy clears and destroys the WebView before the base teardown.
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

import app.univ.AppConfig.UnivRecord;

import app.util.UiUtils;

import ui.dialog.MessageDialog;

public class CoreActivityTab3Web extends BaseActivity implements ActivityCallback {

	private Context context;
	private HeaderView header;
	private WebView webView;

	@Override
	protected void initScreen() {
		((HeaderView) this.findViewById(AttrIds.header)).setTitle(
				AppConfig.messageStore.getText("title_core"), true, false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.setContentView(ResourceIds.webLayout);
		super.onCreate(savedInstanceState);

		this.context = this;

		this.header = (HeaderView) findViewById(AttrIds.header);
		// substring(2, 3) takes the third character, so the setting needs at least three
		// characters or onCreate throws; "XXBX" yields "B" and shows the control.
		String sugangGbn = AppConfig.configStore.getText("TIMETABLE_SEARCH").substring(2, 3);
		if ("B".equals(sugangGbn) || "S".equals(sugangGbn)) {
			header.getHeaderTimetable().setVisibility(View.VISIBLE);
			header.setSugangGbn(sugangGbn);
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
		// The page calls swit.onSwitCall(code, msg); only @JavascriptInterface methods are
		// reachable from script.
		webView.addJavascriptInterface(new JsBridge(), "swit");
		webView.setWebChromeClient(new AppWebChromeClient());
		webView.setWebViewClient(new AppWebViewClient(this));

		// A failed university lookup or URL build is only logged, and nothing is loaded.
		try {
			UnivRecord univRecord = Session.getInstance()
					.getUnivCatalog()
					.findUniv(
							Session.getInstance().getUserProfile().getUnivCode());
			String url = UrlBuilder.buildUrl(univRecord, "/core?attribute=jsp_sugangList");
			webView.loadUrl(url);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		releaseWebView();
		super.onDestroy();
	}

	private void releaseWebView() {
		if (webView != null) {
			// Clearing runs before destroy because the WebView is unusable afterwards;
			// clearCache(true) also removes disk files.
			webView.clearHistory();
			webView.clearCache(true);
			webView.clearView();
			webView.destroy();
		}
	}

	@Override
	public void onLeave() {
	}

	private class JsBridge {
		@JavascriptInterface
		public void onSwitCall(final String code, final String msg) {
			// Bridge methods run on a WebView background thread, so dialogs are shown from the UI
			// thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// code 999: show the message, then return to the login screen
					if (UiUtils.parseIntSafe(code) == 999) {
						MessageDialog m = MessageDialog.createNotify(CoreActivityTab3Web.this, msg);
						m.show().setResultListener(new MessageDialog.ResultListener() {
							@Override
							public void onResult(MessageDialog.ButtonType buttonType) {
								if (MessageDialog.ButtonType.POSITIVE == buttonType) {
									Intent login = new Intent(
											CoreActivityTab3Web.this,
											LoginActivity.class);
									// These flags clear the activities above an existing
									// LoginActivity and reuse it, and finish closes this screen as
									// well.
									login.addFlags(
											Intent.FLAG_ACTIVITY_CLEAR_TOP
													| Intent.FLAG_ACTIVITY_SINGLE_TOP);
									startActivity(login);
									finish();
								}
							}
						});
					} else {
						MessageDialog m = MessageDialog.createNotify(CoreActivityTab3Web.this, msg);
						m.show();
					}
				}
			});
		}
	}
}
