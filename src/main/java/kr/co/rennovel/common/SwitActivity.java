/*
 * Entry screen that loads a native library, restores the saved language, and reads image, message
 * and config XML from assets into the shared stores. Each start checks the network and fetches a
 * university list from the current entry of UrlBuilder.univListUrls, advancing the shared index
 * per attempt. A failed or empty list retries on its own while the index is below 3 and after that
 * asks the user to reconnect or quit. A valid list is stored in the Session, and three seconds
 * later the handler closes the screen on rooted devices or expired sessions and otherwise opens
 * LoginActivity. The overridden startActivity finishes this screen after any launch.
 */
package kr.co.rennovel.common;

import app.AppConfig;
import app.BaseActivity;
import app.Session;
import app.SessionChecker;
import app.UrlBuilder;
import app.parser.BaseXmlParser;
import app.parser.UnivXmlParser;
import app.univ.Record;
import app.util.RootDetector;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import device.NetworkChecker;
import loader.XmlLoader;
import ui.dialog.MessageDialog;

import java.io.IOException;

import kr.co.rennovel.common.activity.main.LoginActivity;

public abstract class SwitActivity extends BaseActivity {
	
	static {
        	System.loadLibrary("native-lib");
	}


	private Context context;
	private boolean started = false;
	private String userId = "";
	private String selectedLanguage = "";
	private String lastError = "";

	@Override protected void initScreen() {}

	@Override public void onCreate(Bundle savedInstanceState) {
		// The session is marked logged in before super.onCreate runs.
		Session.getInstance().loggedIn = true;
		super.onCreate(savedInstanceState);
		context = this;

		SharedPreferences sharedPref;
		sharedPref = getSharedPreferences("SaveUserInfo", Activity.MODE_PRIVATE);
		if (null != sharedPref) {
			sharedPref.getString("id", "");
			// The language falls back to "ko" when none was saved.
			AppConfig.language = sharedPref.getString("choiceLanguage", "ko");
		}

		try
		{
			// The three loads share one try, so an IOException from one skips the loads after it.
			XmlLoader.loadImages(this, getApplicationContext().getAssets().open("images.xml"), AppConfig.imageStore, false);
			XmlLoader.loadMessages(this, getApplicationContext().getAssets().open("messages.xml"), AppConfig.messageStore , false);
			XmlLoader.loadConfigs(this, getApplicationContext().getAssets().open("config.xml"), AppConfig.configStore, false);
		} catch (IOException e) {
			e.printStackTrace();
		}

		handler = new Handler() {
			@Override public void handleMessage(Message msg) {
				super.handleMessage(msg);

				// Runs on this handler's thread about three seconds after a list with at least one
				// university; a rooted device or an expired session ends the screen with a message
				// instead of going on.
				if (RootDetector.isRooted()) {
					Toast.makeText(context, AppConfig.messageStore.getText("alert_msg_12"), Toast.LENGTH_SHORT).show();
					finish();
				} else if (new SessionChecker(context).isExpired()) {
					Toast.makeText(context, AppConfig.messageStore.getText("alert_msg_13"), Toast.LENGTH_SHORT).show();
					finish();
				} else {
					Intent loginIntent = new Intent(SwitActivity.this, LoginActivity.class);
					startActivity(loginIntent);
				}
			}
		};
	}

	private Handler handler;

	private void showRetryDialog() {
		// Each attempt has already advanced univListIndex, so starting from 0, attempts at 0, 1
		// and 2 fail, the index becomes 3 and the dialog asks the user instead.
		if (UrlBuilder.univListIndex < 3) {
			loadHostList();
			Toast.makeText(context, "대학정보 가져오는 중 ... ", Toast.LENGTH_LONG).show();
		} else {
			MessageDialog md = MessageDialog.createNotify(this, AppConfig.messageStore.getText("alert_msg_01"));
			md.setPositiveButton(AppConfig.messageStore.getText("text_reconnect"));
			md.setNegativeButton(AppConfig.messageStore.getText("text_cancel"));
			md.setResultListener(new MessageDialog.ResultListener() {
					@Override
					public void onResult(MessageDialog.ButtonType buttonType) {
						if (MessageDialog.ButtonType.POSITIVE == buttonType) loadHostList();
						else if (MessageDialog.ButtonType.NEGATIVE == buttonType) finish();
					}
				});
			md.show();
		}
	}

	private void loadHostList() {
		NetworkChecker nc = new NetworkChecker(
			getApplicationContext());

		if (nc.isNetworkAvailable() )
		{
			AppConfig.logger.debug(getClass().getName(), "Network Alive");
			// Wraps back to 0 so a retry past the end of the URL array does not index out of
			// bounds.
			if (UrlBuilder.univListIndex >= UrlBuilder.univListUrls.length) UrlBuilder.univListIndex = 0;
			UnivXmlParser parser = new UnivXmlParser();
			// The post-increment fetches the current URL and moves the index on, so the next
			// attempt uses the next URL.
			parser.fetchAsync(UrlBuilder.univListUrls[UrlBuilder.univListIndex++ ], new BaseXmlParser.ResultCallback()
			{
				@Override
				public void onResult(Record record)
				{
					if (null == record) showRetryDialog();
					else {
						Session s = Session.getInstance();
						app.univ.AppConfig config = (app.univ.AppConfig)record;
						if (config.getUnivCount() > 0) {
							// The delayed message is queued first and the catalog is stored right
							// after, so the checks and the login launch follow about three seconds
							// later.
							handler.sendEmptyMessageDelayed(0, 3000);
							s.setUnivCatalog(config);
						}
						else {
							AppConfig.logger.error(getLocalClassName(), "host univ xml error");
							showRetryDialog();
						}
					}
				}
			});
		}
		else
		{
			AppConfig.logger.debug(getClass().getName(), "Network Die");
			MessageDialog md = MessageDialog.createNotify(this, AppConfig.messageStore.getText("alert_msg_02") );
			// Only the positive button closes the screen; any other result leaves it open with no
			// new attempt until the next onStart.
			md.show().setResultListener(new MessageDialog.ResultListener() {
				@Override
				public void onResult(MessageDialog.ButtonType buttonType) {
					if (MessageDialog.ButtonType.POSITIVE == buttonType) finish();
				}
			});
		}
	}

	@Override protected void onStart() {
		super.onStart();
		// Runs on every start, including a return to this screen, so each one sends a fresh host
		// list request.
		loadHostList();
	}

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		// Finishing after every launch takes this screen off the back stack once LoginActivity
		// opens.
		finish();
	}
}
