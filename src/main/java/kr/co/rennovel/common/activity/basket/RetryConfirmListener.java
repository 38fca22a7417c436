package kr.co.rennovel.common.activity.basket;

import ui.dialog.MessageDialog;

/**
 * 서버 코드(301) 응답의 확인 다이얼로그에서 확인 버튼 클릭 시 리스너
 */
class RetryConfirmListener implements MessageDialog.ResultListener
{
    /**
     * Used for 301 responses. serverExtra is read when the button is clicked, so whatever the most
     * recent response stored is what gets sent.
     */
    final SugangResultHandler handler;

    RetryConfirmListener(SugangResultHandler handler)
    {
        this.handler = handler;
    }

    @Override
    public void onResult(MessageDialog.ButtonType which)
    {
        // 사용자가 긍정적 버튼을 클릭했을 때만 동작
        if(MessageDialog.ButtonType.POSITIVE == which)
        {
            // 이전에 저장된 핸들러를 사용하여 수강신청 재시도
            // 서버에서 받은 추가 데이터를 함께 전송
            handler.activity.requestSugang(
                    handler.lectureCode, // 강좌 코드
                    handler.bunbanCode, // 분반 코드
                    handler.activity.serverExtra // 서버에서 받은 추가 파라미터
            );
        }
    }
}
