/*
 * onCreate takes the CODE extra as profCode and stops with a notice if sqlite.db is missing from
 * the files directory. Otherwise it builds the list, the loading view and the index strip, and
 * starts ProfLoadTask. The task picks a source from the fifth character of outer_dbms_yn, fills
 * items off the UI thread, and passes them to showProfList through showResult. Tapping a row reads
 * its code entry and opens the web or native detail screen according to basketJSP, also passing
 * profCode as PROF.
 */
package kr.co.rennovel.common.activity.basket;

import adapters.IndexedSectionAdapter;
import app.AppConfig;
import app.AttrIds;
import app.BaseActivity;
import app.ResourceIds;
import app.Session;
import app.data.DatabaseHelper;
import app.data.SubjectFetcher;
import app.util.UiUtils;
import ui.dialog.MessageDialog;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.io.File;
import java.util.List;
import java.util.Map;

import kr.co.rennovel.common.view.HeaderView;
import kr.co.rennovel.common.view.RequestLoadingView;
import kr.co.rennovel.common.view.SearchView;
import kr.co.rennovel.lib.view.IndexView;

/**
 * 교수 기반 교과목 검색 결과 표시 액티비티
 * 데이터베이스를 통해 교과목 정보를 조회하여 목록 형태로 표시
 */
public class BasketActivityTab1Prof extends BaseActivity
{
    private Context context;
    private HeaderView headerView;

    private ListView listView; // 목록 뷰
    private IndexedSectionAdapter adapter; // 인덱스 기반 섹션 어댑터
    private IndexView indexView;    // 인덱스 뷰
    private RequestLoadingView loadingView;

    private DatabaseHelper database; // SQLite 데이터베이스 헬퍼
    private List items; // 교과목 목록 항목들

    private String profCode; // 교수 코드
    /**
     * Fetched from configStore once per activity instance.
     */
    String basketJspFlag = AppConfig.configStore.getString("basketJSP");

    /**
     * 화면 초기화 처리
     */
    @Override
    protected void initScreen()
    {
        HeaderView headerView = (HeaderView)findViewById(AttrIds.header);
        headerView.setTitle(AppConfig.messageStore.getString("title_basket"), true, false);
    }

    /**
     * 교수 목록 표시
     * @param items 교수 항목들
     */
    public void showProfList(List items)
    {
        // Uses the PROF visibility setting, the same one onCreate applies to indexView.
        int type = UiUtils.getIndexingVisibility(SearchView.SearchType.PROF);

        adapter.setItems(items, type);

        // No rows moves loadingView to stage 2; otherwise it returns to stage 0.
        if (items.size() <= 0)
        {
            loadingView.showStage(2);
        }
        else
        {
            loadingView.showStage(0);
        }
    }

