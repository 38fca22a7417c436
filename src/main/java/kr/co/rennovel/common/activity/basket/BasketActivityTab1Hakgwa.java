/*
 * Lists the subjects tied to the code passed in the CODE extra and opens a detail screen for the
 * tapped one. onCreate first requires sqlite.db in the app's files directory. It then wires the
 * indexed adapter, the list, the loading view and the index strip, and starts HakgwaLoadTask. The
 * task reads from SubjectFetcher or the local DatabaseHelper on a background thread, stores the
 * list in items, and hands it to showHakgwaList on the UI thread. The click listener picks the web
 * or native detail activity from the basketJSP setting.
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

public class BasketActivityTab1Hakgwa extends BaseActivity
{
    private Context context;
    private HeaderView headerView;

    private ListView listView;
    private IndexedSectionAdapter adapter;  // 교과목 목록 어댑터
    private IndexView indexView;    // 인덱스 뷰
    private RequestLoadingView loadingView;

    private DatabaseHelper database;    // 데이터베이스 헬퍼 (DBMS 미사용 시)
    private List items; // 교과목 항목 목록

    private String hakgwaCode;      // 학과 코드
    /**
     * Read once when the activity instance is created; the click listener checks only its first
     * character.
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
     * 학과 목록 표시
     * @param items 학과 항목 목록
     */
    public void showHakgwaList(List items)
    {
        // Reuses the visibility value that onCreate applies to indexView, so the adapter gets the
        // same MAJOR setting as the index strip.
        int type = UiUtils.getIndexingVisibility(SearchView.SearchType.MAJOR);

        adapter.setItems(items, type);

        // An empty result moves loadingView to stage 2; any rows put it back to stage 0, the stage
        // onCreate shows while loading.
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
     * Activity가 생성될 때 호출
     * @param savedInstanceState 이전 상태 데이터
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        setContentView(ResourceIds.basketList);
        super.onCreate(savedInstanceState);

        this.context = this;

        this.headerView = (HeaderView)findViewById(AttrIds.header);

        // 학과 코드 추출
        Bundle bundle = getIntent().getExtras();
        // Callers must start this activity with extras holding CODE; the value keys the load query
        // and is forwarded on every item click.
        this.hakgwaCode = bundle.getString("CODE");

        String dbPath = this.getFilesDir().getAbsolutePath() + "/sqlite.db";
        File dbFile = new File( dbPath );

        // DB 파일 미존재 시 처리
        if ( !dbFile.exists() )
        {
            // Without the local database file nothing else is set up: the user sees alert_msg_03,
            // and any button on it closes the activity.
            MessageDialog dialog = MessageDialog.createNotify(this, AppConfig.messageStore.getString("alert_msg_03"));
            dialog.show().setResultListener( new MessageDialog.ResultListener(){
                @Override
                public void onResult(MessageDialog.ButtonType button) {
                    finish();
                }
            });

            // Returning here leaves adapter, loadingView and database unset, and the load task is
            // never started.
            return;
        }

        this.database = new DatabaseHelper( getApplicationContext(), dbPath );

        adapter = new IndexedSectionAdapter(context);
        listView = (ListView)findViewById(AttrIds.list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);

        loadingView = (RequestLoadingView)findViewById(AttrIds.loading);
        loadingView.showStage(0);

        // 인덱스 뷰 설정
        indexView = (IndexView)findViewById(AttrIds.index);
        indexView.setVisibility(UiUtils.getIndexingVisibility(SearchView.SearchType.MAJOR));
        indexView.setOnIndexTouchListener( new IndexView.IndexTouchListener() {
            @Override
            public void onIndexTouched(int section) {
                // Only a non-negative position scrolls the list; a negative one leaves the current
                // selection unchanged.
                int position = adapter.getPositionForSection(section);

                if ( position >= 0 )
                {
                    listView.setSelection(position);
                }
            }
        });

        HakgwaLoadTask task = new HakgwaLoadTask();
        // An empty String[] is passed rather than no arguments because doInBackground casts its
        // Object[] to String[]. A bare execute() would hand it a plain Object[], and that cast
        // would fail.
        task.execute(new String[0]);
    }

    /*
     * 목록 클릭 리스너
     * basketJSP 값이 Y 로 시작하면 웹뷰 상세 화면, 아니면 일반 상세 화면 표시
     */
    protected AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView parent, View view, int position, long id)
        {
            // Rows are Maps produced by the load task, and the lecture code is read from their
            // code key.
            Map item = (Map)adapter.getItem(position);

            String lectureCode = (String)item.get("code");

            Session session = Session.getInstance();
            session.getUnivCatalog().findUniv(session.getUserProfile().getUnivCode());

            // 상세보기 액티비티 호출
            Intent intent = null;
            // Only a first character of 'Y' selects the web detail. For example, "Y" or "Yes"
            // opens BasketActivityTab1DetailWeb, while "N" or a null setting opens
            // BasketActivityTab1Detail.
            if( basketJspFlag != null && basketJspFlag.toCharArray().length > 0 && basketJspFlag.toCharArray()[0] == 'Y')
            {
                intent = new Intent( BasketActivityTab1Hakgwa.this, BasketActivityTab1DetailWeb.class );
            }else{
                intent = new Intent( BasketActivityTab1Hakgwa.this, BasketActivityTab1Detail.class );
            }
            intent.putExtra("CODE", lectureCode);
            intent.putExtra("HAKGWA", hakgwaCode);
            startActivity(intent);
        }
    };

    /**
     * 학과 목록 로딩 작업
     */
    public class HakgwaLoadTask extends AsyncTask
    {
        @Override
        protected void onPreExecute()
        {
            showLoadingDialog();
        }

        @Override
        protected Object doInBackground(Object[] args)
        {
            return loadItems((String[])args);
        }

        @Override
        protected void onPostExecute(Object result)
        {
            showResult((List)result);

        }

        /**
         * 데이터 로드 작업
         * @param params 파라미터 배열
         * @return 항목 목록
         */
        protected List loadItems(String... params)
        {
            // outer_dbms_yn 의 4번째 값이 Y 이면 외부 DBMS 에서 조회
            boolean useRemoteDb = "Y".equals(AppConfig.configStore.getString("outer_dbms_yn").substring(3,4));

            // For an outer_dbms_yn value such as "NNNY", substring(3,4) gives "Y" and the remote
            // fetch runs. The setting must be at least four characters long for this substring.
            if (useRemoteDb)
            {
                // The result is kept in the shared items field as well as returned.
                items = SubjectFetcher.fetchSubjects(hakgwaCode, 3, "1");
            }
            else
            {
                // SQLite 데이터베이스에서 교과목 정보 로드
                database.open();
                // The helper is opened only for this one query and closed right after, before the
                // list goes back to the UI thread.
                items = database.getSubjectsByHakgwaCode(hakgwaCode);
                database.close();
            }

            return items;
        }

        protected void showResult(List items)
        {
            showHakgwaList(items);
            dismissLoadingDialog();
        }
    }
}
