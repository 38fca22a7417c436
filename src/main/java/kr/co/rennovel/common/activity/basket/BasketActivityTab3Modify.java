/*
 * Shows the modify page for one basket entry in a WebView and reports the outcome to the list
 * screen. onCreate reads lectCd, bunban and extra from the intent, builds the page URL and loads
 * it. The page calls back through a JavaScript object named "swit". Code 100 sets result 1 and
 * finishes, which makes BasketActivityTab3 reload; 999 leads to login; any other code just shows
 * the message. onDestroy releases the WebView.
 */
package kr.co.rennovel.common.activity.basket;

import app.AppConfig;
import app.AttrIds;
import app.BaseActivity;
import app.ResourceIds;
import app.Session;
import app.UrlBuilder;
import app.univ.AppConfig.UnivRecord;
import app.util.UiUtils;

import callback.ActivityCallback;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import kr.co.rennovel.common.activity.main.LoginActivity;
import kr.co.rennovel.common.view.HeaderView;

import ui.dialog.MessageDialog;
import ui.dialog.MessageDialog.ResultListener;

public class BasketActivityTab3Modify extends BaseActivity implements ActivityCallback {
  private Context context;
  
  private HeaderView header;
  
  private String lectCd;
  
  private String bunban;
  
  private String extra;
  
  private WebView webView;
  
  /**
   * Clears history and cache, including disk files, before destroying the WebView. The null check
   * covers an onDestroy that runs before the view was found.
   */
  private void releaseWebView() {
    if (this.webView != null) {
      this.webView.clearHistory();
      this.webView.clearCache(true);
      this.webView.clearView();
      this.webView.destroy();
    } 
  }
  
  public void onLeave() {}
  
  protected void initScreen() {
    HeaderView headerView = (HeaderView)findViewById(AttrIds.id_hedaer);
    headerView.setTitle(AppConfig.messageStore.getText("title_basket"), true, false);
  }
  
  protected void onCreate(Bundle bundle) {
    setContentView(ResourceIds.abt_basket_tab_3_modify);
    super.onCreate(bundle);
    this.context = this;
    // getExtras is dereferenced directly, so the screen must be started with extras; openModify
    // always adds all three.
    this.lectCd = getIntent().getExtras().getString("lectCd");
    this.bunban = getIntent().getExtras().getString("bunban");
    this.extra = getIntent().getExtras().getString("extra");
    this.header = (HeaderView)findViewById(AttrIds.id_hedaer);
    this.webView = (WebView)findViewById(AttrIds.webView);
    this.webView.getSettings().setJavaScriptEnabled(true);
    this.webView.getSettings().setLoadWithOverviewMode(true);
    this.webView.getSettings().setUseWideViewPort(true);
    this.webView.getSettings().setBuiltInZoomControls(true);
    this.webView.getSettings().setSupportZoom(true);
    this.webView.getSettings().setDisplayZoomControls(false);
    this.webView.setHorizontalScrollBarEnabled(false);
    this.webView.setVerticalScrollBarEnabled(false);
    this.webView.setLayerType(View.LAYER_TYPE_HARDWARE, null); 
    // The page reaches JsBridge through the object name "swit".
    this.webView.addJavascriptInterface(new JsBridge(), "swit");
    this.webView.setWebChromeClient(new BaseActivity.AppWebChromeClient());
    this.webView.setWebViewClient(new BaseActivity.AppWebViewClient(this));
    try {
      UnivRecord univRecord = Session.getInstance().getUnivCatalog().findUniv(Session.getInstance().getUserProfile().getUnivCode());
      String url = UrlBuilder.buildUrl(univRecord, "/basket?attribute=jsp_modifySugang");
      url = url + "&lectCd=" + encodeUrlParam(this.lectCd);
      if (this.bunban != null)
        url = url + "&bunban=" + this.bunban; 
      // extra is appended as is, with no separator, and only when it is non-empty.
      if (this.extra != null && !"".equals(this.extra))
        url = url + this.extra; 
      this.webView.loadUrl(url);
    } catch (Exception exception) {
      exception.printStackTrace();
    } 
  }
  
  protected void onDestroy() {
    releaseWebView();
    super.onDestroy();
  }
  
  /**
   * JavascriptInterface methods run on a WebView background thread, so the dialogs are posted to
   * the UI thread.
   */
  private class JsBridge {
    @JavascriptInterface
    public void onSwitCall(final String resultCode, final String message) {
      runOnUiThread(new Runnable() {
        @Override
        public void run() {
          int code = UiUtils.parseIntSafe(resultCode);
          if (code == 999) {
            MessageDialog.createNotify(BasketActivityTab3Modify.this, message).show()
              .setResultListener(new ResultListener() {
                  public void onResult(MessageDialog.ButtonType type) {
                    if (MessageDialog.ButtonType.POSITIVE == type) {
                      Intent intent = new Intent(BasketActivityTab3Modify.this, LoginActivity.class);
                      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                      BasketActivityTab3Modify.this.startActivity(intent);
                      BasketActivityTab3Modify.this.finish();
                    } 
                  }
                });
          } else if (code == 100) {
            MessageDialog.createNotify(BasketActivityTab3Modify.this, message).show()
              .setResultListener(new ResultListener() {
                  public void onResult(MessageDialog.ButtonType type) {
                    if (MessageDialog.ButtonType.POSITIVE == type) {
                      // Result 1 is the value that BasketActivityTab3.onActivityResult checks
                      // before it reloads the list.
                      BasketActivityTab3Modify.this.setResult(1);
                      BasketActivityTab3Modify.this.finish();
                    } 
                  }
                });
          } else {
            MessageDialog.createNotify(BasketActivityTab3Modify.this, message).show();
          } 
        }
      });
    }
  }
}
