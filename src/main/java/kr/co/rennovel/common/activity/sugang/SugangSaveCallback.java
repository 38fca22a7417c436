/*
 * Handles the response to one save request from saveSugang and keeps that request's item, section,
 * suffix and basket option so follow-up dialogs can repeat or extend it. Each response first
 * dismisses the loading dialog and clears the activity's ticket. A missing record offers a retry,
 * id 999 leads to login, 200 reports success and updates the row per basketOption, 300 and 301
 * split the content at @ into a message and extraInput, 118 starts the macro screen and other ids
 * show the content.
 */
package kr.co.rennovel.common.activity.sugang;

import app.AppConfig;
import app.AttrIds;
import app.ColorIds;

import android.content.Intent;
import android.widget.Button;
import android.widget.RelativeLayout;

import ui.dialog.MessageDialog;

import app.parser.BaseXmlParser;

import app.univ.Record;
import app.univ.UnivList;

import app.util.UiUtils;

class SugangSaveCallback implements BaseXmlParser.ResultCallback {
    final SugangActivityTab1 activity;
    final UnivList.UnivItem item;
    final String bunban;
    final String extra;
    final String basketOption;

    SugangSaveCallback(SugangActivityTab1 activity, UnivList.UnivItem item, String bunban, String extra, String basketOption) {
        this.activity = activity;
        this.item = item;
        this.bunban = bunban;
        this.extra = extra;
        this.basketOption = basketOption;
    }

    @Override
    public void onResult(Record result) {
        activity.dismissLoadingDialog();

        // Cleared on every response, so a ticket goes out with one save only; a new one needs
        // another trip through the macro screen.
        activity.ticket = null;

        MessageDialog dialog = null;

        if (result == null) {
            MessageDialog dialog2 = MessageDialog.createNotify(activity, AppConfig.messageStore.getString("alert_msg_07"));
            dialog2.setPositiveButton(AppConfig.messageStore.getString("text_reconnect"));
            dialog2.setNegativeButton(AppConfig.messageStore.getString("text_cancel"));
            dialog2.setResultListener(new SaveRetryListener(this));
            dialog2.show();
        } else if (result.getId() == 999) {
            // Same login redirect as loadBasket's id 999 branch, through LoginRedirectListener.
            MessageDialog dialog2 = MessageDialog.createNotify(activity, result.getContent()).show();
            dialog2.setResultListener(new LoginRedirectListener(this));
        } else {

            if (result.getId() == 200) {
                AppConfig.logger.debug(getClass().getName(), "[MOVE] lectCd : " + item.getType());

                dialog = MessageDialog.createNotify(activity, result.getContent()).show();

                // R removes the saved row and recomputes totals; D keeps the row but restyles both
                // buttons as disabled and retags them 3 and 4, which clickListener always blocks;
                // any other option leaves the list alone.
                if ("R".equals(basketOption)) {
                    activity.adapter.remove(item);
                    activity.adapter.notifyDataSetChanged();
                    activity.updateCredits();
                } else if ("D".equals(basketOption)) {
                    String buttonIndex = (String) activity.clickedView.getTag(ColorIds.tagButtonIndex);
                    // The clicked button's parent is cast to RelativeLayout and searched for both
                    // buttons.
                    RelativeLayout dd = (RelativeLayout) activity.clickedView.getParent();

                    try {
                        AppConfig.logger.debug("jdoe", "첫번째 버튼 disable...............");
                        Button basketBtnJang = (Button) dd.findViewById(AttrIds.btnSave1);
                        UiUtils.styleButton(basketBtnJang, AppConfig.configStore.getString("btn_sg_bk_save_1_disable"));
                        basketBtnJang = (Button) dd.findViewById(AttrIds.btnSave1);
                        basketBtnJang.setTag(ColorIds.tagButtonIndex, "3");
                    } catch (Exception e) {
                        AppConfig.logger.debug("jdoe", "첫번째 버튼 disable" + e.getMessage());
                    }

                    // Each button has its own try, so an exception on the second leaves the first
                    // already disabled.
                    try {
                        AppConfig.logger.debug("jdoe", "두번째 버튼 disable...............");

                        Button basketBtnSil = (Button) dd.findViewById(AttrIds.btnSave2);
                        UiUtils.styleButton(basketBtnSil, AppConfig.configStore.getString("btn_sg_bk_save_2_disable"));

                        basketBtnSil = (Button) dd.findViewById(AttrIds.btnSave2);
                        basketBtnSil.setTag(ColorIds.tagButtonIndex, "4");
                    } catch (Exception e) {
                        AppConfig.logger.debug("jdoe", "두번째 버튼 disable" + e.getMessage());
                    }

                    activity.updateCredits();
                }
            }
            else {
                if (result.getId() == 300) {
                    String message = "";
                    // Content msg@rest gives message msg and extraInput rest; @rest gives an empty
                    // message, which opens the web screen directly; content without @ becomes both
                    // the message and extraInput.
                    String[] tmp = result.getContent().split("@");

                    if (tmp.length > 0) {
                        message = tmp[0];

                        activity.extraInput = result.getContent().replace(message + "@", "");
                    }

                    if ("".equals(message)) {
                        activity.openReSugangWeb(item, bunban);
                    } else {
                        dialog = MessageDialog.createNotify(activity, message).show();
                    }
                } else if (result.getId() == 301) {
                    String message = "";
                    String[] tmp = result.getContent().split("@");

                    if (tmp.length > 0) {
                        message = tmp[0];

                        activity.extraInput = result.getContent().replace(message + "@", "");
                    }

                    // A positive press resubmits through ExtraInputDialogListener with extraInput
                    // appended to this request's suffix.
                    MessageDialog confirmDialog = MessageDialog.createNotify(activity, message);
                    confirmDialog.setPositiveButton(AppConfig.messageStore.getString("text_ok"));
                    confirmDialog.setNegativeButton(AppConfig.messageStore.getString("text_cancel"));
                    confirmDialog.setResultListener(new ExtraInputDialogListener(this));
                    confirmDialog.show();
                } else if (result.getId() == 118) {
                    // Held until the macro screen returns; onActivityResult turns it into the
                    // ticket only on a result of 200.
                    activity.pendingTicketSource = result.getContent();

                    Intent intent = new Intent(activity.context, SugangMacro.class);
                    // onActivityResult filters on result code 1, not on this request code.
                    activity.startActivityForResult(intent, 1);
                } else {
                    dialog = MessageDialog.createNotify(activity, result.getContent()).show();
                }

            }

            // Only 200, 300 with a message, and other ids leave a dialog here. SaveReSugangListener
            // acts only for 300.
            if (dialog != null) {
                dialog.setResultListener(new SaveReSugangListener(this, result));
            }
        }
    }
}
