/*
 * Runs the first basket tab, a lecture search by course, major or professor that reads from a
 * local SQLite file or a remote fetch, with a WebView for the retake search. onCreate checks for
 * the database file, wires the list, index bar, search view and WebView, and then runs an initial
 * search. A search either loads the retake page or starts a LectureSearchTask, whose result goes
 * to showResults to fill the adapter and set the loading view. Tapping a row opens a detail, major
 * or professor activity, chosen from searchMode and the row's skip_subject flag. The page calls
 * back through the swit bridge, and SugangMacro's result is handed back to the page as a
 * JavaScript call.
 */
package kr.co.rennovel.common.activity.basket;

import app.AppConfig;
import app.BaseActivity;
import app.LayoutIds;
import app.Session;
import app.UrlBuilder;
import app.AttrIds;
import callback.ActivityCallback;
import app.data.DatabaseHelper;
import app.data.SubjectFetcher;
import app.univ.AppConfig.UnivRecord;
import app.util.UiUtils;
import adapters.IndexedSectionAdapter;
import ui.dialog.MessageDialog;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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
import kr.co.rennovel.common.activity.sugang.SugangMacro;
import kr.co.rennovel.common.view.HeaderView;
import kr.co.rennovel.common.view.RequestLoadingView;
import kr.co.rennovel.common.view.SearchView;
import kr.co.rennovel.common.view.SearchView.SearchType;
import kr.co.rennovel.lib.view.IndexView;

public class BasketActivityTab1 extends BaseActivity implements ActivityCallback {
	
	private Context context;

    private RequestLoadingView loadingView;
    
	private HeaderView header;
	private WebView webView;
	private SearchView searchView;
	private ListView listView;
	private IndexView indexView;
    private IndexedSectionAdapter adapter;
    private DatabaseHelper dbHelper;
	/**
	 * Shared search state: onSearch and showResults write it, and itemClickListener reads it to
	 * pick the next screen. It starts as COURSE.
	 */
	SearchType searchMode = SearchType.COURSE;
	/**
	 * Written by LectureSearchTask on its background thread.
	 */
	private List lectureList;
    /**
     * Read once when the activity is constructed; only its first character is used in this class.
     */
    String basketJspFlag = AppConfig.configStore.getString("basketJSP");//재수강 설정

	@Override
	public void onLeave() {
		searchView.hideKeyboard();

	}
	
