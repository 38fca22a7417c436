/*
 * Once the dialog closes, whichever button was pressed, opens the re-registration page for the
 * callback's course and section, but only when the stored record's id is 300.
 */
package kr.co.rennovel.common.activity.sugang;

import app.univ.Record;

import ui.dialog.MessageDialog;

class ReSugangListener implements MessageDialog.ResultListener {

    final SugangResponseCallback callback;
    final Record record;

    ReSugangListener(SugangResponseCallback callback, Record record) {
        this.callback = callback;
        this.record = record;
    }

    @Override
    public void onResult(MessageDialog.ButtonType button) {
        if (this.record.getId() == 300) {
            this.callback.activity.openReSugangPage(this.callback.lectCd, this.callback.bunban);
        }
    }
}
