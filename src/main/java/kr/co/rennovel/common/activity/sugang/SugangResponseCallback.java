/*
 * Handles the parsed reply to a save sent by SugangActivityTab2, keeping the course and section so
 * dialogs can resend or open the re-registration page. Each reply first dismisses the loading
 * dialog and clears the ticket, then branches on the record id. Null offers a reconnect, 999 leads
 * to login, 200 clears the inputs, and 300 and 301 split the content on '@' into a message and the
 * activity's extra. 118 stores the content as pendingTicket and starts SugangMacro, and any other
 * id just shows the text.
 */
package kr.co.rennovel.common.activity.sugang;

import app.AppConfig;

import android.content.Intent;

import app.univ.Record;

import app.parser.BaseXmlParser;

import ui.dialog.MessageDialog;

import kr.co.rennovel.common.activity.main.LoginActivity;

class SugangResponseCallback implements BaseXmlParser.ResultCallback {

    final SugangActivityTab2 activity;
    final String lectCd;
    final String bunban;

    SugangResponseCallback(SugangActivityTab2 activity, String lectCd, String bunban) {
        this.activity = activity;
        this.lectCd = lectCd;
        this.bunban = bunban;
    }

    @Override
    public void onResult(Record result) {
        this.activity.dismissLoadingDialog();

        // Cleared before branching, so a ticket is used for one request only; a 118 reply stores
        // the next ticket in pendingTicket instead.
        this.activity.ticket = null;

        // A null record means no parsed reply; the reconnect button resends through RetryListener
        // with no extra.
        if (result == null) {
            MessageDialog alert = MessageDialog.createNotify(this.activity, AppConfig.messageStore.getString("alert_msg_07"));

            alert.setPositiveButton(AppConfig.messageStore.getString("text_reconnect"));
            alert.setNegativeButton(AppConfig.messageStore.getString("text_cancel"));

            alert.setResultListener(new RetryListener(this));

            alert.show();

        } else if (result.getId() == 999) {
            MessageDialog.createNotify(this.activity, result.getContent()).show().setResultListener(new LoginRedirectListener(this));

        } else {
            MessageDialog mInfo = null;

            if (result.getId() == 200) {
                mInfo = MessageDialog.createNotify(this.activity, result.getContent()).show();

                // 수강신청 성공시 과목번호와 분반을 초기화한다.
                this.activity.lectCdInput.setText("");
                this.activity.bunbanInput.setText("");

            } else if (result.getId() == 300) {
                // 재수강 대상 과목인 경우 재수강 페이지로 이동
                String[] message = result.getContent().split("@");

                // Text before the first '@' is the message, and the content minus "message@"
                // becomes extra. E.g. "Retake?@&a=1" gives message "Retake?" and extra "&a=1",
                // while "@&a=1" gives an empty message, so the page opens at once. With no '@',
                // extra is the whole content.
                String msg = "";

                if (message.length > 0) {
                    msg = message[0];
                    this.activity.extra = result.getContent().replace(msg + "@", "");
                }

                if ("".equals(msg)) {
                    this.activity.openReSugangPage(lectCd, bunban);
                } else {
                    // This dialog later gets ReSugangListener, which opens the re-registration
                    // page once it closes.
                    mInfo = MessageDialog.createNotify(this.activity, msg).show();
                }

            } else if (result.getId() == 301) {
                String[] message = result.getContent().split("@");

                String msg = "";

                if (message.length > 0) {
                    msg = message[0];
                    this.activity.extra = result.getContent().replace(msg + "@", "");
                }

                // The positive button resends the save with the new extra through
                // ExtraRetryListener; the negative button does nothing.
                MessageDialog alert = MessageDialog.createNotify(this.activity, msg);

                alert.setPositiveButton(AppConfig.messageStore.getString("text_ok"));
                alert.setNegativeButton(AppConfig.messageStore.getString("text_cancel"));

                alert.setResultListener(new ExtraRetryListener(this));

                alert.show();
            } else if (result.getId() == 118) {
                // Kept until SugangMacro reports 200, when onActivityResult copies it to ticket
                // and resends.
                this.activity.pendingTicket = result.getContent();

                Intent intent = new Intent(activity.context, SugangMacro.class);
                activity.startActivityForResult(intent, 1);
            } else {
                mInfo = MessageDialog.createNotify(this.activity, result.getContent()).show();
            }

            // Only the dialogs from 200, from 300 with a message, and from unmatched ids get
            // ReSugangListener, and it acts only for id 300.
            if (mInfo != null) {
                mInfo.setResultListener(new ReSugangListener(this, result));
            }
        }
    }

    /**
     * On the positive button, returns to login with CLEAR_TOP and SINGLE_TOP and finishes the
     * registration screen; other buttons leave that screen open.
     */
    static class LoginRedirectListener implements MessageDialog.ResultListener {

        final SugangResponseCallback callback;

        LoginRedirectListener(SugangResponseCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onResult(MessageDialog.ButtonType button) {
            if (MessageDialog.ButtonType.POSITIVE == button) {
                Intent redirectIntent = new Intent(this.callback.activity, LoginActivity.class);
                redirectIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                this.callback.activity.startActivity(redirectIntent);

                this.callback.activity.finish();
            }
        }
    }
}
