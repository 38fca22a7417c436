/*
 * Runs a typed-code check shown as a dialog over an activity with no content of its own. On every
 * showing, onPrepareDialog draws a random code from configured seed characters and length, shows
 * it, and rebinds both buttons. A match returns result 200 and closing returns 500, both with
 * result code 1. Each wrong entry raises a failure count kept as a string in the session's user
 * profile, so failures carry over to later launches, and reaching the configured limit sends the
 * user to login.
 */
package kr.co.rennovel.common.activity.sugang;

import app.AppConfig;
import app.AttrIds;
import app.LayoutIds;
import app.ResourceIds;
import app.Session;
import ui.dialog.MessageDialog;
import app.univ.AppConfig.UnivRecord;
import app.util.UiUtils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Random;

import kr.co.rennovel.common.activity.main.LoginActivity;

public class SugangMacro extends Activity {

    private Context context;

    /**
     * Field initializers run at construction, before onCreate, so the session and its user profile
     * must already be loaded when this activity starts.
     */
    Session session = Session.getInstance();
    UnivRecord serverRequest = session.getUnivCatalog().findUniv(session.getUserProfile().getUnivCode());
    String noticeMessage = "";
    View dialogView;
    AlertDialog dialog;
    private EditText inputField;
    String macroCode = "";
    private String maxFailCount = AppConfig.messageStore.getString("macro_init_fail_cnt");
    /**
     * The limit and the current count are both strings parsed here. The count comes from the
     * profile, so wrong entries from an earlier launch in the same session still count.
     */
    private String failCountText = session.getUserProfile().getMacroFailCount();
    private int failCount = UiUtils.parseIntSafe(failCountText);

