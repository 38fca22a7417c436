/*
 * Dialog listener that retries the university resource load for the stored callback's activity and
 * record when the positive button is pressed; other buttons do nothing.
 */
package kr.co.rennovel.common.activity.main;

import ui.dialog.MessageDialog;

class ReconnectClickListener implements MessageDialog.ResultListener {

    final ResourceLoginCallback callback;

    ReconnectClickListener(ResourceLoginCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onResult(MessageDialog.ButtonType buttonType) {
        if (MessageDialog.ButtonType.POSITIVE == buttonType) {
            callback.activity.loadUnivResource(callback.univRecord);
        }
    }

}
