/*
 * Positive-button handler for the confirm shown on a save response with id 301; it resubmits the
 * same item and section.
 */
package kr.co.rennovel.common.activity.sugang;

import ui.dialog.MessageDialog;

class ExtraInputDialogListener implements MessageDialog.ResultListener {
    final SugangSaveCallback callback;

    ExtraInputDialogListener(SugangSaveCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onResult(MessageDialog.ButtonType button) {
        if (MessageDialog.ButtonType.POSITIVE == button) {
            // A null suffix counts as empty, so suffix &a=1 and extraInput &b=2 resubmit with
            // &a=1&b=2.
            callback.activity.saveSugang(callback.item, callback.bunban,
                    (callback.extra == null ? "" : callback.extra)
                            + callback.activity.extraInput);
        }
    }
}
