/*
 * Course lookup screen. A search bar runs a query. For course, major or professor searches, a
 * background task reads rows either from a local SQLite file or through SubjectFetcher, as chosen
 * by one character of the outer_dbms_yn setting, and fills an indexed list. A retake search
 * instead hides the list and loads a page into an embedded WebView, whose script calls back
 * through a bridge named "swit". The searchType field is shared state: the search listener and
 * showSearchResults write it, and the item click listener reads it to pick the next screen.
 * onCreate wires the views only when sqlite.db exists; otherwise it shows a notice and finishes.
 */
package kr.co.rennovel.common.activity.sugang;

import app.AppConfig;
import app.BaseActivity;
import app.LayoutIds;
import app.AttrIds;
import app.ResourceIds;
import app.Session;
import app.UrlBuilder;
import app.data.DatabaseHelper;
import app.data.SubjectFetcher;
import app.util.UiUtils;
import adapters.IndexedSectionAdapter;
import callback.ActivityCallback;
import ui.dialog.MessageDialog;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;

import java.io.File;
import java.util.List;
import java.util.Map;

import kr.co.rennovel.common.activity.main.LoginActivity;
import kr.co.rennovel.common.view.HeaderView;
import kr.co.rennovel.common.view.RequestLoadingView;
import kr.co.rennovel.common.view.SearchView;
import kr.co.rennovel.lib.view.IndexView;

// 강의조회
public class SugangActivityTab3 extends BaseActivity implements ActivityCallback {
    /**
     * Set to this activity in onCreate; used to build the adapter and the SugangMacro intent.
     */
    private Context context;
    private HeaderView headerView;
    /**
     * Written by LoadListTask on its background thread and also returned to onPostExecute.
     */
    private List results;
    private DatabaseHelper database;
    private IndexedSectionAdapter adapter;
    private ListView listView;
    private SearchView searchView;
    private RequestLoadingView loadingView;
    private IndexView indexView;
    private WebView webView;
    /**
     * Stays COURSE until the first search. The click listener reads it to choose the detail
     * screen.
     */
    SearchView.SearchType searchType = SearchView.SearchType.COURSE;
    /**
     * Read once when the activity is constructed. Only its third character is used, to choose the
     * web detail screen.
     */
    String jspKey = AppConfig.configStore.getText("sugangJSP");

    /**
     * The null check matters because onCreate returns before assigning webView when the database
     * file is missing, and onDestroy still calls this.
     */
    private void clearWebView() {
        if(webView != null) {
            webView.clearHistory();
            webView.clearCache(true);
            webView.clearView();
        }
    }

    @Override
    public void onLeave() {
        // Hides the soft keyboard when the tab is left.
        searchView.hideKeyboard();
    }

