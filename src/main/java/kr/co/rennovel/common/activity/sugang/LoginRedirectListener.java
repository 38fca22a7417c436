/*
 * Positive-button handler for the dialog shown when a save response has id 999: it opens
 * LoginActivity and finishes the registration screen.
 */
package kr.co.rennovel.common.activity.sugang;

import android.content.Intent;

import ui.dialog.MessageDialog;

import kr.co.rennovel.common.activity.main.LoginActivity;

class LoginRedirectListener implements MessageDialog.ResultListener {
    final SugangSaveCallback callback;

    LoginRedirectListener(SugangSaveCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onResult(MessageDialog.ButtonType button) {
        if (MessageDialog.ButtonType.POSITIVE == button) {
            Intent intent = new Intent(callback.activity, LoginActivity.class);
            // CLEAR_TOP with SINGLE_TOP brings back an existing LoginActivity in the task and
            // drops the screens above it.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_SINGLE_TOP);
            callback.activity.startActivity(intent);
            callback.activity.finish();
        }
    }
}
