/*
 * Runs when the reply message dialog closes, whatever button was pressed: a 200 reply closes the
 * detail screen, and a 300 reply opens the re-apply web screen for the same lecture.
 */
package kr.co.rennovel.common.activity.sugang;

import app.univ.Record;

import ui.dialog.MessageDialog;

class ResultErrorListener implements MessageDialog.ResultListener {

    final ResponseHandler handler;
    final Record result;

    ResultErrorListener(ResponseHandler handler, Record result) {
        this.handler = handler;
        this.result = result;
    }

    @Override
    public void onResult(MessageDialog.ButtonType btn) {
        if(result.getId() == 200) {
            handler.activity.finish();
        } else if(result.getId() == 300) {
            handler.activity.openReSugangWeb(handler.lectCd, handler.bunban);
        }
    }
}
