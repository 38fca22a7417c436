/*
 * On the positive button, resends the save for the callback's course and section with a null
 * extra, so no extra parameters are appended to the request URL.
 */
package kr.co.rennovel.common.activity.sugang;

import ui.dialog.MessageDialog;

class RetryListener implements MessageDialog.ResultListener {

    final SugangResponseCallback callback;

    RetryListener(SugangResponseCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onResult(MessageDialog.ButtonType button) {
        if (MessageDialog.ButtonType.POSITIVE == button) {
            this.callback.activity.sendSugangRequest(
                    this.callback.lectCd,
                    this.callback.bunban,
                    null
            );
        }
    }
}
