/*
 * Turns the parsed reply to a SpareActivity entry request into a screen change on MainActivity,
 * keyed on the record id. A null record offers a retry, 999 shows the server text and then goes to
 * login, 200 opens SpareActivity at once, 201 opens it after its notice, and any other id just
 * shows the text. The stored menu index lets the retry rerun the same menu.
 */
package kr.co.rennovel.common.activity.main;

import app.AppConfig;
import app.parser.BaseXmlParser;
import app.univ.Record;

import android.content.Intent;

import kr.co.rennovel.common.activity.core.SpareActivity;

import ui.dialog.MessageDialog;

/**
 * SpareActivity 진입 요청의 응답 처리
 */
class SpareResponseHandler implements BaseXmlParser.ResultCallback {

    final MainActivity activity;
    final int menuIndex;

    SpareResponseHandler(MainActivity activity, int menuIndex) {
        this.activity = activity;
        this.menuIndex = menuIndex;
    }

    @Override
    public void onResult(Record result) {
        // Dismissed first so the loading dialog is gone on every branch, the null one included.
        activity.dismissLoadingDialog();
        if (result == null) {
            MessageDialog dlg = MessageDialog.createNotify(activity, AppConfig.messageStore.getText("alert_msg_07"));
            dlg.setPositiveButton(AppConfig.messageStore.getText("text_reconnect"));
            dlg.setNegativeButton(AppConfig.messageStore.getText("text_cancel"));
            dlg.setResultListener(new RetryListener(this));
            dlg.show();
            return;
        }
        if (result.getId() == 999) {
            MessageDialog.createNotify(activity, result.getContent()).show().setResultListener(new LoginRedirectListener(this));
            return;
        }
        if (result.getId() == 200) {
            activity.startActivity(new Intent(activity, SpareActivity.class));
            return;
        }
        if (result.getId() == 201) {
            MessageDialog dlg2 = MessageDialog.createNotify(activity, result.getContent());
            dlg2.setPositiveButton(AppConfig.messageStore.getText("text_ok"));
            dlg2.setResultListener(new SpareRedirectListener(this));
            dlg2.show();
        } else {
            MessageDialog.createNotify(activity, result.getContent()).show();
        }
    }
}
