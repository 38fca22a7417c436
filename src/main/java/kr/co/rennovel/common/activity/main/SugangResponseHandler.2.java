package kr.co.rennovel.common.activity.main;

import android.content.Intent;

import app.AppConfig;
import app.parser.BaseXmlParser;
import app.univ.Record;

import kr.co.rennovel.common.activity.sugang.SugangActivity;

import ui.dialog.MessageDialog;

/**
 * Handles the server check for menu 4 before SugangActivity opens. The loading dialog is dismissed
 * first on every path.
 */
class SugangResponseHandler implements BaseXmlParser.ResultCallback {
    final MainActivity activity;
    final int menuIndex;

    SugangResponseHandler(MainActivity activity, int menuIndex) {
        this.activity = activity;
        this.menuIndex = menuIndex;
    }

    @Override
    public void onResult(Record record) {
        activity.dismissLoadingDialog();
        // A null record means the request gave no result. Reconnect calls openMenu again with the
        // same number, repeating the check.
        if (record == null) {
            MessageDialog dialog = MessageDialog.createNotify(activity, AppConfig.settingsStore.getText("alert_msg_07"));
            dialog.setPositiveButton(AppConfig.settingsStore.getText("text_reconnect"));
            dialog.setNegativeButton(AppConfig.settingsStore.getText("text_cancel"));
            dialog.setResultListener(new RetryListener(this));
            dialog.show();
            return;
        }

        // 999 shows the server's message, and OK returns to login.
        if (record.getId() == 999) {
            MessageDialog dialog = MessageDialog.createNotify(activity, record.getContent());
            dialog.show();
            dialog.setResultListener(new LoginRedirectListener(this));
            return;
        }

        // 200 refreshes the local database, then opens the screen. 201 shows the server's notice
        // first. Any other code only shows the message.
        if (record.getId() == 200) {
            activity.syncDatabase();
            activity.startActivity(new Intent(activity, SugangActivity.class));
        } else if (record.getId() == 201) {
            MessageDialog dialog = MessageDialog.createNotify(activity, record.getContent());
            dialog.setPositiveButton(AppConfig.settingsStore.getText("text_ok"));
            dialog.setResultListener(new ProceedListener(this));
            dialog.show();
        } else {
            MessageDialog.createNotify(activity, record.getContent()).show();
        }
    }

    static class RetryListener implements MessageDialog.ResultListener {
        final SugangResponseHandler owner;

        RetryListener(SugangResponseHandler owner) {
            this.owner = owner;
        }

        @Override
        public void onDialogClick(MessageDialog.ButtonType buttonType) {
            if (MessageDialog.ButtonType.POSITIVE == buttonType) {
                owner.activity.openMenu(owner.menuIndex);
            }
        }
    }

    static class LoginRedirectListener implements MessageDialog.ResultListener {
        final SugangResponseHandler owner;

        LoginRedirectListener(SugangResponseHandler owner) {
            this.owner = owner;
        }

        @Override
        public void onDialogClick(MessageDialog.ButtonType buttonType) {
            if (MessageDialog.ButtonType.POSITIVE == buttonType) {
                Intent intent = new Intent(owner.activity, LoginActivity.class);
                // CLEAR_TOP with SINGLE_TOP reuses a LoginActivity already in the task and removes
                // the screens above it.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                owner.activity.startActivity(intent);
                owner.activity.finish();
            }
        }
    }

    static class ProceedListener implements MessageDialog.ResultListener {
        final SugangResponseHandler owner;

        ProceedListener(SugangResponseHandler owner) {
            this.owner = owner;
        }

        /**
         * The button type is not checked, so closing the 201 notice in any way still proceeds.
         */
        @Override
        public void onDialogClick(MessageDialog.ButtonType buttonType) {
            owner.activity.syncDatabase();
            owner.activity.startActivity(new Intent(owner.activity, SugangActivity.class));
        }
    }
}
