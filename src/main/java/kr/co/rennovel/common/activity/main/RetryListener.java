/*
 * On the positive button, reopens the handler's stored menu index on MainActivity, which repeats
 * the request that returned no result; other buttons do nothing.
 */
package kr.co.rennovel.common.activity.main;

import ui.dialog.MessageDialog;

/** 재시도 선택 리스너 */
class RetryListener implements MessageDialog.ResultListener {

    final SpareResponseHandler handler;

    RetryListener(SpareResponseHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onResult(MessageDialog.ButtonType type) {
        if (MessageDialog.ButtonType.POSITIVE == type) {
            handler.activity.openMenu(handler.menuIndex);
        }
    }
}
