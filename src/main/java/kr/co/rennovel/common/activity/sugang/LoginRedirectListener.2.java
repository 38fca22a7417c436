package kr.co.rennovel.common.activity.sugang;

import android.content.Intent;

import kr.co.rennovel.common.activity.main.LoginActivity;

import ui.dialog.MessageDialog;

/**
 * Used for 999 replies. The positive button returns to LoginActivity, reusing an existing instance
 * and clearing the screens above it, then closes the registration screen. Other buttons leave it
 * open.
 */
class LoginRedirectListener implements MessageDialog.ResultListener {

    final SugangResponseCallback callback;

    LoginRedirectListener(SugangResponseCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onButtonClick(MessageDialog.ButtonType button) {
        if (MessageDialog.ButtonType.POSITIVE == button) {
            Intent redirectIntent = new Intent(this.callback.activity, LoginActivity.class);
            redirectIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

            this.callback.activity.startActivity(redirectIntent);

            this.callback.activity.finish();
        }
    }
}
