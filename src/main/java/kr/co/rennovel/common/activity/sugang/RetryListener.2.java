package kr.co.rennovel.common.activity.sugang;

import ui.dialog.MessageDialog;

/**
 * Resends the same apply without passing through the queue again. Cancel does nothing.
 */
class RetryListener implements MessageDialog.ResultListener {

    final ResponseHandler handler;

    RetryListener(ResponseHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onResult(MessageDialog.ButtonType btn) {
        if (MessageDialog.ButtonType.POSITIVE == btn) {
        	handler.activity.requestSugang(handler.lectCd, handler.bunban, handler.extra);
        }
    }
}