	@Override
	protected void initScreen() {
		HeaderView header = (HeaderView)findViewById(AttrIds.header);
		header.setTitle(AppConfig.messageStore.getString("title_basket"), true, false);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Only resultCode 1 is handled, and then the intent must be non-null. A "result" of 200
		// runs callBackSaveFunction in the page and any other value runs callBackCancelFunction.
		// Both calls are posted to the WebView.
		if (resultCode == 1 ){
			int errorCode = UiUtils.parseIntSafe(intent.getStringExtra("result"));
			if (errorCode == 200) {
				webView.post(new Runnable() {
					public void run() {
						webView.loadUrl("javascript:callBackSaveFunction()");
					}
				});
			} else {
				webView.post(new Runnable() {
					public void run() {
						webView.loadUrl("javascript:callBackCancelFunction()");
					}
				});
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(LayoutIds.basketTab1);
		super.onCreate(savedInstanceState);

		header = (HeaderView)findViewById(AttrIds.header);

		String headerTimeTable = AppConfig.configStore.getString("TIMETABLE_BASKET");
		// TIMETABLE_BASKET must be non-null and non-empty for substring(0, 1). For example, "BX"
		// gives "B" and shows the timetable header; any other first character leaves the header as
		// it is.
		headerTimeTable = headerTimeTable.substring(0, 1);
		if ("B".equals(headerTimeTable) || "S".equals(headerTimeTable)) {
			header.getHeaderTimetable().setVisibility(View.VISIBLE);
			header.setSugangGbn(headerTimeTable);
		}

		context = this;
        String databaseFilePath = getFilesDir().getAbsolutePath() + "/" + "sqlite.db";
        File database = new File(databaseFilePath);
        // When the database file is missing, an alert is shown that finishes the activity on any
        // button. The early return leaves every view field unset, and onDestroy's clearWebView
        // tolerates that.
        if(database.exists()==false){
            MessageDialog.ResultListener onbuttonClickListener = new MessageDialog.ResultListener() {
                @Override
                public void onResult(MessageDialog.ButtonType buttonType) {
                    BasketActivityTab1.this.finish();
                }};
            MessageDialog.createNotify(this, AppConfig.messageStore.getString("alert_msg_03")).show().setResultListener(onbuttonClickListener);
            return;
        }
        dbHelper = new DatabaseHelper(getApplicationContext(), databaseFilePath);
        adapter = new IndexedSectionAdapter(context);

		webView = (WebView)findViewById(AttrIds.basketWebView);
		webView.getSettings().setJavaScriptEnabled(true);
		// Uses the same bridge name, swit, as BasketActivityReSugangWeb, so the same page scripts
		// can call either activity.
		webView.addJavascriptInterface(new TabSwitJsBridge(), "swit");
		webView.setHorizontalScrollBarEnabled(false);
		webView.setVerticalScrollBarEnabled(false);
		webView.setBackgroundColor(Color.TRANSPARENT);
		webView.setWebChromeClient(new AppWebChromeClient());
		webView.setWebViewClient(new AppWebViewClient(this));

		listView = (ListView)findViewById(AttrIds.lectureList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
		
		searchView = (SearchView)findViewById(AttrIds.searchView);
		searchView.setSearchSeq(AppConfig.configStore.getString("searchSeq"));
		searchView.setSearchActionListener(new SearchView.SearchListener() {
			
			@Override
			public void onSearch(SearchType keyword, String text) {
				// The mode is stored before branching, so a retake search also changes what a
				// later row tap does.
				searchMode = keyword;
				
				// The retake search shows the web page, starting at page 1, in place of the list
				// and index bar.
				if(keyword == SearchType.RETAKE) {
					listView.setVisibility(View.GONE);
					indexView.setVisibility(View.GONE);
					webView.setVisibility(View.VISIBLE);

					try {
                        UnivRecord univ = Session.getInstance().getUnivCatalog().findUniv(Session.getInstance().getUserProfile().getUnivCode());

						String url = UrlBuilder.buildUrl(univ,"/core?attribute=retake"); // 기본 URL

						url += "&page=1"; // 페이지 번호

						webView.loadUrl(url);
                    }
                    catch(Exception e) {
                        e.printStackTrace();
                    }
				} else {
                    // The task reads its mode and text from the constructor; execute is passed an
                    // empty array.
                    LectureSearchTask task = new LectureSearchTask(keyword, text);
                    task.execute(new String[0]);
                }
			}
		});
		
		loadingView = (RequestLoadingView)findViewById(AttrIds.loadingView);
		// showResults later switches this to stage 2 for an empty result and stage 0 otherwise.
		loadingView.showStage(0);
		
		indexView = (IndexView)findViewById(AttrIds.indexView);
		indexView.setOnIndexTouchListener(new IndexView.IndexTouchListener() {
			
			@Override
			public void onIndexTouched(int indexSection) {
				// A negative position means the section has no row, so the list is not moved.
				int pos = adapter.getPositionForSection(indexSection);
				
				if(pos >= 0) {
					listView.setSelection(pos);
				}
			}
		});

		// Triggers the first search through the listener above, so the tab fills without any user
		// input.
		searchView.performSearch();
	}

	@Override
	protected void onDestroy() {
		clearWebView();
		super.onDestroy();
	}

	/**
	 * Unlike the other basket activities, this version does not destroy the WebView. showResults
	 * calls it on every list search, and the same WebView must still work for a later retake
	 * search.
	 */
	private void clearWebView() {
        if(webView != null) {
            webView.clearHistory();
            webView.clearCache(true);
            webView.clearView();
        }
    }

	protected AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView parent, View view, int position, long id) {
			// Each adapter item is a Map; only its "code" and "skip_subject" entries are used.
			Map item = (Map)adapter.getItem(position);
			String code = (String)item.get("code");
			String skipSubject = (String)item.get("skip_subject");
			
			Intent intent = null;
			
			Session session = Session.getInstance();
			session.getUnivCatalog().findUniv(session.getUserProfile().getUnivCode());

			// 신재수강 여부 가져오기
			boolean isWebDetail = false;
			// A first character of 'Y' picks the web detail screen. For example, "YNN" opens
			// BasketActivityTab1DetailWeb, while a null or empty flag opens
			// BasketActivityTab1Detail.
			if (basketJspFlag != null) {
				char[] c_resugang = basketJspFlag.toCharArray();
				if (c_resugang.length > 0) {
					if (c_resugang[0] == 'Y') {
						// 신 재수강
						isWebDetail = true;
					}
				}
			}

			// In MAJOR and PROF modes, a row with skip_subject "Y" goes straight to a detail
			// screen; otherwise it opens the major or professor list. Every other mode, such as
			// COURSE or RETAKE, goes to a detail screen.
			if (searchMode == SearchType.MAJOR) {
				if (skipSubject != null && "Y".equals(skipSubject)) {
					if (isWebDetail) {
						intent = new Intent(BasketActivityTab1.this, BasketActivityTab1DetailWeb.class);
					} else {
						intent = new Intent(BasketActivityTab1.this, BasketActivityTab1Detail.class);
					}
				} else {
					intent = new Intent(BasketActivityTab1.this, BasketActivityTab1Hakgwa.class);
				}

			} else if (searchMode == SearchType.PROF) {
				if (skipSubject != null && "Y".equals(skipSubject)) {
					if (isWebDetail) {
						intent = new Intent(BasketActivityTab1.this, BasketActivityTab1DetailWeb.class);
					} else {
						intent = new Intent(BasketActivityTab1.this, BasketActivityTab1Detail.class);
					}
				} else {
					intent = new Intent(BasketActivityTab1.this, BasketActivityTab1Prof.class);
				}

			} else {
				if (isWebDetail) {
					intent = new Intent(BasketActivityTab1.this, BasketActivityTab1DetailWeb.class);
				} else {
					intent = new Intent(BasketActivityTab1.this, BasketActivityTab1Detail.class);
				}
			}

			// Only the row's code is passed on, under the key "CODE".
			intent.putExtra("CODE", code );
			
			startActivity(intent);
		}

	};

    /**
     * doInBackground runs loadLectures off the main thread, and onPostExecute hands the list to
     * onLecturesLoaded on the main thread.
     */
    public class LectureSearchTask extends AsyncTask {
        SearchType searchMode;
        String searchText;

        LectureSearchTask(SearchType searchMode, String searchText) {
            this.searchMode = searchMode;
            this.searchText = searchText;
        }

        @Override
        protected void onPreExecute() {
            // Each character of outer_dbms_yn is a per-mode switch: index 0 for course, 1 for
            // major and 2 for professor, where 'Y' means a remote fetch with a loading dialog. For
            // example, "NYN" fetches majors remotely and reads courses and professors locally. The
            // value needs at least three characters.
            if (searchMode == SearchType.MAJOR) {
                if ("Y".equals(AppConfig.configStore.getString("outer_dbms_yn").substring(1,2))) {
                    showLoadingDialog();
                }
            } else if (searchMode == SearchType.PROF) {
                if ("Y".equals(AppConfig.configStore.getString("outer_dbms_yn").substring(2,3))) {
                    showLoadingDialog();
                }
            } else {
                if ("Y".equals(AppConfig.configStore.getString("outer_dbms_yn").substring(0,1))) {
                    showLoadingDialog();
                }
            }
        }

        /**
         * Searches use the stored searchText. The second argument to fetchSubjects matches the
         * flag's index (0, 1 or 2). The local branch opens and closes dbHelper around each query.
         */
        protected List loadLectures(String... clue) {

            if (searchMode == SearchType.MAJOR) {
                if ("Y".equals(AppConfig.configStore.getString("outer_dbms_yn").substring(1,2))) {
                    lectureList = SubjectFetcher.fetchSubjects(searchText, 1, "1");
                } else {
                    dbHelper.open();
                    lectureList = dbHelper.getHakgwaList(searchText);
                    dbHelper.close();
                }
            } else if (searchMode == SearchType.PROF) {
                if ("Y".equals(AppConfig.configStore.getString("outer_dbms_yn").substring(2,3))) {
                    lectureList = SubjectFetcher.fetchSubjects(searchText, 2, "1");
                } else {
                    dbHelper.open();
                    lectureList = dbHelper.getProfList(searchText);
                    dbHelper.close();
                }
            } else {
                if ("Y".equals(AppConfig.configStore.getString("outer_dbms_yn").substring(0,1))) {
                    lectureList = SubjectFetcher.fetchSubjects(searchText, 0, "1");
                } else {
                    dbHelper.open();
                    lectureList = dbHelper.getSubjectList(searchText);
                    dbHelper.close();
                }
            }
            return lectureList;
        }

        /**
         * Results are shown first, and then the loading dialog is dismissed.
         */
        protected void onLecturesLoaded(List result) {
            showResults(searchMode, searchText, result);
            dismissLoadingDialog();
        }

        @SuppressWarnings("unchecked")
        @Override
        protected Object doInBackground(Object[] objects) {
            return loadLectures((String[])objects);
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void onPostExecute(Object object) {
            // The untyped AsyncTask result is cast back to the List returned by loadLectures.
            List lectures = (List)object;

            onLecturesLoaded(lectures);
        }
    }

	public void showResults(SearchType type, String text, List lectures) {
		searchMode = type;

		// The WebView is cleared and hidden, because list results replace any retake page.
		clearWebView();
		listView.setVisibility(View.VISIBLE);
		indexView.setVisibility(View.VISIBLE);
		webView.setVisibility(View.GONE);
		
		int indexVisibility;
		
		if(type == SearchType.MAJOR) {
			indexVisibility = UiUtils.getIndexingVisibility(SearchType.MAJOR);
			indexView.setVisibility(indexVisibility);
		}
		else if(type == SearchType.PROF) {
			indexVisibility = UiUtils.getIndexingVisibility(SearchType.PROF);
			indexView.setVisibility(indexVisibility);
		}
		else {
			indexVisibility = UiUtils.getIndexingVisibility(SearchType.COURSE);
			indexView.setVisibility(indexVisibility);
		}
			
		// The adapter also receives the index visibility for the current mode.
		adapter.setItems(lectures, indexVisibility);
		
		// lectures must not be null; an empty list selects stage 2.
		if(lectures.size() <= 0) {
			loadingView.showStage(2);
		}
		else loadingView.showStage(0);
	}
	
	
	/**
	 * Handles the same codes as the bridge in BasketActivityReSugangWeb. Here, code 118's
	 * SugangMacro result comes back through onActivityResult with request code 1 and is passed to
	 * the page.
	 */
	private class TabSwitJsBridge {
		@SuppressWarnings("unchecked")
		@JavascriptInterface
		public void onSwitCall(final String errCode, final String errMsg) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					int errorCode = UiUtils.parseIntSafe(errCode);
				
						// Code 999 shows errMsg; only the POSITIVE button then goes to login and
						// finishes this tab.
						if(errorCode == 999){
							MessageDialog.ResultListener finishOnbuttonClickListener = new MessageDialog.ResultListener() {
								@Override
								public void onResult(MessageDialog.ButtonType buttonType) {
									if (MessageDialog.ButtonType.POSITIVE == buttonType) {
										Intent intent = new Intent(BasketActivityTab1.this, LoginActivity.class);// LoginActivity 실행
										intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
										startActivity(intent);
										finish();
									}
								}
							};
					
							MessageDialog.createNotify(BasketActivityTab1.this, errMsg).show().setResultListener(finishOnbuttonClickListener);	
						}
						else if(errorCode == 118){
							Intent sugangMacro = new Intent(context,SugangMacro.class);
							startActivityForResult(sugangMacro, 1);
						}
						else if(errorCode == 200){
							BasketActivityTab1.this.finish();
						}
						else{
							// Any other code, or one that does not parse to 118, 200 or 999, only
							// shows the page's message.
							MessageDialog.createNotify(BasketActivityTab1.this, errMsg).show();
						}
				}
			});
		}
		
	}

}
