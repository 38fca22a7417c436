/*
 * Resends the apply request after the user presses the positive button on the 301 reply dialog,
 * appending the activity's current extraParams to the handler's extra, with a null extra treated
 * as empty.
 */
package kr.co.rennovel.common.activity.sugang;

import ui.dialog.MessageDialog;

class ExtraMessageListener implements MessageDialog.ResultListener {

    final ResponseHandler handler;

    ExtraMessageListener(ResponseHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onResult(MessageDialog.ButtonType btn) {
        if (MessageDialog.ButtonType.POSITIVE == btn) {
        	handler.activity.requestSugang(handler.lectCd, handler.bunban
       							, (handler.extra == null?"":handler.extra) + handler.activity.extraParams );
        }
    }
}
