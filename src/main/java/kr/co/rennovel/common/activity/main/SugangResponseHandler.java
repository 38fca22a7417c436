/*
 * Handles the parsed reply to a course-registration entry request for MainActivity, in the same
 * way as the spare flow but syncing the database before SugangActivity opens. Three nested
 * listeners hold this handler so they can reach its activity and menu index: one retries the menu
 * after a null result, one returns to login after 999, and one proceeds after 201.
 */
package kr.co.rennovel.common.activity.main;

import app.AppConfig;
import app.parser.BaseXmlParser;
import app.univ.Record;

import android.content.Intent;

import kr.co.rennovel.common.activity.sugang.SugangActivity;

import ui.dialog.MessageDialog;

class SugangResponseHandler implements BaseXmlParser.ResultCallback {

    final MainActivity activity;
    final int menuIndex;

    SugangResponseHandler(MainActivity activity, int menuIndex) {
        this.activity = activity;
        this.menuIndex = menuIndex;
    }

    @Override
    public void onResult(Record result) {
        activity.dismissLoadingDialog();
        if (result == null) {
            MessageDialog dlg = MessageDialog.createNotify(activity, AppConfig.messageStore.getText("alert_msg_07"));
            dlg.setPositiveButton(AppConfig.messageStore.getText("text_reconnect"));
            dlg.setNegativeButton(AppConfig.messageStore.getText("text_cancel"));
            dlg.setResultListener(new SugangRetryListener(this));
            dlg.show();
            return;
        }
        // 999 shows the server text; the login redirect happens only on the positive button.
        if (result.getId() == 999) {
            MessageDialog.createNotify(activity, result.getContent()).show().setResultListener(new SugangLoginRedirectListener(this));
        } else if (result.getId() == 200) {
            // syncDatabase runs before SugangActivity starts, on this 200 path and on the 201 path
            // through ProceedListener.
            activity.syncDatabase();
            activity.startActivity(new Intent(activity, SugangActivity.class));
        } else if (result.getId() == 201) {
            MessageDialog dlg2 = MessageDialog.createNotify(activity, result.getContent());
            dlg2.setPositiveButton(AppConfig.messageStore.getText("text_ok"));
            dlg2.setResultListener(new ProceedListener(this));
            dlg2.show();
        } else {
            MessageDialog.createNotify(activity, result.getContent()).show();
        }
    }

    static class SugangRetryListener implements MessageDialog.ResultListener {
        final SugangResponseHandler owner;

        SugangRetryListener(SugangResponseHandler owner) {
            this.owner = owner;
        }

        @Override
        public void onResult(MessageDialog.ButtonType buttonType) {
            // Reopening the stored menu index repeats the request through MainActivity.openMenu.
            if (MessageDialog.ButtonType.POSITIVE == buttonType) {
                owner.activity.openMenu(owner.menuIndex);
            }
        }
    }

    static class SugangLoginRedirectListener implements MessageDialog.ResultListener {
        final SugangResponseHandler owner;

        SugangLoginRedirectListener(SugangResponseHandler owner) {
            this.owner = owner;
        }

        @Override
        public void onResult(MessageDialog.ButtonType buttonType) {
            if (MessageDialog.ButtonType.POSITIVE == buttonType) {
                Intent intent = new Intent(owner.activity, LoginActivity.class);
                // Clears the activities above an existing LoginActivity and reuses it instead of
                // stacking a new one.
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
         * Runs for any button, so closing the 201 notice still proceeds to SugangActivity.
         */
        @Override
        public void onResult(MessageDialog.ButtonType buttonType) {
            owner.activity.syncDatabase();
            owner.activity.startActivity(new Intent(owner.activity, SugangActivity.class));
        }
    }
}
