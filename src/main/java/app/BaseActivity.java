/*
 * Provides a base activity that installs the crash reporter, checks the session on creation and
 * keeps one blocking loading dialog that the web view client shows on page start and hides on page
 * finish. Every touch and every creation sends a session timer broadcast stamped with the current
 * time. Subclasses supply initScreen, which runs on each onStart after
 * MainActivity.currentActivity is pointed at this activity. The nested web clients route marked
 * URLs to an external viewer, show SSL errors and turn JavaScript alert and confirm calls into
 * native dialogs.
 */
package app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.net.URLEncoder;

import app.imageloader.ViewDrawableBinder;
import app.util.CrashReporter;
import kr.co.rennovel.common.activity.main.LoginActivity;
import kr.co.rennovel.common.activity.main.MainActivity;
import ui.dialog.MessageDialog;

public abstract class BaseActivity extends Activity
{
	private Context appContext;

	ProgressDialog loadingDialog = null;

	/**
	 * 알림 표시 후 로그인 화면으로 이동
	 */
	public Runnable logoutTask = new Runnable()
	{
		@Override
		public void run()
		{
			final MessageDialog dialog = MessageDialog
					.createNotify(
							BaseActivity.this,
							AppConfig.messageStore
									.getText("alert_msg_25"));
			dialog.setPositiveButton(AppConfig.messageStore.getText("text_ok"));
			dialog.setResultListener(new MessageDialog.ResultListener()
			{
				@Override
				public void onResult(MessageDialog.ButtonType which)
				{
					if (MessageDialog.ButtonType.POSITIVE == which)
					{
						Session.getInstance().getUserProfile().setSessionActive(false);
						finish();
					}

					Session.getInstance().getUserProfile().setSessionActive(false);

					// 로그인 화면으로 이동
					Intent intent = new Intent(
							BaseActivity.this,
							LoginActivity.class);
					// NO_HISTORY keeps the login screen off the back stack, and CLEAR_TOP with
					// SINGLE_TOP reuses an existing login instance instead of stacking a new one.
					intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
							| Intent.FLAG_ACTIVITY_SINGLE_TOP
							| Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
			});

			dialog.show();
		}
	};

	/**
	 * 현재 보고있는 로딩화면을 종료하는 메소드
	 */
	public void dismissLoadingDialog()
	{
		// The field is cleared only when the dialog was showing, so a dialog that was created but
		// never shown stays referenced.
		if (loadingDialog != null && loadingDialog.isShowing())
		{
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}

	/**
	 * URL 인코딩 후 공백과 일부 특수문자를 원래 문자로 되돌린다
	 */
	public String encodeUrlParam(String originStr)
	{
		// Null and empty input both return the empty string without encoding.
		String encodeStr = "";


		if (originStr == null || "".equals(originStr))
		{
			return encodeStr;
		}
		try
		{
			// Example: "a b&c" encodes to "a+b%26c", the plus becomes "%20" and then a space, and
			// "%26" becomes "&", giving "a b&c" again.
			encodeStr = URLEncoder.encode(originStr, "UTF-8");
			// This rewrite runs before "%2B" is restored, so a literal plus from the input is not
			// turned into a space.
			encodeStr = encodeStr.replaceAll("\\+", "%20");
			encodeStr = encodeStr.replaceAll("\\%20", " ");
			encodeStr = encodeStr.replaceAll("\\%21", "!");
			encodeStr = encodeStr.replaceAll("\\%23", "#");
			encodeStr = encodeStr.replaceAll("\\%26", "&");
			encodeStr = encodeStr.replaceAll("\\%27", "'");
			encodeStr = encodeStr.replaceAll("\\%28", "(");
			encodeStr = encodeStr.replaceAll("\\%29", ")");
			encodeStr = encodeStr.replaceAll("\\%40", "@");
			encodeStr = encodeStr.replaceAll("\\%60", "`");
			encodeStr = encodeStr.replaceAll("\\%2B", "+");
			encodeStr = encodeStr.replaceAll("\\%3D", "=");
			encodeStr = encodeStr.replaceAll("\\%7E", "~");
			// %25 last, so that a restored % does not join the text after it into another code
			encodeStr = encodeStr.replaceAll("\\%25", "%");

			return encodeStr;
		} catch (Exception e)
		{
			// Any exception from encoding yields the empty string, the same as empty input.
			return "";
		}
	}

	/*
	 * @see android.app.Activity#onBackPressed() 뒤로가기 이벤트 발생시<br><br>
	 */
	@Override
	public void onBackPressed()
	{
		// Back presses are swallowed while the loading dialog is up, so the user cannot leave
		// mid-load.
		if (loadingDialog != null && loadingDialog.isShowing())
		{
			return;
		} else
		{
			super.onBackPressed();
		}
	}

	/*
	 * @see
	 * android.app.Activity#onConfigurationChanged(android.content.res.Configuration
	 * ) 스크린의 방향이 바뀔때 실행되는 메소드<br><br>
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}

	/*
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 * 최초 실행시
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		this.appContext = this;

		if (!Session.getInstance().loggedIn)
		{
			// Without a logged-in session the process is ended before anything else runs.
			android.os.Process.killProcess(android.os.Process.myPid());
		}

		// The instanceof check keeps the crash reporter from being installed again by every
		// activity that starts.
		if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashReporter))
		{
			Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(this));
		}

		// 조건에 해당하는 화면에서 인증되지 않았으면 알림 후 종료
		if (this.getClass().getName().indexOf("SwitActivity") > 0
				&& this.getClass().getName().indexOf("LoginActivity") > 0)
		{
			if (!Session.getInstance().getUserProfile().isAuthorized())
			{
				final MessageDialog dialog = MessageDialog
						.createNotify(
								this,
								AppConfig.messageStore
										.getText("alert_msg_18"));
				dialog.setResultListener(new MessageDialog.ResultListener()
				{
					@Override
					public void onResult(MessageDialog.ButtonType which)
					{
						System.exit(0);
					}
				});
				dialog.show();
			}
		}

		super.onCreate(savedInstanceState);

		// Creating an activity counts as activity for the session timer, the same as a touch.
		sendTimerBroadcast();
	}

	/*
	 * @see android.app.Activity#onDestroy() 액티비티 종료<br><br>
	 */
	@Override
	protected void onDestroy()
	{
		dismissLoadingDialog();
		super.onDestroy();

	}

	/*
	 * @see android.app.Activity#onRestart()
	 */
	@Override
	protected void onRestart()
	{
		// Both onRestart and onStart record this activity as current, so the reference follows
		// whichever screen is in front.
		MainActivity.currentActivity = this;
		super.onRestart();
	}

	@Override
	protected void onResume()
	{
		super.onResume();

	}

	@Override
	protected void onStart()
	{
		MainActivity.currentActivity = this;
		super.onStart();
		// initScreen runs after super.onStart, so it runs again each time the activity returns to
		// the foreground.
		initScreen();
	}


	/**
	 * <b> setContentView </b> setContentView를 override하기 위한 메소드 setContentView에
	 * LayoutInflater를 override하기 위해<br>
	 * 
	 * @param layoutResID
	 */
	@Override
	public void setContentView(int layoutResID)
	{
		View contentView = getLayoutInflater().inflate(layoutResID, null);
		ViewDrawableBinder.create(this, contentView, "bg_common");

		// This call goes to the View overload, not back into this override, so there is no
		// recursion.
		setContentView(contentView);


	}

	/**
	 * 로그인 화면일 경우 처리
	 * 
	 * @param layoutResID
	 */
	public void setLoginLayout(int layoutResID)
	{
		View contentView = getLayoutInflater().inflate(layoutResID, null);
		ViewDrawableBinder.create(this, contentView, "bg_login");
		setContentView(contentView);
	}

	/**
	 * 메인 화면일 경우 처리
	 * 
	 * @param layoutResID
	 */
	public void setMainLayout(int layoutResID)
	{
		// Unlike the other layout helpers, the main layout gets a plain color parsed from the
		// "bgcolor_main" config text rather than a bound drawable; Color.parseColor throws if that
		// text is not a valid color.
		View contentView = getLayoutInflater().inflate(layoutResID, null);
		contentView
				.setBackgroundColor(Color.parseColor(AppConfig.configStore.getText("bgcolor_main")));
		setContentView(contentView);
	}

	/**
	 * 세션타이머 임시 등록
	 */
	protected void sendTimerBroadcast()
	{
		// The broadcast carries the data URI "session:" and the send time in milliseconds under
		// "atime".
		Intent intent = new Intent("android.intent.action.TIMMER");
		intent.setData(Uri.parse("session:"));
		intent.putExtra("atime", System.currentTimeMillis());
		sendBroadcast(intent);
	}

	@Override
	public boolean dispatchTouchEvent(final MotionEvent e)
	{
		// Every touch refreshes the timer before the event is delivered to the views.
		sendTimerBroadcast();
		return super.dispatchTouchEvent(e);
	}

	/**
	 * 로딩화면을 보여주는 메소드
	 */
	public void showLoadingDialog()
	{
		// Any visible dialog is dismissed first, so the field only ever tracks one dialog.
		if ((loadingDialog != null) && loadingDialog.isShowing())
		{
			dismissLoadingDialog();
		}

		try
		{
			loadingDialog = new ProgressDialog(this, ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
			loadingDialog.setMessage(AppConfig.messageStore
					.getText("alert_loading_01"));
			loadingDialog.setIndeterminate(true);
			// The dialog cannot be cancelled, and onBackPressed also ignores back while it shows,
			// so only dismissLoadingDialog removes it.
			loadingDialog.setCancelable(false);
			loadingDialog.show();
		}
		catch(Exception e)
		{
			// A failure to create or show the dialog is only logged, and loadingDialog may then
			// hold a dialog that is not showing.
			AppConfig.logger.debug("hee6","Already processed...." +e.getMessage());
		}
	}

	/**
	 * activity별 init methods， <br/>
	 * 각 액티비티 부분에서 구현<br/>
	 */
	protected abstract void initScreen();

	public class AppWebViewClient extends WebViewClient
	{

		private Context clientContext;
		/**
		 * An empty "hybridCallBrowser" config text falls back to "swit_call_browser" as the marker
		 * that sends a URL to an external viewer.
		 */
		private String browserScheme = "".equals(AppConfig.configStore
				.getText("hybridCallBrowser")) ? "swit_call_browser" : AppConfig.configStore
				.getText("hybridCallBrowser");

		public AppWebViewClient(Context context)
		{
			clientContext = context;
		}

		@Override
		public void onLoadResource(WebView view, String url)
		{

		}

		@Override
		public void onPageFinished(WebView view, String url)
		{
			dismissLoadingDialog();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon)
		{
			showLoadingDialog();
		}

		@Override
		public void onReceivedSslError(final WebView view,
				final SslErrorHandler handler, SslError error)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(
					this.clientContext);
			String message = AppConfig.messageStore.getText("alert_msg_ssl");
			StringBuffer sb = new StringBuffer();
			switch (error.getPrimaryError())
			{
				case android.net.http.SslError.SSL_NOTYETVALID :
					sb.append("The certificate is not yet valid.");
					break;
				case android.net.http.SslError.SSL_EXPIRED :
					sb.append("The certificate has expired.");
					break;
				case android.net.http.SslError.SSL_IDMISMATCH :
					sb
							.append("The certificate Hostname mismatch.");
					break;
				case android.net.http.SslError.SSL_UNTRUSTED :
					sb
							.append("The certificate authority is not trusted.");
					break;
				default :
					sb.append("보안 인증서에 오류가 있습니다.");
					break;
			}
			// When a configured SSL message exists, the dialog shows only that message; the
			// per-error description is shown only when the config text is null or empty.
			if ((message != null) && !"".equals(message))
			{
				sb.append(message);
				builder.setTitle("SSL Certificate Error");
				builder.setMessage(message);
			}
			else
			{
				builder.setTitle("SSL Certificate Error");
				builder.setMessage(sb.toString());
			}
			// The dialog's only button cancels the load through the handler; this client never
			// calls proceed.
			builder.setNegativeButton("cancel",
					new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialogInterface,
								int id)
						{
							handler.cancel();
						}
					});
			builder.create().show();
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			// The match is a substring test, so the marker can appear anywhere in the URL.
			if (url.contains(browserScheme))
			{
				Context context = view.getContext();
				context.startActivity(new Intent(Intent.ACTION_VIEW, Uri
						.parse(url)));
				return true;
			}
			else
			{
				// All other URLs are loaded in the same WebView, and returning true in both
				// branches stops the WebView from also handling the load itself.
				view.loadUrl(url);
				return true;
			}
		}
	}