    /**
     * 액티비티 생성 시 호출
     * @param savedInstanceState 이전 상태 저장 데이터
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        setContentView(ResourceIds.basketList);
        super.onCreate(savedInstanceState);

        this.context = this;

        this.headerView = (HeaderView)findViewById(AttrIds.header);

        Bundle bundle = getIntent().getExtras();
        // Callers must supply extras with CODE; it becomes the query key and the PROF extra on
        // each click.
        this.profCode = bundle.getString("CODE");

        String dbPath = this.getFilesDir().getAbsolutePath() + "/sqlite.db";
        File dbFile = new File( dbPath );
        // When the database is missing, the notice's button closes the activity, and the early
        // return leaves the adapter and loading view unset.
        if (!dbFile.exists())
        {
            MessageDialog dialog = MessageDialog.createNotify(this, AppConfig.messageStore.getString("alert_msg_03"));
            dialog.show().setResultListener( new MessageDialog.ResultListener(){
                @Override
                public void onResult(MessageDialog.ButtonType button) {
                    finish();
                }
            });

            return;
        }

        this.database = new DatabaseHelper( getApplicationContext(), dbPath );

        adapter = new IndexedSectionAdapter(context);
        listView = (ListView)findViewById(AttrIds.list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);

        loadingView = (RequestLoadingView)findViewById(AttrIds.loading);
        // Stage 0 stays up until showProfList picks the stage for the result.
        loadingView.showStage(0);

        indexView = (IndexView)findViewById(AttrIds.index);
        indexView.setVisibility(UiUtils.getIndexingVisibility(SearchView.SearchType.PROF));
        indexView.setOnIndexTouchListener( new IndexView.IndexTouchListener() {
            @Override
            public void onIndexTouched(int section) {
                int position = adapter.getPositionForSection(section);

                // Touches on sections whose position is negative do not move the list.
                if ( position >= 0 )
                {
                    listView.setSelection(position);
                }
            }
        });

        ProfLoadTask task = new ProfLoadTask();
        // A String[] is passed so that the cast to String[] in doInBackground succeeds; execute()
        // with no arguments would supply an Object[] instead.
        task.execute(new String[0]);
    }

    /**
     * 목록 클릭 리스너
     * basketJSP 값이 Y 로 시작하면 웹뷰 상세 화면, 아니면 일반 상세 화면 표시
     */
    protected AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView parent, View view, int position, long id)
        {
            Map item = (Map)adapter.getItem(position);

            String lectureCode = (String)item.get("code");

            Session session = Session.getInstance();
            session.getUnivCatalog().findUniv(session.getUserProfile().getUnivCode());

            // 상세보기 액티비티 호출
            Intent intent = null;
            // Example: "YN" opens the web detail, while "N" or a null setting opens the native
            // one.
            if( basketJspFlag != null  && basketJspFlag.toCharArray().length > 0 && basketJspFlag.toCharArray()[0] == 'Y')
            {
                intent = new Intent( BasketActivityTab1Prof.this, BasketActivityTab1DetailWeb.class );
            }else{
                intent = new Intent( BasketActivityTab1Prof.this, BasketActivityTab1Detail.class );
            }
            intent.putExtra("CODE", lectureCode);
            // The Hakgwa list sends HAKGWA at this point instead, so each launch from this screen
            // carries PROF and not HAKGWA.
            intent.putExtra("PROF", profCode);

            startActivity(intent);
        }
    };

    /**
     * 교수 목록 로딩 비동기 작업
     */
    public class ProfLoadTask extends AsyncTask
    {
        @Override
        protected void onPreExecute()
        {
            showLoadingDialog();
        }

        @Override
        protected Object doInBackground(Object[] params)
        {
            // Runs on a worker thread; loadItems reads none of the arguments.
            return loadItems((String[])params);
        }

        @Override
        protected void onPostExecute(Object result)
        {
            // Back on the UI thread, where views may be touched.
            showResult((List)result);
        }

        /**
         * 교과목 항목 목록 로드
         * @param params 추가 파라미터
         * @return 교과목 항목 목록
         */
        protected List loadItems(String... params)
        {
            // outer_dbms_yn 의 5번째 값이 Y 이면 외부 DBMS 에서 조회
            boolean useRemoteDb = "Y".equals(AppConfig.configStore.getString("outer_dbms_yn").substring(4,5));

            // For outer_dbms_yn "NNNNY", substring(4,5) gives "Y" and SubjectFetcher is used. The
            // setting needs at least five characters for this substring.
            if (useRemoteDb)
            {
                items = SubjectFetcher.fetchSubjects(profCode, 4, "1");
            }
            else
            {
                // The local helper is opened just for this query and closed before returning.
                database.open();
                items = database.getSubjectsByProfCode(profCode);
                database.close();
            }

            // Both branches set the items field before it is returned.
            return items;
        }

        /**
         * 로딩 결과 표시
         * @param items 교과목 항목 목록
         */
        protected void showResult(List items)
        {
            // The list is bound before the dialog opened in onPreExecute is dismissed.
            showProfList(items);
            dismissLoadingDialog();
        }
    }
}
