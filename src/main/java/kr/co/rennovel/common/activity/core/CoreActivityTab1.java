/*
 * Runs a keyword search over courses, majors or professors and shows the hits in an indexed list,
 * or shows the retake web page instead of a list. A search from SearchView either loads the retake
 * page or starts a SearchTask. The task reads from a server or from the local SQLite file,
 * depending on one outer_dbms_yn flag per mode, and hands the list to showResults. Tapping a row
 * opens a follow-up screen chosen by the mode of the list on screen. If sqlite.db is missing, a
 * notice is shown and the screen closes. Page scripts can raise dialogs through the "swit" bridge.
 */
package kr.co.rennovel.common.activity.core;

import app.AppConfig;
import app.AttrIds;
import app.BaseActivity;
import app.ResourceIds;
import app.Session;
import app.UrlBuilder;
import app.data.DatabaseHelper;
import app.data.SubjectFetcher;
import app.univ.AppConfig.UnivRecord;
import app.util.UiUtils;

import adapters.IndexedSectionAdapter;

import callback.ActivityCallback;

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
import kr.co.rennovel.common.view.HeaderView;
import kr.co.rennovel.common.view.RequestLoadingView;
import kr.co.rennovel.common.view.SearchView;
import kr.co.rennovel.common.view.SearchView.SearchListener;
import kr.co.rennovel.common.view.SearchView.SearchType;
import kr.co.rennovel.lib.view.IndexView;

import ui.dialog.MessageDialog;
import ui.dialog.MessageDialog.ButtonType;
import ui.dialog.MessageDialog.ResultListener;

/**
 * Core search tab: lists courses, majors or professors, or shows the retake page.
 */
public class CoreActivityTab1 extends BaseActivity implements ActivityCallback {

	private Context myContext;
	private List resultList;
	private IndexedSectionAdapter mAdapter;
	private DatabaseHelper dbHelper;
	private SearchView searchView;
	private IndexView listIndex;
	private HeaderView headerView;
	private RequestLoadingView loaderView;
	private ListView resultListView;
	/**
	 * Only showResults sets this, and the item click listener routes by it, so a tap follows the
	 * list that is on screen rather than a search still running.
	 */
	SearchType searchMode = SearchType.COURSE;
	private WebView myWebView;
	/**
	 * Read once at construction. Its first character picks the web or native detail screen.
	 */
	String searchJsp = AppConfig.configStore.getString("searchJSP");

	/**
	 * Called on destroy and before leaving retake mode. It does nothing until onCreate binds the
	 * web view, and onCreate never binds it when the database file is missing.
	 */
	private void clearWebView() { //WebView Dispose
		if (myWebView != null) {
			myWebView.clearHistory();
			myWebView.clearCache(true);
			myWebView.clearView();
		}
	}

	@Override
	protected void onDestroy() {
		clearWebView();
		super.onDestroy();
	}

	@Override
	public void onLeave() {
		// ActivityCallback hook that hides the search keyboard.
		searchView.hideKeyboard();
	}

