/*
 * Retry handler for the no-response dialog after a save: a positive press calls saveSugang again
 * with the same item, section and suffix.
 */
package kr.co.rennovel.common.activity.sugang;

import ui.dialog.MessageDialog;

class SaveRetryListener implements MessageDialog.ResultListener {
    final SugangSaveCallback callback;

    SaveRetryListener(SugangSaveCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onResult(MessageDialog.ButtonType button) {
        if (MessageDialog.ButtonType.POSITIVE == button) {
            callback.activity.saveSugang(callback.item, callback.bunban, callback.extra);
        }
    }
}
