/*
 * Acts as an uncaught-exception handler that turns a crash into a text report, uploads it with
 * device and login details, and then passes the crash on to whatever default handler existed when
 * it was constructed. uncaughtException builds the text with buildReportText, blocks in sendReport
 * until the upload thread ends, and only then delegates. The upload URL and the user details come
 * from shared preferences. Without a stored URL nothing is sent, but the crash is still delegated.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

import device.AppInfo;

public class CrashReporter implements Thread.UncaughtExceptionHandler {
	/** 다른 ExceptionHandler로 연결 */
	private Thread.UncaughtExceptionHandler defaultHandler;
	private Context context;

	public CrashReporter(Context context) {
		this.context = context;
		/** Keeps the previous default uncaughtExceptionHandler */
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
	}

	/**
	 * With no previous handler, nothing more happens after the report.
	 */
	private void delegateToDefaultHandler(Thread thread, Throwable throwable) {
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, throwable);
		}
	}

	/**
	 * Counts the frames the two traces share at their tails, walking backwards from the ends. For
	 * [a,b,c,d] and [x,c,d] it matches d, then c, then stops at b against x and returns 2.
	 */
	private static int countCommonFrames(StackTraceElement[] trace,
			StackTraceElement[] trace2) {
		int i = trace2.length;
		int j = trace.length;
		int k = 0;
		do {
			if (--i < 0 || --j < 0 || !trace2[i].equals(trace[j]))
				return k;
			k++;
		} while (true);
	}

	private void sendReport(final String body) {

		String releaseUrl;

		/** 전문로그 전송 */
		SharedPreferences pref = context.getSharedPreferences("SaveUnivInfo" ,Context.MODE_PRIVATE);
		if(pref != null) {
			releaseUrl = pref.getString("ReleaseUrlLog", null);
		} else {
			releaseUrl = "unknown";
		}
		
		if(releaseUrl != null) {
			final String uploadUrl = releaseUrl;
			
			// The upload runs on its own thread because Android forbids network access on the main
			// thread, and the crash may have happened there.
			Thread upload = new Thread() {
		        @Override
		        public void run() {
		            
		        	try {
		        		
		        		String univName = "";
		        		String userid = "";
		        		
		        		/** 로그인 정보 */
		            	SharedPreferences pref2 = context.getSharedPreferences("SaveUserInfo",
								Context.MODE_PRIVATE);
		                if(pref2!= null) {
		                	univName = pref2.getString("univ", "unknown");
		                	userid = pref2.getString("id", "unknown");
		                } else {
		                	univName = "unknown";
		                	userid = "unknown";
		                }

		                /** 앱 정보  */
		                AppInfo appInfo = new AppInfo(context);
		                
		                /** 파라미터 추가  */
		        		ArrayList<NameValuePair>pairs = new ArrayList<NameValuePair>();
		        		pairs.add(new BasicNameValuePair("OS", "AND"));
		        		pairs.add(new BasicNameValuePair("APP", "DEF"));
		        		pairs.add(new BasicNameValuePair("PACKAGE", appInfo.getPackageName()));
		        		pairs.add(new BasicNameValuePair("VERSION", appInfo.getVersionName()));
		        		pairs.add(new BasicNameValuePair("UNIV", univName));
		        		pairs.add(new BasicNameValuePair("SID", userid));
		        		pairs.add(new BasicNameValuePair("MODEL", Build.MODEL));
		        		pairs.add(new BasicNameValuePair("SDK_VERSION", String.valueOf(Build.VERSION.SDK_INT)));
		    			// The fields are form-encoded as UTF-8. Failures inside the thread are
		    			// only printed, so the join below still returns and the crash is still
		    			// delegated.
		    			pairs.add(new BasicNameValuePair("MESSAGE", body));

		    			/** 로그 업로드  */
		    			UploadClient client = new UploadClient();
		            	UrlEncodedFormEntity entity = new UrlEncodedFormEntity(pairs, "UTF-8");
		                client.upload(uploadUrl, entity);
		        	} catch(Exception e) {
        				e.printStackTrace();
        			}
		        }
		    };
			upload.start();
			// uncaughtException hands on to the default handler, which ends the process, only once
			// the report is sent
			try {
				upload.join();
			} catch (InterruptedException e) {
			}
			
		}
	}

	private static String buildReportText(Thread thread, Throwable throwable) {
		StringBuilder body = new StringBuilder();
		body.append("FATAL EXCEPTION: " + thread.getName() + "\n");
		body.append(throwable.toString() + "\n");
		StackTraceElement trace[] = throwable.getStackTrace();
		int length = trace.length;
		for (int i = 0; i < length; i++) {
			body.append("    at " + trace[i] + "\n");
		}

		Throwable throwableCause = throwable.getCause();
		while (throwableCause != null) {
			body.append("Caused by: ");
			body.append(throwableCause.toString());
			body.append("\n");

			StackTraceElement causeTrace[] = throwableCause
					.getStackTrace();

			// Frames the cause shares with its enclosing trace collapse into a "... m more" line,
			// as in the standard Java stack-trace format. trace then moves to this cause, so the
			// next cause is compared against it.
			int m = countCommonFrames(causeTrace, trace);
			for (int l = 0; l < causeTrace.length - m; l++) {
				body.append("    at " + causeTrace[l].toString() + "\n");
			}
			if (m > 0) {
				body.append("    ... " + m + " more");
			}

			throwableCause = throwableCause.getCause();
			trace = causeTrace;
		}

		return body.toString();
	}

	@Override
	public void uncaughtException(Thread thread, Throwable throwable) {
		String reportText = buildReportText(thread, throwable);

		/** 전문로그 전송  */
		sendReport(reportText);

		/** 디폴트 예외처리로 */
		delegateToDefaultHandler(thread, throwable);
	}
}