	@Override
	protected void initScreen() {
		HeaderView title = (HeaderView) findViewById(AttrIds.header);
		title.setTitle(AppConfig.messageStore.getString("title_core"), true, false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(ResourceIds.coreActivityTab1);
		super.onCreate(savedInstanceState);

		myContext = this;
		headerView = (HeaderView) findViewById(AttrIds.header);

		// Only the first character of TIMETABLE_SEARCH is used, so the value must be non-empty.
		// 'B' or 'S' shows the timetable button and passes that letter to the header.
		String sugang = AppConfig.configStore.getString("TIMETABLE_SEARCH").substring(0,1);
		if("B".equals(sugang) || "S".equals(sugang)){
			headerView.getHeaderTimetable().setVisibility(View.VISIBLE);
			headerView.setSugangGbn(sugang);
		}

		String dbName = getFilesDir().getAbsolutePath() + "/sqlite.db";

		// Without the local database file no list, web view or search is set up, and any answer to
		// the notice closes this screen.
		if(!new File(dbName).exists()) {
			MessageDialog dlg = MessageDialog.createNotify(this, AppConfig.messageStore.getString("alert_msg_03"));
			dlg.show().setResultListener(new ResultListener() {
				@Override
				public void onResult(ButtonType which) {
					finish();
				}
			});
		}else {
			dbHelper = new DatabaseHelper(getApplicationContext(), dbName);

			mAdapter = new IndexedSectionAdapter(myContext);

			myWebView = (WebView) findViewById(AttrIds.webView);
			myWebView.getSettings().setJavaScriptEnabled(true);
			// Page scripts call JsBridge under the name "swit".
			myWebView.addJavascriptInterface(new JsBridge(), "swit");
			myWebView.setHorizontalScrollBarEnabled(false);
			myWebView.setVerticalScrollBarEnabled(false);
			myWebView.setBackgroundColor(Color.TRANSPARENT);
			myWebView.setWebChromeClient(new BaseActivity.AppWebChromeClient());
			myWebView.setWebViewClient(new BaseActivity.AppWebViewClient(this));

			resultListView = (ListView) findViewById(AttrIds.listView);
			resultListView.setAdapter(mAdapter);
			resultListView.setOnItemClickListener(itemClickListener);

			searchView = (SearchView) findViewById(AttrIds.searchView);
			loaderView = (RequestLoadingView) findViewById(AttrIds.loadingView);

			searchView.setSearchSeq(AppConfig.configStore.getString("searchSeq"));
			searchView.setSearchActionListener(new SearchListener() {
				public void onSearch(SearchView.SearchType mode, String keyword) {
					// Retake has no list data, so the list and index are hidden and the retake
					// page is loaded with page=0.
					if (mode == SearchType.RETAKE) {
						resultListView.setVisibility(View.GONE);
						listIndex.setVisibility(View.GONE);
						myWebView.setVisibility(View.VISIBLE);
						String url;
						try {
							Session session = Session.getInstance();
							UnivRecord univInfo = session.getUnivCatalog().findUniv(session.getUserProfile().getUnivCode());
							url = UrlBuilder.buildUrl(univInfo,"/core?attribute=retake");

							url += "&page=0";

							myWebView.loadUrl(url);
						} catch (Exception e) { e.printStackTrace(); }
					}else {
						// Other modes query off the UI thread. The empty String[] given here is
						// the array the raw doInBackground casts.
						new SearchTask(mode, keyword).execute(new String[0]);
					}
				}
			});
			loaderView.showStage(0);

			listIndex = (IndexView) findViewById(AttrIds.indexView);
			listIndex.setOnIndexTouchListener(new IndexView.IndexTouchListener() {
				@Override
				public void onIndexTouched(int position) {
					// Turns the touched index section into a list position. A negative result
					// means that section has no row, and the list stays where it is.
					int p = mAdapter.getPositionForSection(position);
					if(p >= 0) {
						resultListView.setSelection(p);
					}
				}
			});

			// Placed last so that listIndex, the web view and the adapter are all bound before any
			// search result is shown.
			searchView.performSearch();
		}
	}

	protected AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView parent, View view, int position, long id) {
			final Map item = (Map)mAdapter.getItem(position);
			final Intent intent;
			// Each row is a Map carrying "code" and, optionally, "skip_subject".
			String code = (String)item.get("code");
			String skipSubject = (String)item.get("skip_subject");

			// first flag of searchJSP selects the web detail screen
			boolean isWebDetail = false;
			if(searchJsp != null) {
				char[] searchJspArray = searchJsp.toCharArray();
				isWebDetail = searchJspArray.length > 0 && searchJspArray[0] == 'Y';
			}
			// Majors and professors open their own list unless the row has skip_subject "Y", which
			// goes straight to lecture detail. Courses always open detail. Example: with searchJSP
			// "YNNN" in professor mode, skip_subject "N" opens CoreActivityTab1Prof and "Y" opens
			// CoreActivityTab1DetailWeb.
			if (searchMode == SearchType.MAJOR) {
				if (skipSubject != null && "Y".equals(skipSubject)) {
					if(isWebDetail) {
						intent = new Intent(CoreActivityTab1.this, CoreActivityTab1DetailWeb.class);
					}else {
						intent = new Intent(CoreActivityTab1.this, CoreActivityTab1Detail.class);
					}
				} else {
					intent = new Intent(CoreActivityTab1.this, CoreActivityTab1Hakgwa.class);
				}
			} else if (searchMode == SearchType.PROF) {
				if(skipSubject != null && "Y".equals(skipSubject)) {
					if(isWebDetail) {
						intent = new Intent(CoreActivityTab1.this, CoreActivityTab1DetailWeb.class);
					}else {
						intent = new Intent(CoreActivityTab1.this, CoreActivityTab1Detail.class);
					}
				}else {
					intent = new Intent(CoreActivityTab1.this, CoreActivityTab1Prof.class);
				}
			}else {
				if(isWebDetail) {
					intent = new Intent(CoreActivityTab1.this, CoreActivityTab1DetailWeb.class);
				}else {
					intent = new Intent(CoreActivityTab1.this, CoreActivityTab1Detail.class);
				}
			}

			// Every target receives the row code as the CODE extra.
			intent.putExtra("CODE", code);
			startActivity(intent);
		}
	};

	/**
	 * Called from SearchTask on the UI thread. The second argument receives the keyword, and this
	 * method does not read it.
	 */
	public void showResults(SearchType searchMode, String mode, List result) {
		this.searchMode = searchMode;

		// Same handling as the retake branch of the search listener: the web page is shown and the
		// list and index are hidden.
		if (searchMode == SearchType.RETAKE) {
			resultListView.setVisibility(View.GONE);
			listIndex.setVisibility(View.GONE);
			myWebView.setVisibility(View.VISIBLE);
			String url;
			try {
				Session session = Session.getInstance();
				UnivRecord univInfo = session.getUnivCatalog().findUniv(session.getUserProfile().getUnivCode());
				url = UrlBuilder.buildUrl(univInfo,"/core?attribute=retake");

				url += "&page=0";

				myWebView.loadUrl(url);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{

			clearWebView();
			resultListView.setVisibility(View.VISIBLE);
			listIndex.setVisibility(View.VISIBLE);
			myWebView.setVisibility(View.GONE);

			int indexVisibility;
			String outerDbms = null;

			if (searchMode == SearchType.MAJOR) {
				// Index visibility for each mode comes from UiUtils. It is applied to the index
				// strip and also passed to the adapter with the items.
				indexVisibility = UiUtils.getIndexingVisibility(SearchType.MAJOR);
				listIndex.setVisibility(indexVisibility);
			}else if (searchMode == SearchType.PROF) {
				indexVisibility = UiUtils.getIndexingVisibility(SearchType.PROF);
				listIndex.setVisibility(indexVisibility);
				outerDbms = AppConfig.configStore.getString("outer_dbms_yn").substring(2,3);
			}else {
				indexVisibility = UiUtils.getIndexingVisibility(SearchType.COURSE);
				listIndex.setVisibility(indexVisibility);
				outerDbms = AppConfig.configStore.getString("outer_dbms_yn").substring(0,1);
			}
			mAdapter.setItems(result, indexVisibility);

			// An empty list shows loader stage 2, and any hits show stage 0.
			if (result.size() <= 0) {
				loaderView.showStage(2);
			}else {
				loaderView.showStage(0);
			}
		}
	}

	/**
	 * One search per instance: onPreExecute, a background fetch, then deliverResults on the UI
	 * thread. outer_dbms_yn holds one flag per mode at index 0 course, 1 major and 2 professor, so
	 * it must be at least three characters long. 'Y' fetches through SubjectFetcher with that same
	 * index, and anything else queries SQLite. Example: "NYN" sends majors to the server and
	 * courses and professors to the local file.
	 */
	public class SearchTask extends AsyncTask {
		String keyword;
		SearchType searchMode;

		SearchTask(SearchType searchMode, String keyword) {
			this.searchMode = searchMode;
			this.keyword = keyword;
		}

		@Override
		protected void onPreExecute() {
			// The loading dialog is shown only for remote fetches, while deliverResults dismisses
			// it in every case.
			if (searchMode == SearchType.MAJOR) {
				if("Y".equals(AppConfig.configStore.getString("outer_dbms_yn").substring(1,2))) {
					showLoadingDialog();
				}
			}else if (searchMode == SearchType.PROF) {
				if("Y".equals(AppConfig.configStore.getString("outer_dbms_yn").substring(2,3))) {
					showLoadingDialog();
				}
			}else {
				if("Y".equals(AppConfig.configStore.getString("outer_dbms_yn").substring(0,1))) {
					showLoadingDialog();
				}
			}
		}

		@Override
		protected Object doInBackground(Object[] params) { return doInBackground((String[]) params); }
		protected List doInBackground(String... params) {
			if (searchMode == SearchType.MAJOR) {
				if ("Y".equals(AppConfig.configStore.getString("outer_dbms_yn").substring(1,2))) {
					resultList = SubjectFetcher.fetchSubjects(keyword, 1, "0");
				} else {
					// The database is opened and closed around each single query.
					dbHelper.open();
					resultList = dbHelper.getHakgwaList(keyword);
					dbHelper.close();
				}
			} else if (searchMode == SearchType.PROF) {
				if ("Y".equals(AppConfig.configStore.getString("outer_dbms_yn").substring(2,3))) {
					resultList = SubjectFetcher.fetchSubjects(keyword, 2, "0");
				} else {
					dbHelper.open();
					resultList = dbHelper.getProfList(keyword);
					dbHelper.close();
				}
			} else {
				if ("Y".equals(AppConfig.configStore.getString("outer_dbms_yn").substring(0,1))) {
					resultList = SubjectFetcher.fetchSubjects(keyword, 0, "0");
				} else {
					dbHelper.open();
					resultList = dbHelper.getSubjectList(keyword);
					dbHelper.close();
				}
			}
			// The list is also kept in the activity's resultList field.
			return resultList;
		}

		@Override
		protected void onPostExecute(Object result) { deliverResults((List) result); }

		protected void deliverResults(List result) {
			// Passes the task's own mode, so showResults records what was actually searched.
			showResults(searchMode, keyword , result);
			dismissLoadingDialog();
		}
	}

	private class JsBridge {
		@JavascriptInterface
		public void onSwitCall(final String code, final String message) {
			// JavascriptInterface methods run on a WebView background thread, so the dialogs are
			// posted to the UI thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					int c = UiUtils.parseIntSafe(code);
					// Code 999 offers a return to login. The positive button opens LoginActivity
					// with clear-top and single-top flags and finishes this tab, while any other
					// code only shows the message.
					if (c == 999) {
						MessageDialog.createNotify(CoreActivityTab1.this, message).show()
						.setResultListener(new ResultListener() {
							@Override
							public void onResult(ButtonType which) {
								if(ButtonType.POSITIVE == which) {
									Intent intent = new Intent(CoreActivityTab1.this, LoginActivity.class);
									intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
									startActivity(intent);
									finish();
								}
							}
						});
					}else {
						MessageDialog.createNotify(CoreActivityTab1.this, message).show();
					}
				}
			});
		}
	}
}
