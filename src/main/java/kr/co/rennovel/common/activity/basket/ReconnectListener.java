package kr.co.rennovel.common.activity.basket;

import ui.dialog.MessageDialog;

/**
 * 응답이 없을 때 재접속 버튼 클릭 시 재접속 리스너
 */
class ReconnectListener implements MessageDialog.ResultListener
{
    /**
     * Attached to the no-response dialog. Only the positive button retries, with the same codes
     * and no extra parameter; any other button just closes the dialog.
     */
    final SugangResultHandler handler;

    ReconnectListener(SugangResultHandler handler)
    {
        this.handler = handler;
    }

    /**
     * 메시지 다이얼로그의 결과 처리 콜백 메서드.
     * 사용자가 버튼을 클릭했을 때 호출되며, 클릭한 버튼 유형에 따라 적절한 동작을 수행.
     *
     * @param which MessageDialog.ButtonType - 클릭된 버튼의 유형
     */
    @Override
    public void onResult(MessageDialog.ButtonType which)
    {
        // 사용자가 POSITIVE 버튼을 클릭한 경우에만 동작 실행
        if(MessageDialog.ButtonType.POSITIVE == which)
        {
            // SugangResultHandler 내부의 액티비티를 통해 수강신청 요청을 재시도
            handler.activity.requestSugang(
                    handler.lectureCode, // 강좌 코드
                    handler.bunbanCode, // 분반 코드
                    null // 추가 데이터 없음
            );
        }
    }
}
