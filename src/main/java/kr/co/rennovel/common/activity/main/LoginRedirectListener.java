/*
 * Dialog callback that, on the positive button only, sends the handler's MainActivity to
 * LoginActivity and finishes it; any other button leaves the screen as is.
 */
package kr.co.rennovel.common.activity.main;

import android.content.Intent;

import ui.dialog.MessageDialog;

/** 로그인 화면으로 이동 리스너 */
class LoginRedirectListener implements MessageDialog.ResultListener {

    final SpareResponseHandler handler;

    LoginRedirectListener(SpareResponseHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onResult(MessageDialog.ButtonType type) {
        if (MessageDialog.ButtonType.POSITIVE == type) {
            Intent intent = new Intent(handler.activity, LoginActivity.class);
            // CLEAR_TOP with SINGLE_TOP drops the activities above an existing LoginActivity and
            // reuses it.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            handler.activity.startActivity(intent);
            handler.activity.finish();
        }
    }
}
