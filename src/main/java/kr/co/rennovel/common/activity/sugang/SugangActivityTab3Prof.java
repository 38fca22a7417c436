/*
 * Lists the subjects taught by one professor, given by the CODE extra, and opens a detail screen
 * for the row the user taps. onCreate checks that the local sqlite.db file exists, wires the
 * adapter, list, loading view and index strip, then runs ProfLoadTask. The task picks
 * SubjectFetcher or the local database from a config flag in the background and passes the list to
 * showList on the UI thread. A tap picks the web or native detail screen from the sugangJSP flag
 * and sends the subject code with this professor code.
 */
package kr.co.rennovel.common.activity.sugang;

import app.AppConfig;
import app.AttrIds;
import app.BaseActivity;
import app.ResourceIds;
import app.Session;
import app.data.DatabaseHelper;
import app.data.SubjectFetcher;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import adapters.IndexedSectionAdapter;

import app.util.UiUtils;

import ui.dialog.MessageDialog;

import java.io.File;
import java.util.List;
import java.util.Map;

import kr.co.rennovel.common.view.HeaderView;
import kr.co.rennovel.common.view.RequestLoadingView;
import kr.co.rennovel.common.view.SearchView;
import kr.co.rennovel.lib.view.IndexView;

/**
 * 수강신청 교수별
 */
public class SugangActivityTab3Prof extends BaseActivity {
    
    /**
     * 화면을 구성하는 컴포넌트 
     */
    private Context context;
    private ListView listView;
    private RequestLoadingView loadingView;
    private IndexedSectionAdapter adapter;
    private IndexView indexView;
    private HeaderView header;
    
    private DatabaseHelper database;

    /**
     * Raw list whose rows are read as Map<String, Object> with a "code" key on tap; written by the
     * background task.
     */
    private List items;
    /**
     * Professor code from the CODE extra; it is forwarded to the detail screen as PROF.
     */
    private String code; 

    /**
     * Read at construction, before onCreate, and may be null; the click handler checks for that.
     */
    String jspKey = AppConfig.configStore.getString("sugangJSP");
    
    public class ProfLoadTask extends AsyncTask<String, Void, List> {

        /**
         * 검색조건에 해당되는 리스트를 가져온다.
         * @param query 쿼리 검색조건
         * @return 리스트
         */
        protected List loadItems(String... query) {
          
        	// The fifth character (index 4) of outer_dbms_yn selects the source, one position
        	// after the department list's flag; a shorter string throws.
        	String outerKyosu = AppConfig.configStore.getString("outer_dbms_yn").substring(4, 5);
        	if("Y".equals(outerKyosu)) {
        		items = SubjectFetcher.fetchSubjects(code, 4, "2");
        	} else {
        		// The database is opened only around this query and closed right after it.
        		database.open();
                items = database.getSubjectsByProfCode(code);
                database.close();
        	}
        	
            return items;
        }

        /**
         * 로딩된 데이터를 화면에 뿌려준다.
         * 
         * @param items 검색된 리스트
         */
        protected void onLoaded(List items) {
            // Called from onPostExecute, so the adapter and loading view change on the UI thread.
            showList(items);
            dismissLoadingDialog();
        }
        
        @Override
        protected List doInBackground(String... params) {
            // Runs on a background thread; the empty params array reaches loadItems, which ignores
            // it.
            return loadItems(params);
        }
        
        @Override
        protected void onPostExecute(List items) {
            onLoaded(items);
        }
        
        @Override
        protected void onPreExecute() {
            showLoadingDialog();
        }

    }

    /**
     * 검색결과를 보여준다. 
     * 
     * @param items 검색된 리스트
     */
    public void showList(List items) {
    	SearchView.SearchType searchType = SearchView.SearchType.PROF;
    	int indexVisibleType = UiUtils.getIndexingVisibility(searchType);
        adapter.setItems(items, indexVisibleType);
        
        // No rows shows stage 2 of the loading view, otherwise stage 0; a null list would throw
        // here.
        if (items.size() <= 0) {
        	loadingView.showStage(2);
        } else {
        	loadingView.showStage(0);
        }
    }
    
