/*
 * Listener on the notice dialog left after a save response; whichever button closes it, an id 300
 * record opens the re-registration web screen for the same item and section.
 */
package kr.co.rennovel.common.activity.sugang;

import ui.dialog.MessageDialog;

import app.univ.Record;

class SaveReSugangListener implements MessageDialog.ResultListener {
    final SugangSaveCallback callback;
    final Record record;

    SaveReSugangListener(SugangSaveCallback callback, Record record) {
        this.callback = callback;
        this.record = record;
    }

    @Override
    public void onResult(MessageDialog.ButtonType button) {
        if (record.getId() == 300) {
            callback.activity.openReSugangWeb(callback.item, callback.bunban);
        }
    }
}
