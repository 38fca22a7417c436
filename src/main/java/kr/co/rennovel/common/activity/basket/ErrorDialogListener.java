package kr.co.rennovel.common.activity.basket;

import app.univ.Record;

import ui.dialog.MessageDialog;

/**
 * 결과 다이얼로그 처리 리스너
 * 서버 코드 200: 입력 필드 초기화
 * 서버 코드 300: 재수강신청 웹뷰로 이동
 */
class ErrorDialogListener implements MessageDialog.ResultListener
{
    /**
     * Attached only to 300 responses that carry a message and to unhandled codes, never to 999 or
     * 301. It runs for any button.
     */
    final SugangResultHandler handler; // 수강신청 결과 핸들러
    final Record result; // 서버로부터 받은 결과 레코드

    ErrorDialogListener(SugangResultHandler handler, Record result)
    {
        this.handler = handler;
        this.result = result;
    }

    @Override
    public void onResult(MessageDialog.ButtonType which)
    {
        // 서버 코드가 200일 경우
        if(result.getId() == 200)
        {
            // 입력 필드 초기화
            handler.activity.lectureCodeInput.setText("");
            handler.activity.bunbanCodeInput.setText("");
        }
        else if( result.getId() == 300 )
        {
            // 서버 코드가 300일 경우 WebView로 처리
            handler.activity.openReSugangWeb(
                    handler.lectureCode, // 강좌 코드
                    handler.bunbanCode // 분반 코드
            );
        }
    }
}
