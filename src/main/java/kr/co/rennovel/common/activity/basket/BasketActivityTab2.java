package kr.co.rennovel.common.activity.basket;

import app.AppConfig;
import app.AttrIds;
import app.BaseActivity;
import app.ResourceIds;
import app.Session;
import app.UrlBuilder;
import app.univ.AppConfig.UnivRecord;
import app.parser.MessageXmlParser;
import app.util.UiUtils;
import callback.ActivityCallback;
import quavifen.QuaviFenCallback;
import quavifen.QuaviFenClient;
import ui.dialog.MessageDialog;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.util.HashMap;

import kr.co.rennovel.common.view.HeaderView;

/**
 * Quick-entry screen where the user types a lecture code and, optionally, a section code.
 * Submission passes through the QuaviFen gate, and the server result is handled by
 * SugangResultHandler.
 */
public class BasketActivityTab2 extends BaseActivity implements ActivityCallback
{
    private Context context;
    private HeaderView headerView;

    private TextView guideText1;
    private TextView guideText2;

    EditText lectureCodeInput;
    EditText bunbanCodeInput;
    private Button quickButton;

    private QuaviFenClient quaviFenHelper;
    /* 분반 사용여부 */
    private String bunbanEnabled = AppConfig.configStore.getString("bunbanYN");
    /**
     * Set by SugangResultHandler from 300 and 301 responses. It is sent back on a 301 confirm and
     * passed to the re-registration web screen.
     */
    String serverExtra;

    /**
     * 화면을 초기화합니다.
     */
    @Override
    protected void initScreen()
    {
        HeaderView headerView = (HeaderView)findViewById(AttrIds.header);
        headerView.setTitle(AppConfig.messageStore.getString("title_basket"), true, false);

        TextView etText1 = (TextView)findViewById(AttrIds.guideText1);
        TextView etText2 = (TextView)findViewById(AttrIds.guideText2);

        etText1.setText(AppConfig.messageStore.getString("app_text01"));
        etText2.setText(AppConfig.messageStore.getString("app_text02"));

        Button btnSubmit = (Button)findViewById(AttrIds.quickButton);
    }

    /**
     * QuaviFen 이용 중인 경우 Back 버튼 동작 여부를 설정한다.
     */
    @Override
    public void onBackPressed()
    {
        // Back is ignored while the QuaviFen client is not idle, so the screen cannot be left
        // mid-wait.
        if ( !quaviFenHelper.isIdle() )
        {
            return;
        }

        super.onBackPressed();
    }

    /**
     * Activity 가 생성될 때 호출된다.
     * @param savedInstanceState Activity 의 이전 상태를 저장한 객체
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        setContentView(ResourceIds.basketTab2);
        super.onCreate(savedInstanceState);

        headerView = (HeaderView)findViewById(AttrIds.header);

        // The second character of TIMETABLE_BASKET selects the header timetable mode. The setting
        // must be at least two characters long.
        String tmSugangGb = AppConfig.configStore.getString("TIMETABLE_BASKET").substring(1,2);

        // 시간표 구분이 B 또는 S 인 경우 헤더 시간표 표시
        if ( "B".equals(tmSugangGb) || "S".equals(tmSugangGb) )
        {
            headerView.getHeaderTimetable().setVisibility(View.VISIBLE);
            headerView.setSugangGbn(tmSugangGb);
        }

        context = this;
        quaviFenHelper = new QuaviFenClient(this);

        String dbPath = this.getFilesDir().getAbsolutePath() + "/sqlite.db";
        File dbFile = new File( dbPath );

        // DB 파일 미존재 시 처리
        if ( !dbFile.exists() )
        {
            MessageDialog dialog = MessageDialog.createNotify(this, AppConfig.messageStore.getString("alert_msg_03"));
            dialog.show().setResultListener( new MessageDialog.ResultListener(){
                @Override
                public void onResult(MessageDialog.ButtonType button) {
                    finish();
                }
            });
        }

        guideText1 = (TextView)findViewById(AttrIds.guideText1);
        guideText2 = (TextView)findViewById(AttrIds.guideText2);

        lectureCodeInput = (EditText)findViewById(AttrIds.lectureCodeInput);
        bunbanCodeInput = (EditText)findViewById(AttrIds.bunbanCodeInput);

        quickButton = (Button)findViewById(AttrIds.quickButton);
        UiUtils.styleButton(quickButton, AppConfig.configStore.getString("btn_quick_basket"));
        quickButton.setOnClickListener(submitClickListener);

        // 로그인 세션 확인
        Session session = Session.getInstance();
        // The session request result is not used here.
        session.getUnivCatalog().findUniv(session.getUserProfile().getUnivCode());

        // 분반 사용 여부 체크 후 UI 설정
        if ( !bunbanEnabled.equalsIgnoreCase("Y") )
        {
            guideText2.setVisibility(View.GONE);
            bunbanCodeInput.setVisibility(View.GONE);
        }
    }

    // 강좌 수강신청 웹뷰로 전환 처리
    protected void openReSugangWeb(String lectCode, String bunban)
    {
        // "lectCd" is URL-encoded, "bunban" is passed raw, and "extra" is the last stored
        // serverExtra. If encoding throws, the screen still starts with whatever extras were
        // already set.
        Intent intent = new Intent( context, BasketActivityReSugangWeb.class );

        try {
            intent.putExtra("lectCd", encodeUrlParam(lectCode));
            intent.putExtra("bunban", bunban);
            intent.putExtra("extra", serverExtra);
        }catch (Exception e){
            AppConfig.logger.debug("hee", "error" + e.getMessage());
        }

        startActivity(intent);
    }

    /**
     * 수강신청을 요청합니다.
     * @param lectureCode 수강신청할 과목 코드
     * @param bunbanCode 수강신청할 과목의 분반 코드
     * @param extraParam 추가 파라미터
     */
    final void requestSugang(String lectureCode, String bunbanCode, String extraParam)
    {
        // The loading dialog is dismissed by SugangResultHandler once a result arrives, or by the
        // catch below if building the URL fails.
        showLoadingDialog();
        onLeave();

        // 로그인 세션 확인
        Session session = Session.getInstance();
        UnivRecord univRecord = session.getUnivCatalog().findUniv(session.getUserProfile().getUnivCode());

        try
        {
            String requestUrl = UrlBuilder.buildUrl( univRecord, "/basket?attribute=sugangSave" );

            // Only the lecture code is encoded. The section code and extraParam are appended
            // as-is, so extraParam must bring its own leading "&" to form a valid parameter.
            requestUrl += "&lectCd=" + encodeUrlParam(lectureCode);
            if ( bunbanCode != null )
            {
                requestUrl += "&bunban=" + bunbanCode;
            }

            if ( extraParam != null )
            {
                requestUrl += extraParam;
            }

            MessageXmlParser parser = new MessageXmlParser();
            // The request is asynchronous. The handler keeps both codes so that retries and the
            // web redirect reuse the same input.
            parser.fetchAsync(requestUrl, new SugangResultHandler(this, lectureCode, bunbanCode) );

        }
        catch (Exception e)
        {
            dismissLoadingDialog();
            e.printStackTrace();
        }
    }

