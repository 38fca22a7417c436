/*
 * When the dialog's positive button is pressed, resends the save for the callback's course and
 * section, passing the activity's current extra string so those parameters reach the server.
 */
package kr.co.rennovel.common.activity.sugang;

import ui.dialog.MessageDialog;

class ExtraRetryListener implements MessageDialog.ResultListener {

    final SugangResponseCallback callback;

    ExtraRetryListener(SugangResponseCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onResult(MessageDialog.ButtonType button) {
        if (MessageDialog.ButtonType.POSITIVE == button) {
            this.callback.activity.sendSugangRequest(this.callback.lectCd, this.callback.bunban, this.callback.activity.extra);
        }
    }
}