    @Override
    protected void initScreen() {
        HeaderView header = (HeaderView) this.findViewById(AttrIds.header);
        header.setTitle(AppConfig.messageStore.getText("title_sugang"), true, false);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 1 is handled. A parsed "result" of 200 runs the page's save callback;
        // any other value runs its cancel callback.
        if (resultCode == 1) {
            int code = UiUtils.parseIntSafe(data.getStringExtra("result"));

            if (code==200) {
                // Posting to the WebView runs the javascript: URL through the view's own queue.
                SugangActivityTab3.this.webView.post(new Runnable() {
                    @Override
                    public void run() {
                        SugangActivityTab3.this.webView.loadUrl("javascript:callBackSaveFunction()");
                    }
                });
            } else {
                SugangActivityTab3.this.webView.post(new Runnable() {
                    @Override
                    public void run() {
                        SugangActivityTab3.this.webView.loadUrl("javascript:callBackCancelFunction()");
                    }
                });
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(LayoutIds.activity_sugang_tab3);
        super.onCreate(savedInstanceState);

        headerView = (HeaderView)this.findViewById(AttrIds.header);
        // The third character of TIMETABLE_SUGANG selects the timetable mode. For example, "NNB"
        // gives "B", which shows the header timetable button. A value shorter than three
        // characters throws here.
        String sugangGbn = AppConfig.configStore.getText("TIMETABLE_SUGANG").substring(2, 3);
        if("B".equals(sugangGbn) || "S".equals(sugangGbn)) {
            headerView.getHeaderTimetable().setVisibility(View.VISIBLE);
            headerView.setSugangGbn(sugangGbn);
        } 
        
        this.context = this;

        // Without sqlite.db the screen cannot list anything. A notice closes the activity when
        // dismissed, and the early return skips all view wiring and the initial search.
        String dbFilename = this.getFilesDir().getAbsolutePath() + "/sqlite.db";
        File dbFile = new File(dbFilename);
        if(!dbFile.exists()) {

            MessageDialog.createNotify(this, AppConfig.messageStore.getText("alert_msg_03"))
                    .show()
                    .setResultListener(new MessageDialog.ResultListener() {
                        @Override
                        public void onResult(MessageDialog.ButtonType button) {
                            SugangActivityTab3.this.finish();
                        }
                    });
            return;
        }
        
        this.database = new DatabaseHelper(this.getApplicationContext(), dbFilename);
        adapter = new IndexedSectionAdapter(this.context);

        // 웹뷰 생성
        this.webView = (WebView)this.findViewById(ResourceIds.webview);
        this.webView.getSettings().setJavaScriptEnabled(true);
        // Page scripts reach JsBridge.onSwitCall through the name "swit".
        this.webView.addJavascriptInterface(new JsBridge(), "swit");
        this.webView.setHorizontalScrollBarEnabled(false);
        this.webView.setVerticalScrollBarEnabled(false);
        // A color of 0 is fully transparent, so the layout behind shows through.
        this.webView.setBackgroundColor(0);
        this.webView.setWebChromeClient(new AppWebChromeClient());
        this.webView.setWebViewClient(new AppWebViewClient(this));


        listView = (ListView)this.findViewById(ResourceIds.listView2);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);


        // 검색창 생성하기
        searchView = (SearchView)this.findViewById(ResourceIds.searchView2);
        searchView.setSearchSeq(AppConfig.configStore.getText("searchSeq"));
        searchView.setSearchActionListener(new SearchView.SearchListener() {
            @Override
            public void onSearch(final SearchView.SearchType searchType, final String query) {

                // Stored before branching, so that even a retake search updates the mode the click
                // listener sees.
                SugangActivityTab3.this.searchType = searchType;

                // Retake mode swaps the list and index for the WebView. The URL comes from the
                // user's university entry plus "/core?attribute=retake", with "&page=2" appended.
                // Any failure is only printed, and the WebView is left visible.
                if(searchType == SearchView.SearchType.RETAKE) {
                    SugangActivityTab3.this.listView.setVisibility(View.GONE);
                    SugangActivityTab3.this.indexView.setVisibility(View.GONE);
                    SugangActivityTab3.this.webView.setVisibility(View.VISIBLE);


                    try {
                        //URL만들기
                        String url = UrlBuilder.buildUrl(Session.getInstance().getUnivCatalog().findUniv(Session.getInstance().getUserProfile().getUnivCode()), "/core?attribute=retake");
                        url += "&page=2";

                        SugangActivityTab3.this.webView.loadUrl(url);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                else {

                    // A new task per search, since an AsyncTask instance can be executed only
                    // once.
                    new LoadListTask(searchType, query).execute();

                }
            }
        });

        loadingView = (RequestLoadingView)this.findViewById(ResourceIds.loadingView2);
        // Stage 0 is the stage showSearchResults uses for non-empty results.
        loadingView.showStage(0);

        // 인덱싱 리스너 설정
        indexView = (IndexView)this.findViewById(AttrIds.indexView);
        indexView.setOnIndexTouchListener(new IndexView.IndexTouchListener() {
            @Override
            public void onIndexTouched(int index) {
                // A negative position means the section has no row, so the list is left where it
                // is.
                int position = SugangActivityTab3.this.adapter.getPositionForSection(index);
                if(position < 0) {
                    return;
                }
                SugangActivityTab3.this.listView.setSelection(position);
            }
        });
        // 검색하기..
        searchView.performSearch();

    }


    /**
     * WebView calls JavascriptInterface methods on a background thread, so each call hops to the
     * UI thread before touching dialogs or intents.
     */
    private class JsBridge
    {

        @JavascriptInterface
        public void onSwitCall(final String codeText, final String message) {
            SugangActivityTab3.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // Code 999 shows the message and, on the positive button, returns to
                    // LoginActivity with CLEAR_TOP|SINGLE_TOP and finishes. Code 118 opens
                    // SugangMacro with request 1, and its answer returns through onActivityResult.
                    // Code 200 finishes. Anything else just shows the message.
                    int code = UiUtils.parseIntSafe(codeText);

                    if(code == 999) {

                        MessageDialog.createNotify(SugangActivityTab3.this, message)
                                .show()
                                .setResultListener(new MessageDialog.ResultListener() {
                                    @Override
                                    public void onResult(MessageDialog.ButtonType button) {
                                        if (MessageDialog.ButtonType.POSITIVE == button) {
                                            Intent i = new Intent(SugangActivityTab3.this, LoginActivity.class);
                                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                            SugangActivityTab3.this.startActivity(i);
                                            SugangActivityTab3.this.finish();
                                        }
                                    }
                                });


                    } else if (code == 118) {

                        Intent intent = new Intent(SugangActivityTab3.this.context, SugangMacro.class);
                        startActivityForResult(intent, 1);
                    } else if (code == 200) {
                        SugangActivityTab3.this.finish();
                    } else {
                        MessageDialog.createNotify(SugangActivityTab3.this, message).show();
                    }
                }
            });
        }
    }