	public class AppWebChromeClient extends WebChromeClient
	{
		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				final JsResult result)
		{
			// The dialog cannot be cancelled, so the page's JsResult is always settled by the OK
			// button.
			new AlertDialog.Builder(view.getContext(),
					ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT).setTitle("알림")
					.setMessage(message)
					.setPositiveButton(android.R.string.ok,
							new AlertDialog.OnClickListener()
							{
								public void onClick(DialogInterface dialog,
										int which)
								{
									result.confirm();
								}
							}).setCancelable(false).create().show();


			return true;
		}

		@Override
		public boolean onJsConfirm(WebView view, String url, String message,
				final JsResult result)
		{

			// OK confirms and Cancel cancels; since the dialog cannot be cancelled, the page
			// always receives one of the two answers.
			new AlertDialog.Builder(view.getContext(),
					ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT).setTitle("알림")
					.setMessage(message)
					.setPositiveButton(android.R.string.ok,
							new AlertDialog.OnClickListener()
							{
								public void onClick(DialogInterface dialog,
										int which)
								{
									result.confirm();
								}
							})
					.setNegativeButton(android.R.string.cancel,
							new AlertDialog.OnClickListener()
							{
								public void onClick(DialogInterface dialog,
										int which)
								{
									result.cancel();
								}
							}).setCancelable(false).create().show();


			// Returning true tells the WebView that the app supplies the dialog and the result.
			return true;
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress)
		{

		}
	}
}
