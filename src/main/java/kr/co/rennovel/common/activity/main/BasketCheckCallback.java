/*
 * Handles the server reply to the basket check that MainActivity.openMenu sends for menu 3, and
 * decides whether BasketActivity opens. onResult first closes the loading dialog that openMenu
 * showed, then branches on the record. A missing record offers a reconnect, id 999 leads back to
 * login, and ids 200 and 201 sync the database and open the basket (201 only after a message). Any
 * other id just shows the server text. The three nested listeners hold this callback to reach its
 * activity and menu index.
 */
package kr.co.rennovel.common.activity.main;

import android.content.Intent;

import app.AppConfig;
import app.parser.BaseXmlParser;
import app.univ.Record;

import kr.co.rennovel.common.activity.basket.BasketActivity;

import ui.dialog.MessageDialog;

/**
 * Both fields exist for the nested listeners, so a reconnect reopens the same menu on the same
 * activity.
 */
class BasketCheckCallback implements BaseXmlParser.ResultCallback {
    final MainActivity activity;
    final int menuIndex;

    BasketCheckCallback(MainActivity activity, int menuIndex) {
        this.activity = activity;
        this.menuIndex = menuIndex;
    }

    @Override
    public void onResult(Record record) {
        activity.dismissLoadingDialog();
        // With no record there is nothing to show, so a reconnect/cancel dialog appears. Its
        // listener repeats the whole openMenu request.
        if (record == null) {
            MessageDialog dialog = MessageDialog.createNotify(
                    activity,
                    AppConfig.messageStore.getText("alert_msg_07")
            );
            dialog.setPositiveButton(AppConfig.messageStore.getText("text_reconnect"));
            dialog.setNegativeButton(AppConfig.messageStore.getText("text_cancel"));
            dialog.setResultListener(new RetryListener(this));
            dialog.show();
            return;
        }

        // Id 999 shows the server's text, and confirming it returns to the login screen.
        if (record.getId() == 999) {
            MessageDialog dialog = MessageDialog.createNotify(activity, record.getContent());
            dialog.show();
            dialog.setResultListener(new LoginRedirectListener(this));
            return;
        }

        // Id 200 needs no user input: the database sync is started and the basket screen is opened
        // straight away.
        if (record.getId() == 200) {
            activity.syncDatabase();
            activity.startActivity(new Intent(activity, BasketActivity.class));
        } else if (record.getId() == 201) {
            // Id 201 shows the server message with a single OK button, and the basket opens only
            // once the dialog reports a result.
            MessageDialog dialog = MessageDialog.createNotify(activity, record.getContent());
            dialog.setPositiveButton(AppConfig.messageStore.getText("text_ok"));
            dialog.setResultListener(new ProceedListener(this));
            dialog.show();
        } else {
            MessageDialog.createNotify(activity, record.getContent()).show();
        }
    }

    /**
     * Only the positive (reconnect) button acts. openMenu shows the loading dialog again and
     * resends the check for the stored index, so the reply comes back to a new callback.
     */
    static class RetryListener implements MessageDialog.ResultListener {
        final BasketCheckCallback owner;

        RetryListener(BasketCheckCallback owner) {
            this.owner = owner;
        }

        @Override
        public void onResult(MessageDialog.ButtonType buttonType) {
            if (MessageDialog.ButtonType.POSITIVE == buttonType) {
                owner.activity.openMenu(owner.menuIndex);
            }
        }
    }

    static class LoginRedirectListener implements MessageDialog.ResultListener {
        final BasketCheckCallback owner;

        LoginRedirectListener(BasketCheckCallback owner) {
            this.owner = owner;
        }

        @Override
        public void onResult(MessageDialog.ButtonType buttonType) {
            if (MessageDialog.ButtonType.POSITIVE == buttonType) {
                // CLEAR_TOP with SINGLE_TOP brings an existing login screen forward rather than
                // stacking a new one. MainActivity is then finished so Back cannot return to it.
                Intent intent = new Intent(owner.activity, LoginActivity.class);
                intent.addFlags(
                        Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                Intent.FLAG_ACTIVITY_SINGLE_TOP
                );
                owner.activity.startActivity(intent);
                owner.activity.finish();
            }
        }
    }

    /**
     * The button type is ignored, because the 201 dialog offers only OK and any result means go
     * ahead.
     */
    static class ProceedListener implements MessageDialog.ResultListener {
        final BasketCheckCallback owner;

        ProceedListener(BasketCheckCallback owner) {
            this.owner = owner;
        }

        @Override
        public void onResult(MessageDialog.ButtonType buttonType) {
            owner.activity.syncDatabase();
            owner.activity.startActivity(new Intent(owner.activity, BasketActivity.class));
        }
    }
}
