package kr.co.rennovel.common.activity.sugang;

import android.content.Intent;

import kr.co.rennovel.common.activity.main.LoginActivity;

import ui.dialog.MessageDialog;

/**
 * For a logged-out session, OK opens login and closes this screen. CLEAR_TOP with SINGLE_TOP
 * reuses a login screen already on the stack.
 */
class LoginRedirectListener implements MessageDialog.ResultListener {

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
