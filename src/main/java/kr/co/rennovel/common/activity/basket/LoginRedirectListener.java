/*
 * Closes BasketActivityTab2 and opens LoginActivity when the user confirms the dialog that
 * SugangResultHandler shows for code 999; the negative button leaves the screen open.
 */
package kr.co.rennovel.common.activity.basket;

import android.content.Intent;

import kr.co.rennovel.common.activity.main.LoginActivity;

import ui.dialog.MessageDialog;

/**
 * 로그인 리다이렉션 리스너 (ResultListener 구현)
 * 서버에서 로그인 오류 코드(999) 반환 시 로그인 화면으로 이동하도록 처리
 */
class LoginRedirectListener implements MessageDialog.ResultListener
{
    final SugangResultHandler handler;

    LoginRedirectListener(SugangResultHandler handler)
    {
        this.handler = handler;
    }

    @Override
    public void onResult(MessageDialog.ButtonType which)
    {
        if(MessageDialog.ButtonType.POSITIVE == which)
        {
            Intent intent = new Intent(handler.activity, LoginActivity.class);
            // These flags bring an existing LoginActivity forward and drop the screens stacked
            // above it.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            handler.activity.startActivity(intent);
            handler.activity.finish();
        }
    }
}
