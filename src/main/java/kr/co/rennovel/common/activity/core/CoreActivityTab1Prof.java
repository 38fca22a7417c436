/*
 * Lists the subjects taught by one professor code and opens a subject's detail screen on tap. It
 * first checks that the local sqlite.db exists, and without it shows a notice and finishes.
 * ProfLoadTask loads the rows off the UI thread, from a remote fetch or the local database
 * depending on a config flag. The tap handler forwards the subject code and the professor code to
 * the web or native detail screen, chosen by searchJSP.
 */
package kr.co.rennovel.common.activity.core;

import app.AppConfig;
import app.AttrIds;
import app.BaseActivity;
import app.ResourceIds;
import app.data.DatabaseHelper;
import app.data.SubjectFetcher;
import app.util.UiUtils;
import adapters.IndexedSectionAdapter;
import kr.co.rennovel.common.view.HeaderView;
import kr.co.rennovel.common.view.RequestLoadingView;
import kr.co.rennovel.common.view.SearchView;
import kr.co.rennovel.lib.view.IndexView;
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

/***********************************************************
 * 교수명으로 검색
 *
 */

public class CoreActivityTab1Prof extends BaseActivity {
	private Context context;
	private HeaderView header;
    private ListView listView;
    private RequestLoadingView loadingView;
    private IndexedSectionAdapter adapter;
    private IndexView indexView;
    private DatabaseHelper db;
    private List items;
    /**
     * Professor code taken from the CODE extra; it is used for the query and forwarded as PROF.
     */
    private String code;
    /**
     * searchJSP is read once when the activity is built. Only its first character matters, and only
     * when it is at least two characters long.
     */
    String searchJsp = AppConfig.configStore.get("searchJSP");
	
	@Override
	protected void initScreen() {
		HeaderView h = (HeaderView)findViewById(AttrIds.header);
		h.setTitle(AppConfig.messageStore.get("title_core"), true, false);
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(ResourceIds.coreIndexedList);
        super.onCreate(savedInstanceState);

        context = this;
        header = (HeaderView)findViewById(AttrIds.header);        
        code = getIntent().getExtras().getString("CODE");

        
        //Sub DB 관련 로직 시작 
        String mSubDbFileName = getFilesDir().getAbsolutePath() + "/sqlite.db";
	    // Without the database file, the notice's answer finishes the activity. The return also
	    // leaves db, adapter and listView unset, and the load task never starts.
	    File subDbFile = new File(mSubDbFileName);
	    if (!subDbFile.exists()) {
	    	MessageDialog alert = MessageDialog.createNotify(this, AppConfig.messageStore.get("alert_msg_03"));
			alert.show().setResultListener(new MessageDialog.ResultListener() {
				@Override
				public void onResult(MessageDialog.ButtonType button) {
					finish();
				}
			});
			return;
	    }
        db = new DatabaseHelper(getApplicationContext(), mSubDbFileName);
        //Sub DB 관련 로직 끝      
        
        adapter = new IndexedSectionAdapter(context);
        listView = (ListView)findViewById(AttrIds.listView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
        
        loadingView = (RequestLoadingView)findViewById(AttrIds.loadingView);
        loadingView.showStage(0);
        
		indexView = (IndexView)findViewById(AttrIds.indexView);
		// showList passes the same PROF visibility to the adapter.
		indexView.setVisibility(UiUtils.getIndexingVisibility(SearchView.SearchType.PROF));
		indexView.setOnIndexTouchListener(new IndexView.IndexTouchListener(){
			@Override
			public void onIndexTouched(int i) {
				// A negative position means the touched section has no row, so the list is not
				// moved.
				int n = adapter.getPositionForSection(i);
				if(n >= 0) {
					listView.setSelection(n);
				}
			}
		});        

        // The empty String[] keeps the cast in doInBackground valid, because raw AsyncTask passes
        // this exact array through.
        new ProfLoadTask().execute(new String[0]);
	}
	
	public class ProfLoadTask extends AsyncTask {
		protected List loadItems(String... params) {
			// The fifth character of outer_dbms_yn decides the source. With "NNNNY" it is 'Y', so
			// subjects are fetched remotely with type 4; anything else queries
			// getSubjectsByProfCode locally.
			String dbmsYN = AppConfig.configStore.get("outer_dbms_yn").substring(4, 5); // 교수
			if ("Y".equals(dbmsYN)) {
				items = SubjectFetcher.fetchSubjects(code, 4, "0");
			} else {
				// This runs on the background thread, and the database is opened only for the
				// duration of this query.
				db.open();
				items = db.getSubjectsByProfCode(code);
				db.close();
			}
			
			return items;
		}
		
		/**
		 * Called from onPostExecute on the UI thread after the background load.
		 */
		protected void onItemsLoaded(List items) {
			showList(items); // 리스트에 출력
			dismissLoadingDialog(); // 로딩중 종료
		}

		@Override
		protected Object doInBackground(Object[] params) {
			return loadItems((String[])params);
		}

		@Override
		protected void onPostExecute(Object result) {
			onItemsLoaded((List)result);
		}
		
		@Override
		protected void onPreExecute() {
			showLoadingDialog(); // 로딩중 표시
		}
	}
     
	// 리스트에 항목을 표시한다.
	public void showList(List list) {
		int visible = UiUtils.getIndexingVisibility(SearchView.SearchType.PROF);

		adapter.setItems(list, visible); // 리스트를 설정한다.

		// 결과가 없는 경우, NO-DATA
		if (list.size() <= 0) {
			loadingView.showStage(2);
		} else {
			loadingView.showStage(0);
		}
	}

    protected AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView parent, View view, int position, long id) {
			Map item = (Map)adapter.getItem(position);
			String itemCode = (String)item.get("code");
			Intent intent = null;
			// The web detail is chosen only when searchJSP has at least two characters and starts
			// with 'Y', for example "YY".
			if(searchJsp != null && searchJsp.toCharArray().length>1 && searchJsp.toCharArray()[0] == 'Y'){
				intent = new Intent(CoreActivityTab1Prof.this, CoreActivityTab1DetailWeb.class);
			}else{
				intent = new Intent(CoreActivityTab1Prof.this, CoreActivityTab1Detail.class);
			}
			intent.putExtra("CODE", itemCode);
			// Only PROF is set, so the web detail receives an empty hakgwa.
			intent.putExtra("PROF", code);
			
			startActivity(intent);
		}
	};
    
}