    /**
     * Called from LoadListTask.onPostExecute. It switches back from web mode, clearing the
     * WebView, then fills the adapter and picks the loading view stage.
     */
    public void showSearchResults(SearchView.SearchType searchType, String query, List results) {

        this.searchType = searchType;

        clearWebView();

        listView.setVisibility(View.VISIBLE);
        this.indexView.setVisibility(View.VISIBLE);
        this.webView.setVisibility(View.GONE);

        // The index bar's visibility comes from UiUtils for the matching type. RETAKE and COURSE
        // both fall to the COURSE rule, and the same value is handed to the adapter.
        int indexingVisibility = View.VISIBLE;
        if(searchType == SearchView.SearchType.MAJOR) {
            indexingVisibility = UiUtils.getIndexingVisibility(SearchView.SearchType.MAJOR);
            this.indexView.setVisibility(indexingVisibility);
        } else if(searchType == SearchView.SearchType.PROF) {
            indexingVisibility = UiUtils.getIndexingVisibility(SearchView.SearchType.PROF);
            this.indexView.setVisibility(indexingVisibility);
        }else {
            indexingVisibility = UiUtils.getIndexingVisibility(SearchView.SearchType.COURSE);
            this.indexView.setVisibility(indexingVisibility);
        }

        adapter.setItems(results, indexingVisibility);

        // An empty result list shows stage 2; any rows show stage 0.
        if(results.size() <= 0) {
            loadingView.showStage(2);
        }
        else {
            loadingView.showStage(0);
        }
        
    }
    