    /**
     * Toggles the soft keyboard that onPrepareDialog forced open; the close, success and logout
     * paths each call it before finish.
     */
    protected void hideKeyboard() {
        ((InputMethodManager)getSystemService(INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY,0);
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        context=this;
        // With the managed dialog API, onCreateDialog runs once for id 1, and onPrepareDialog runs
        // before every showing, including the repeat after a wrong entry.
        showDialog(1);
    }

    @Override protected Dialog onCreateDialog(int id) {
        String macroTitle = AppConfig.messageStore.getString("macro_title");
        AlertDialog.Builder builder = new AlertDialog.Builder(this,AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);

        LayoutInflater inflater = (LayoutInflater)getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        dialogView = inflater.inflate(ResourceIds.sugangMacroDialog,null);
        builder.setView(dialogView);

        // The message starts empty and is set on each showing by onPrepareDialog. That method also
        // replaces both buttons' click handling, so these builder listeners do not run once the
        // dialog is shown.
        builder.setTitle(macroTitle).setIcon(LayoutIds.macroIcon).setMessage(noticeMessage).setCancelable(false).setPositiveButton("확인",new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int id) {}
        }).setNegativeButton("닫기",new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int id) {
                finish();
            }
        });

        return builder.create();
    }

    @Override protected void onPrepareDialog(int id,Dialog dialog) {
        super.onPrepareDialog(id,dialog);
        String macroAlertInputCheck = AppConfig.messageStore.getString("macro_alert_input_check");
        String macroAlertInputError = AppConfig.messageStore.getString("macro_alert_input_error");
        String macroAlertInputLogout = AppConfig.messageStore.getString("macro_alert_input_logout");

        // This is the number of tries left for the notice. For example, a limit of 5 with 2 stored
        // failures puts 3 in place of [INIT_FAIL_CNT].
        int remainFail = UiUtils.parseIntSafe(maxFailCount)-failCount;
        noticeMessage = AppConfig.messageStore.getString("macro_notice").replace("[INIT_FAIL_CNT]",""+remainFail);

        // A fresh code is drawn on every showing, so a retry after a wrong entry gets a new one.
        macroCode = "";

        String macroStrSeed = AppConfig.messageStore.getString("macro_str_seed");
        String macroStrSize = AppConfig.messageStore.getString("macro_str_size");
        char charString[] = macroStrSeed.toCharArray();
        Random random = new Random();
        int loopCnt = 0;

        if(macroStrSize!=null&&!"".equals(macroStrSize)) loopCnt = UiUtils.parseIntSafe(macroStrSize);

        for(int i = 0;i<loopCnt;i++) {
            // Each character is an independent random pick from the seed, so repeats can occur; a
            // size of 6 gives six picks. An empty seed with a positive size makes nextInt throw.
            macroCode += charString[random.nextInt(macroStrSeed.length())];
        }

        TextView macroStr = (TextView)dialogView.findViewById(AttrIds.macroText);
        macroStr.setText(macroCode);

        inputField = (EditText)dialogView.findViewById(AttrIds.macroInput);
        inputField.setGravity(Gravity.CENTER);

        InputFilter[] fa = new InputFilter[1];
        // Typing is capped at the code length. An absent or empty size leaves both the code and
        // this cap at 0.
        fa[0] = new InputFilter.LengthFilter(loopCnt);

        inputField.setFilters(fa);
        int inputType = InputType.TYPE_CLASS_TEXT;
        inputType |= InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
        inputType |= InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
        inputField.setInputType(inputType);

        inputField.requestFocus();

        InputMethodManager mgr = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        mgr.toggleSoftInput(InputMethodManager.SHOW_FORCED,InputMethodManager.HIDE_IMPLICIT_ONLY);

        this.dialog = (AlertDialog)dialog;
        this.dialog.setIcon(LayoutIds.macroIcon);
        this.dialog.setMessage(noticeMessage);
        TextView messageText = (TextView)this.dialog.findViewById(android.R.id.message);
        messageText.setTextSize(14);

        // Setting the listener on the button itself replaces the dialog's own handling. Closing
        // therefore returns result 500 with code 1 instead of running the builder's listener.
        this.dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();

                intent.putExtra("result","500");
                setResult(1,intent);
                hideKeyboard();

                finish();
            }
        });

        // The positive button is replaced the same way, so a tap does not dismiss the dialog and
        // it stays open for a retry.
        this.dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String input = inputField.getText().toString().trim();

                // Empty input after trimming only shows the check message and does not count as a
                // failure.
                if(input==null||"".equals(input)) {
                    MessageDialog.createNotify(context,macroAlertInputCheck+input).show();
                }else{
                    // 입력값 초기화
                    inputField.setText("");
                    if(macroCode.equals(input)) {
                        // Success resets the stored count for the whole session, so the next
                        // launch starts with the full limit.
                        session.getUserProfile().setMacroFailCount("0");
                        macroCode = "";

                        Intent intent = new Intent();

                        intent.putExtra("result","200");
                        setResult(1,intent);
                        hideKeyboard();

                        finish();
                    }else{
                        failCount++;
                        // The count is stored at once so it outlives this activity. For example,
                        // with a limit of 3 and a stored 1, this entry makes 2 and the redisplay
                        // shows 1 try left; the next wrong entry makes 3 and triggers logout.
                        session.getUserProfile().setMacroFailCount(""+failCount);

                        if(failCount>=UiUtils.parseIntSafe(maxFailCount)) {
                            // Only the positive button leads to LoginActivity. The code dialog
                            // stays shown beneath this notice, and no result is set for the
                            // caller.
                            MessageDialog.createNotify(context,macroAlertInputLogout).show().setResultListener(new MessageDialog.ResultListener() {
                                @Override
                                public void onResult(MessageDialog.ButtonType buttonType) {
                                    if(MessageDialog.ButtonType.POSITIVE==buttonType) {
                                        Intent intent = new Intent(context,LoginActivity.class);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                        startActivity(intent);
                                        hideKeyboard();
                                        finish();
                                    }
                                }
                            });
                        }else{
                            MessageDialog.createNotify(context,macroAlertInputError).show();
                            session.getUserProfile().setMacroFailCount(""+failCount);
                            // Showing the same dialog again reruns onPrepareDialog, which draws a
                            // new code, updates the remaining count and rebinds the listeners.
                            showDialog(1);
                        }
                    }
                }
            }
        });
    }
}
