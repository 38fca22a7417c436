/*
 * Dialog callback that starts SpareActivity from the handler's MainActivity whatever button is
 * pressed, so closing the 201 notice still proceeds.
 */
package kr.co.rennovel.common.activity.main;

import android.content.Intent;

import kr.co.rennovel.common.activity.core.SpareActivity;

import ui.dialog.MessageDialog;

/** SpareActivity 화면으로 이동 리스너 */
class SpareRedirectListener implements MessageDialog.ResultListener {

    final SpareResponseHandler handler;

    SpareRedirectListener(SpareResponseHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onResult(MessageDialog.ButtonType type) {
        handler.activity.startActivity(new Intent(handler.activity, SpareActivity.class));
    }
}