    protected AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView parent, View view, int position, long id) {


            // Each row is a string map. "code" is passed on to the next screen, and "skip_subject"
            // decides whether to skip the intermediate list.
            Map<String, String> item = (Map<String, String>) SugangActivityTab3.this.adapter.getItem(position);
            String code = item.get("code");

            String skipSubject = item.get("skip_subject");
            boolean sugangNewYn = false;

            // 세 번째 문자가 'Y'이면 웹 상세화면 사용
            if (jspKey != null) {
                // For example, "NNY" has 'Y' at index 2, so the web detail screen is used, while
                // "NY" is too short and keeps the native one.
                char[] chars = jspKey.toCharArray();
                if (chars.length > 2 && chars[2] == 'Y') {
                    sugangNewYn = true;
                }
            }

            Intent i;
            // In MAJOR or PROF mode, a row whose skip_subject is not "Y" (null included) opens the
            // department or professor list. Rows with "Y", and every row in other modes, go
            // straight to a detail screen, web or native per sugangNewYn.
            if(SugangActivityTab3.this.searchType == SearchView.SearchType.MAJOR) {
                if (skipSubject == null || !"Y".equals(skipSubject)) {
                    i = new Intent(SugangActivityTab3.this, SugangActivityTab3Hakgwa.class);
                } else {
                    if (sugangNewYn) {
                        i = new Intent(SugangActivityTab3.this, SugangActivityTab3DetailWeb.class);
                    } else {
                        i = new Intent(SugangActivityTab3.this, SugangActivityTab3Detail.class);
                    }
                }

            } else if(SugangActivityTab3.this.searchType == SearchView.SearchType.PROF) {
                if (skipSubject == null || !"Y".equals(skipSubject)) {
                    i = new Intent(SugangActivityTab3.this, SugangActivityTab3Prof.class);
                } else {
                    if (sugangNewYn) {
                        i = new Intent(SugangActivityTab3.this, SugangActivityTab3DetailWeb.class);
                    } else {
                        i = new Intent(SugangActivityTab3.this, SugangActivityTab3Detail.class);
                    }
                }
            }else {
                if(sugangNewYn) {
                    i = new Intent(SugangActivityTab3.this, SugangActivityTab3DetailWeb.class);
                }
                else {
                    i = new Intent(SugangActivityTab3.this, SugangActivityTab3Detail.class);
                }
            }

            // Every target screen receives the row code under the "CODE" extra.
            i.putExtra("CODE", code);
            SugangActivityTab3.this.startActivity(i);


        }
    };

    /**
     * onPreExecute shows the loading dialog only for a remote source. doInBackground reads the
     * rows, and onPostExecute displays them and dismisses the dialog.
     */
    public class LoadListTask extends AsyncTask<String, Void, List> {
        SearchView.SearchType searchType;
        String query;

        LoadListTask(SearchView.SearchType searchType, String query) {
            this.searchType = searchType;
            this.query = query;
        }

        // outer_dbms_yn의 각 자리가 'Y'이면 외부 DB에서, 아니면 로컬 DB에서 조회
        @Override
        protected List doInBackground(String... params) {
            // Each character of outer_dbms_yn selects the source for one type: index 0 course, 1
            // major, 2 professor. The fetchSubjects type argument uses the same indices. For
            // example, "NYN" fetches majors remotely and reads courses and professors from the
            // local database.
            if(searchType == SearchView.SearchType.MAJOR) {
                if("Y".equals(AppConfig.configStore.getText("outer_dbms_yn").substring(1,2))) {
                    SugangActivityTab3.this.results = SubjectFetcher.fetchSubjects(query, 1, "2");
                } else {
                    // The database is opened and closed around each single query, so no connection
                    // outlives the task.
                    SugangActivityTab3.this.database.open();
                    SugangActivityTab3.this.results = SugangActivityTab3.this.database.getHakgwaList(query);
                    SugangActivityTab3.this.database.close();   
                }
            }
            else if(searchType == SearchView.SearchType.PROF) {
                if("Y".equals(AppConfig.configStore.getText("outer_dbms_yn").substring(2, 3))) {
                    SugangActivityTab3.this.results = SubjectFetcher.fetchSubjects(query, 2, "2");
                }
                else {
                    SugangActivityTab3.this.database.open();
                    SugangActivityTab3.this.results = SugangActivityTab3.this.database.getProfList(query);
                    SugangActivityTab3.this.database.close();   
                }
                
            }
            else {

                if("Y".equals(AppConfig.configStore.getText("outer_dbms_yn").substring(0, 1))) {
                    SugangActivityTab3.this.results = SubjectFetcher.fetchSubjects(query, 0, "2");
                }
                else {
                    SugangActivityTab3.this.database.open();
                    SugangActivityTab3.this.results = SugangActivityTab3.this.database.getSubjectList(query);
                    SugangActivityTab3.this.database.close();   
                }
                
            }
            // The same list is stored in the field and returned for onPostExecute.
            return SugangActivityTab3.this.results;
        }

        @Override
        protected void onPostExecute(List results) {
            SugangActivityTab3.this.showSearchResults(searchType, query, results);
            // Dismiss runs even when onPreExecute showed no dialog, as happens for local queries.
            SugangActivityTab3.this.dismissLoadingDialog();
        }

        @Override
        protected void onPreExecute(){
            // Repeats the character checks in doInBackground, so the dialog appears exactly for
            // remote fetches.
            if(searchType == SearchView.SearchType.MAJOR) {
                if("Y".equals(AppConfig.configStore.getText("outer_dbms_yn").substring(1, 2))) {
                    SugangActivityTab3.this.showLoadingDialog();
                }
            }
            else if(searchType == SearchView.SearchType.PROF) {
                if("Y".equals(AppConfig.configStore.getText("outer_dbms_yn").substring(2, 3))) {
                    SugangActivityTab3.this.showLoadingDialog();
                }
                
            }
            else {

                if("Y".equals(AppConfig.configStore.getText("outer_dbms_yn").substring(0,1))) {
                    SugangActivityTab3.this.showLoadingDialog();
                }
            }
        }        
        
    }    

    @Override
    protected void onDestroy() {
        // WebView history and cache are cleared before the base class tears the activity down.
        this.clearWebView();
        super.onDestroy();
    }


}