    /**
     * 키보드를 숨깁니다.
     */
    @Override
    public void onLeave()
    {
        InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Each field is given its own window token, so the keyboard is hidden whichever input had
        // focus.
        imm.hideSoftInputFromWindow(lectureCodeInput.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(bunbanCodeInput.getWindowToken(), 0);
    }

    protected View.OnClickListener submitClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            // Inputs are trimmed, so whitespace-only entries count as empty.
            String lectureCode = lectureCodeInput.getText().toString().trim();
            String bunbanCode = bunbanCodeInput.getText().toString().trim();

            // 로그인 세션 확인
            Session session = Session.getInstance();
            session.getUnivCatalog().findUniv(session.getUserProfile().getUnivCode());

            // 입력값 유효성 검사
            if ( lectureCode.length() < 1 )
            {
                // 교과목 코드 미입력 시 오류 메시지 표시
                MessageDialog.createNotify(context, AppConfig.messageStore.getString("alert_msg_10")).show();
            }
            else if ( bunbanEnabled.equalsIgnoreCase("Y") && bunbanCode.length() < 1 )
            {
                // 분반 코드 미입력 시 오류 메시지 표시
                MessageDialog.createNotify(context, AppConfig.messageStore.getString("alert_msg_11")).show();
            }
            else
            {
                // With sections disabled, null is passed so that no "&bunban" parameter is added.
                submitSugang( lectureCode, !bunbanEnabled.equalsIgnoreCase("Y") ? null : bunbanCode );
            }
        }
    };

    /**
     * 수강신청 처리를 실행합니다.
     * @param lectureCode 수강신청할 과목 코드
     * @param bunbanCode 수강신청할 과목의 분반 코드
     */
    public void submitSugang(final String lectureCode, final String bunbanCode)
    {
        if ( QuaviFenClient.enabled )
        {
            // The SAVE tab id selects the entry in each comma-separated QuaviFen setting and the
            // character in nfPageBasket.
            int tabId = AppConfig.TabAction.SAVE.getCode();

            // 넷퍼넬 파라미터 설정
            QuaviFenClient.sessionId = UiUtils.getSplitPart(AppConfig.configStore.getString("nfSidBasket"), tabId, ",");
            QuaviFenClient.actionId = UiUtils.getSplitPart(AppConfig.configStore.getString("nfAidBasket"), tabId, ",");
            QuaviFenClient.flag = UiUtils.getSplitPart(AppConfig.configStore.getString("nfBidBasket"), tabId, ",");
            QuaviFenClient.extraParam = Session.getInstance().getUserProfile().getUserKey();

            // 넷퍼넬 적용 플래그 체크
            String nfPage = AppConfig.configStore.getString("nfPageBasket");
            // For example, nfPage "YNY" with tabId 1 gives 'N', which turns the gate off. A
            // missing or too-short value leaves it active.
            if ( nfPage != null && nfPage.length() > tabId && nfPage.charAt(tabId) == 'N' )
            {
                this.quaviFenHelper.setActive( false );
            }
            else
            {
                this.quaviFenHelper.setActive( true );
            }
        }

        // 넷퍼넬 검증 시작 및 콜백 설정
        quaviFenHelper.start( new QuaviFenCallback()
        {
            @Override
            public void onFailure(String errorKey)
            {
                requestSugang( lectureCode, bunbanCode, null );
            }

            @Override
            public void onSuccess(HashMap params, boolean isActivated)
            {
                requestSugang( lectureCode, bunbanCode, null );
            }

            // 넷퍼넬 차단 안내 메시지 표시
            @Override
            public void onStatus(String status)
            {
                MessageDialog.create(context
                        , AppConfig.messageStore.getString("alert_title_quavifen_block")
                        , AppConfig.messageStore.getString("alert_msg_quavifen_block")
                ).show();
            }
        } );
    }
}