    @Override
    protected void initScreen() {
        HeaderView header = (HeaderView)findViewById(AttrIds.header);
        header.setTitle(AppConfig.messageStore.getString("title_sugang"), true, false);
    }
    
    /**
     * 화면에 대한 초기화를 수행한다.
     */
	@SuppressLint("NewApi")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
    	setContentView(ResourceIds.sugangList);
        super.onCreate(savedInstanceState);
        context = this;

        header = (HeaderView)findViewById(AttrIds.header);
        // The third character of TIMETABLE_SUGANG decides whether the header timetable appears,
        // only for "B" or "S".
        String sugangGbn = AppConfig.configStore.getString("TIMETABLE_SUGANG").substring(2, 3);
    	if("B".equals(sugangGbn) || "S".equals(sugangGbn)) {
    		header.getHeaderTimetable().setVisibility(View.VISIBLE);
    		header.setSugangGbn(sugangGbn);
    	}
		
        code = this.getIntent().getExtras().getString("CODE");
        
        String dbPath = getFilesDir().getAbsolutePath() + "/sqlite.db";
        File dbFile = new File(dbPath);
        
        // Without the database file the user is told and the activity finishes on any button;
        // returning here leaves the adapter, list and task uncreated.
        if (!dbFile.exists()) {
            MessageDialog.createNotify(this, AppConfig.messageStore.getString("alert_msg_03")).show().setResultListener(new MessageDialog.ResultListener() {
                @Override
                public void onResult(MessageDialog.ButtonType buttonType) {
                    finish();
                }
            });
            return;
        }

        database = new DatabaseHelper(this.getApplicationContext(), dbPath);
        adapter = new IndexedSectionAdapter(context);
        
        listView = (ListView)findViewById(AttrIds.listView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
        
        loadingView = (RequestLoadingView)findViewById(AttrIds.loadingView);
        loadingView.showStage(0);
        
        indexView = (IndexView) findViewById(AttrIds.indexView);
        indexView.setVisibility(UiUtils.getIndexingVisibility(SearchView.SearchType.PROF));
        indexView.setOnIndexTouchListener(new IndexView.IndexTouchListener() {
           
            @Override
            public void onIndexTouched(int index) {
                // Turns the touched index section into a list position; negative means no matching
                // row, so the selection stays put.
                int position = adapter.getPositionForSection(index);
                
                if (position >= 0) {
                    listView.setSelection(position);
                }
            }
            
        });
        
        ProfLoadTask task = new ProfLoadTask();
        task.execute(new String[0]);
    }

    /**
     * 과목 정보 가져오기
     */
    protected AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        
        @SuppressWarnings("unchecked")
        public void onItemClick(AdapterView parent, View view, int position, long id) {
            Map<String, Object> data = (Map<String, Object>)adapter.getItem(position);
            
            // This local code is the tapped subject; the professor code is the outer field sent
            // below.
            String code = (String)data.get("code");
            Intent intent;
            
            Session session = Session.getInstance();
            
            // 반환값은 사용하지 않는다
            session.getUnivCatalog().findUniv(session.getUserProfile().getUnivCode());
            // JSP 수강 버전 호출
            if(jspKey != null && jspKey.toCharArray().length > 2 && jspKey.toCharArray()[2] == 'Y') {
            	intent = new Intent(SugangActivityTab3Prof.this, SugangActivityTab3DetailWeb.class);
            } else {
            	intent = new Intent(SugangActivityTab3Prof.this, SugangActivityTab3Detail.class);
            }
            
            intent.putExtra("CODE", code);
            // No HAKGWA extra is sent, so the web detail screen blanks the hakgwa parameter.
            intent.putExtra("PROF", SugangActivityTab3Prof.this.code);
            startActivity(intent);         
        }
        
    };

}
