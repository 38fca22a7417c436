package kr.co.rennovel.common.activity.basket;

import app.AppConfig;
import app.parser.BaseXmlParser;
import app.univ.Record;
import ui.dialog.MessageDialog;

/**
 * 수강신청 요청 결과 처리 핸들러
 * BasketActivityTab2의 requestSugang 메서드 호출 후의 결과를 처리
 */
class SugangResultHandler implements BaseXmlParser.ResultCallback
{
    /**
     * Holds the activity and both codes so that retries and the web redirect reuse the user's
     * original input.
     */
    final BasketActivityTab2 activity; // 호출한 액티비티 참조
    final String lectureCode; // 강좌 코드
    final String bunbanCode; // 분반 코드

    SugangResultHandler(final BasketActivityTab2 activity, final String lectureCode, final String bunbanCode)
    {
        this.activity = activity;
        this.lectureCode = lectureCode;
        this.bunbanCode = bunbanCode;
    }

    /**
     * 수강신청 요청 결과 콜백 메서드
     * @param result 수강신청 결과 레코드 (null일 경우 오류 발생)
     */
    @Override
    public void onResult(Record result)
    {
        // 로딩 다이얼로그 해제
        activity.dismissLoadingDialog();

        if (result == null)
        {
            // 결과가 없을 경우 재시도 다이얼로그 표시
            MessageDialog dialog = MessageDialog.createNotify(activity, AppConfig.messageStore.getString("alert_msg_07"));
            dialog.setPositiveButton(AppConfig.messageStore.getString("text_reconnect")); // 확인 버튼 텍스트
            dialog.setNegativeButton(AppConfig.messageStore.getString("text_cancel")); // 취소 버튼 텍스트
            dialog.setResultListener(new ReconnectListener(this)); // 재접속 리스너 설정
            dialog.show();
        }
        else
        {
            // 서버 응답 코드에 따른 처리
            MessageDialog dialog = null;

            // For 999, the listener is set directly and dialog stays null, so ErrorDialogListener
            // is not attached.
            if (result.getId() == 999)
            {
                // 서버에서 로그인이 필요한 경우 (999 코드)
                MessageDialog.createNotify(activity, result.getContent())
                        .show()
                        .setResultListener(new LoginRedirectListener(this)); // 로그인 리다이렉션 리스너 설정
            }
            else if (result.getId() == 300)
            {
                // 300 코드: 메시지와 추가 데이터 파싱
                String[] splitContent = result.getContent().split("@");
                // Content is split as "message@extra". For example, "Notice@&x=1" gives the
                // message "Notice" and the extra "&x=1". Without an '@', the extra becomes the
                // whole content.
                String content = "";

                if(splitContent.length > 0)
                {
                    content = splitContent[0];
                    // 추가 파라미터 저장
                    activity.serverExtra = result.getContent().replace(content + "@", "");
                }

                // Content that starts with '@' gives an empty message. That case goes straight to
                // the web screen, without a dialog or ErrorDialogListener.
                if ( !"".equals(content) )
                {
                    // 메시지 내용이 있는 경우 알림 다이얼로그 표시
                    dialog = MessageDialog.createNotify(activity, content).show();
                }
                else
                {
                    // 메시지 내용이 없는 경우 웹뷰로 리다이렉션
                    activity.openReSugangWeb( lectureCode, bunbanCode );
                }
            }
            else if (result.getId() == 301)
            {
                // 확인 버튼이 있는 다이얼로그가 필요한 시나리오 (301 코드)
                String message = "";
                // 추가 데이터 파싱
                String[] splitContent = result.getContent().split("@");

                if(splitContent.length > 0)
                {
                    // The same "message@extra" split as for 300. The message may be empty and
                    // still gets a confirm dialog.
                    message = splitContent[0];
                    // 추가 파라미터 저장
                    activity.serverExtra = result.getContent().replace(message + "@", "");
                }

                // 확인 버튼이 있는 다이얼로그 생성
                MessageDialog confirmDialog = MessageDialog.createNotify(activity, message);
                confirmDialog.setPositiveButton(AppConfig.messageStore.getString("text_ok")); // 확인 버튼 텍스트
                confirmDialog.setNegativeButton(AppConfig.messageStore.getString("text_cancel")); // 취소 버튼 텍스트
                confirmDialog.setResultListener(new RetryConfirmListener(this)); // 재시도 확인 리스너 설정
                confirmDialog.show();
            }
            else
            {
                // 그 외 응답 메시지 처리
                dialog = MessageDialog.createNotify(activity, result.getContent()).show();
            }

            // Only 300 responses with a message and unhandled codes reach this point with a
            // dialog.
            if ( dialog != null )
            {
                // 결과 리스너 설정 (다이얼로그 닫힌 후 처리)
                dialog.setResultListener(new ErrorDialogListener(this, result));
            }
        }
    }
}
