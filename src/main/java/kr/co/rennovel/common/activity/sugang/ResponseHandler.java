/*
 * Handles the reply to an apply request sent by SugangActivityTab3Detail.requestSugang. It closes
 * the loading dialog, clears the ticket, then branches on the reply id. A null reply offers a
 * retry, and 999 leads to the login screen. 300 and 301 split the content at '@' into a message
 * and extra parameters stored on the activity, 118 with macroCheck opens SugangMacro, and any
 * other id shows the content. The nested listeners, ExtraMessageListener and ResultErrorListener
 * read this handler's fields to act on the button the user picks.
 */
package kr.co.rennovel.common.activity.sugang;

import app.AppConfig;
import app.parser.BaseXmlParser;
import app.univ.Record;
import ui.dialog.MessageDialog;

import android.content.Intent;

import kr.co.rennovel.common.activity.main.LoginActivity;

class ResponseHandler implements BaseXmlParser.ResultCallback {
	
    /**
     * The request's arguments are kept so a listener can resend or reopen the screen for the same
     * lecture.
     */
    final SugangActivityTab3Detail activity;
	final String lectCd;
	final String bunban;
	final String extra;
	ResponseHandler(SugangActivityTab3Detail activity, String lectCd, String bunban, String extra) {
		this.activity = activity;
		this.lectCd = lectCd;
		this.bunban = bunban;
		this.extra = extra;
	}
	
    @Override
    public void onResult(Record rec) {

        activity.dismissLoadingDialog();

    	// Every reply clears the ticket, so a ticket moved in by onActivityResult goes out with
    	// exactly one request.
    	activity.ticket = null;
    	
        if(rec == null) {
            MessageDialog dialog = MessageDialog.createNotify(activity, AppConfig.messageStore.get("alert_msg_07"));
            dialog.setPositiveButton(AppConfig.messageStore.get("text_reconnect"));
            dialog.setNegativeButton(AppConfig.messageStore.get("text_cancel"));
            dialog.setResultListener(new RetryListener(this));
            dialog.show();
        } else if(rec.getId() == 999) { // 로그아웃
            MessageDialog.createNotify(activity, rec.getContent()).show().setResultListener(new LoginRedirectListener(this));
        } else {
        	MessageDialog alert = null;
        	if(rec.getId() == 300) {
        		// 추가적인 등록절차가 필요한 경우
        		String[]  sArr = rec.getContent().split("@");
        		// For content "msg@a=1", sArr[0] is "msg" and extraParams becomes "a=1"; sArr is
        		// empty only when the content is made of '@' characters alone, and then
        		// extraParams keeps its old value.
        		String strMsg = "";
        		if (sArr.length > 0) {
        			strMsg = sArr[0];
        			activity.extraParams = rec.getContent().replace(sArr[0]+"@", "");
        		}
        		// Content that starts with '@' gives an empty message, which opens the re-apply
        		// web screen at once; a non-empty message shows a dialog whose listener opens it
        		// later.
        		if ("".equals(strMsg)) {
        			activity.openReSugangWeb(lectCd, bunban);
        		} else {
        			alert = MessageDialog.createNotify(activity, strMsg).show();
        		}
            
        	} else if (rec.getId() == 301) {
    			String[]  sArr = rec.getContent().split("@");
    			String strMsg = "";
    			if (sArr.length > 0) {
    				strMsg = sArr[0];
    				activity.extraParams = rec.getContent().replace(sArr[0]+"@", "");
    			}
	            // Unlike 300, the 301 message is shown even when empty, and OK resends through
	            // ExtraMessageListener with the new extraParams appended.
	            MessageDialog dialog = MessageDialog.createNotify(activity, strMsg);
	            dialog.setPositiveButton(AppConfig.messageStore.get("text_ok"));
	            dialog.setNegativeButton(AppConfig.messageStore.get("text_cancel"));
	            dialog.setResultListener(new ExtraMessageListener(this));
	            dialog.show();
        	} else if (rec.getId() == 118 && activity.macroCheck) {
        		// The 118 content waits in nextTicket; onActivityResult moves it into ticket only
        		// if SugangMacro returns result 200.
        		activity.nextTicket = rec.getContent();
        		Intent intent = new Intent(activity.context, SugangMacro.class);
        		activity.startActivityForResult(intent, 1);
        	} else {
        		alert = MessageDialog.createNotify(activity, rec.getContent()).show();
        	}
        	
        	// alert is set only for a 300 reply with a message and for unmatched ids;
        	// ResultErrorListener then acts on the reply id when the dialog closes.
        	if(alert != null){
        		alert.setResultListener(new ResultErrorListener(this, rec));
        	}
        }
    }

    /**
     * Resends with the original extra only, without extraParams; the negative button leaves the
     * screen open.
     */
    static class RetryListener implements MessageDialog.ResultListener {

        final ResponseHandler handler;

        RetryListener(ResponseHandler handler) {
            this.handler = handler;
        }

        @Override
        public void onResult(MessageDialog.ButtonType btn) {
            if (MessageDialog.ButtonType.POSITIVE == btn) {
            	handler.activity.requestSugang(handler.lectCd, handler.bunban, handler.extra);
            }
        }
    }

    /**
     * CLEAR_TOP with SINGLE_TOP reuses a running LoginActivity in the task and closes the
     * activities above it, and the detail screen finishes as well.
     */
    static class LoginRedirectListener implements MessageDialog.ResultListener {

        final ResponseHandler handler;

        LoginRedirectListener(ResponseHandler handler) {
            this.handler = handler;
        }

        @Override
        public void onResult(MessageDialog.ButtonType btn) {
            if(MessageDialog.ButtonType.POSITIVE == btn) {
                Intent intent = new Intent(handler.activity, LoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                handler.activity.startActivity(intent);
                handler.activity.finish();
            }
        }
    }
}
