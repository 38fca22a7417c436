/*
 * Lists the lectures for the code passed in as CODE, with optional PROF and HAKGWA extras, and
 * lets each row open its lecture plan. onCreate loads nothing itself; it builds a QuaviFenClient,
 * and that client's success or failure callback calls loadLectures. loadLectures builds the
 * lectureDetail URL, fetches asynchronously through LectureParser and appends the parsed items to
 * lectureList through lectureAdapter. Rows show a plan button when lectPlanYN and the item's
 * setting allow it. The button opens PlanActivity with a URL built from the tapped item.
 */
package kr.co.rennovel.common.activity.core;

import app.AppConfig;
import app.AttrIds;
import app.BaseActivity;
import app.ColorIds;
import app.ResourceIds;
import app.Session;
import app.UrlBuilder;
import app.univ.Record;
import app.univ.AppConfig.UnivRecord;
import app.univ.UnivList;
import app.parser.BaseXmlParser.ResultCallback;
import app.parser.LectureParser;
import app.util.UiUtils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kr.co.rennovel.common.activity.common.PlanActivity;
import kr.co.rennovel.common.activity.main.LoginActivity;
import kr.co.rennovel.common.view.HeaderView;
import kr.co.rennovel.common.view.RequestLoadingView;

import quavifen.QuaviFenCallback;
import quavifen.QuaviFenClient;

import ui.dialog.MessageDialog;
import ui.dialog.MessageDialog.ButtonType;
import ui.dialog.MessageDialog.ResultListener;

/**
 * Lecture detail list for a selected course, major or professor.
 */
public class CoreActivityTab1Detail extends BaseActivity {

	 /* Override Methods */

	@Override
	protected void initScreen() {
		HeaderView title = (HeaderView) findViewById(AttrIds.header);
		title.setTitle(AppConfig.messageStore.getString("title_core"), true, false);
	}

	 /* Properties */

	boolean lectPopPlan = false;
	private UnivList lectureResult;
	/**
	 * Backs lectureAdapter, because ArrayAdapter.add appends to this same list. onDestroy empties
	 * it.
	 */
	private List lectureList;
	private LectureAdapter lectureAdapter;
	private ListView listView;
	private RequestLoadingView loadingView;
	private String lectureCode, profCode, hakgwaCode;
	private HeaderView headerView;
	private Context hostContext;
	private QuaviFenClient quaviFen;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(ResourceIds.coreActivityTab1Detail);
		super.onCreate(savedInstanceState);
		hostContext = this;

		quaviFen = new QuaviFenClient(this);

		headerView = (HeaderView) findViewById(AttrIds.header);

		Bundle extras = getIntent().getExtras();
		lectureCode = extras.getString("CODE");
		profCode = extras.getString("PROF");
		hakgwaCode = extras.getString("HAKGWA");
		// Missing extras become empty strings, so the URL carries "&profCd=" instead of
		// "&profCd=null".
		profCode = profCode == null ? "" : profCode;
		hakgwaCode = hakgwaCode == null ? "" : hakgwaCode;

		lectureList = new ArrayList();

		listView = (ListView) findViewById(AttrIds.listView);
		loadingView = (RequestLoadingView) findViewById(AttrIds.loadingView);
		lectureAdapter = new LectureAdapter(this, ResourceIds.coreDetailItem, lectureList);
		listView.setAdapter(lectureAdapter);

		Session session = Session.getInstance();
		session.getUnivCatalog().findUniv(session.getUserProfile().getUnivCode());

		// lecture plan button is shown only when lectPlanYN is "Y"
		if(lectPlanYn != null && lectPlanYn.equals("Y")) {
			lectPopPlan = true;
		}

		// Lectures load only from the QuaviFen callbacks below, never directly from onCreate.
		setupQuaviFen();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		lectureList.clear();
	}

	private void loadLectures(){
		// Stage 1 stays up until the parser calls back.
		loadingView.showStage(1);

		String url;
		Session session = Session.getInstance();
		UnivRecord univInfo = session.getUnivCatalog().findUniv(session.getUserProfile().getUnivCode());
		try {
			url = UrlBuilder.buildUrl(univInfo,"/core?attribute=lectureDetail");
			// The URL is the UrlBuilder base followed by &lectCd (encoded), &profCd and &hakgwa,
			// in that order. An exception while building or starting the fetch is only printed,
			// and stage 1 stays on screen.
			String param = "&lectCd=" + encodeUrlParam(lectureCode);
			url += param;
			param = "&profCd=" + profCode;
			url += param;

			param = "&hakgwa=" + hakgwaCode;
			url += param;

			LectureParser parser = new LectureParser();
			parser.fetchAsync(url, new ResultCallback() {
				public void onResult(Record result) {
					// A null result counts as a failed connection: stage 3 is shown, then a dialog
					// whose positive button calls loadLectures again and whose negative button
					// closes the screen. No rows were added, so a retry does not duplicate any.
					if(result == null) {
						loadingView.showStage(3);
						MessageDialog dialog = MessageDialog.createNotify(CoreActivityTab1Detail.this, AppConfig.messageStore.getString("alert_msg_07"));
						dialog.setPositiveButton(AppConfig.messageStore.getString("text_reconnect"));
						dialog.setNegativeButton(AppConfig.messageStore.getString("text_cancel"));
						dialog.setResultListener(new ResultListener() {
							@Override
							public void onResult(ButtonType which) {
								if (ButtonType.POSITIVE == which) {
									loadLectures();
								}else if (ButtonType.NEGATIVE == which) {
									finish();
								}
							}
						});
						dialog.show();
						return;
					}
					// Id 999 shows the returned message, and the positive button opens
					// LoginActivity. This screen does not call finish here.
					if(result.getId()==999){
						MessageDialog.createNotify(CoreActivityTab1Detail.this, result.getContent()).show()
						.setResultListener(new ResultListener() {
							@Override
							public void onResult(ButtonType which) {
								if(ButtonType.POSITIVE == which) {
									Intent intent = new Intent(CoreActivityTab1Detail.this, LoginActivity.class);
									intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
									startActivity(intent);
								}
							}
						});
					}else {
						// Items are appended rather than replaced, and the list is refreshed once
						// after the loop. An empty result shows stage 2.
						lectureResult = (UnivList) result;
						if (lectureResult.getItemCount() > 0) {
							for (int i = 0; i < lectureResult.getItemCount(); i++) {
								lectureAdapter.add(lectureResult.getItem(i));
							}
							lectureAdapter.notifyDataSetChanged();
							loadingView.showStage(0);
						}else {
							loadingView.showStage(2);
						}
					}
				}
			});
		} catch (Exception e) { e.printStackTrace(); }
	}

	/**
	 * Both settings are read at construction. bunbanYN is compared case-insensitively when a plan
	 * is opened, so it must be non-null.
	 */
	String bunbanYn = AppConfig.configStore.getString("bunbanYN");
	String lectPlanYn = AppConfig.configStore.getString("lectPlanYN");

	/**
	 * Caches a ViewHolder in each row's tag, so recycled rows skip the findViewById calls.
	 */
	public class LectureAdapter extends ArrayAdapter {
		private Context context;
		private int layoutId;

		public LectureAdapter(Context context, int layoutId, List items) {
			super(context, layoutId, items);
			this.context = context;
			this.layoutId = layoutId;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			ViewHolder holder = null;
			UnivList.UnivItem item = (UnivList.UnivItem)getItem(position);

			// The row background comes from the item's logo value, with '#' added when it is
			// missing. Example: "f0f0f0" becomes "#f0f0f0", and no logo gives white.
			String logo = "#ffffff";
			if (item.getLogo() != null) {
				logo = item.getLogo();
				logo = logo.startsWith("#") ? logo : "#" + logo;
			}

			String color = "#ffffff";
			if (item.getColor() != null) {
				color = item.getColor();
				color = color.startsWith("#") ? color : "#" + color;
			}

			if (view == null) {
				view = ((Activity) this.context).getLayoutInflater().inflate(this.layoutId, null);
				holder = new ViewHolder();

				holder.titleView = (TextView) view.findViewById(AttrIds.itemText);
				holder.planButton = (Button) view.findViewById(AttrIds.planButton);

				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			// The item is stored on the button under ColorIds.tagItem, so the single shared
			// planClickListener knows which row was tapped, including in a recycled view.
			holder.planButton.setTag(ColorIds.tagItem, item);
			view.setBackgroundColor(Color.parseColor(logo));
			String setting = item.getSetting();
			// The button is hidden when the item's setting is "N" or plans are off for this
			// screen. Otherwise it is styled from btn_lecture_plan.
			if((setting != null && "N".equals(setting)) || !lectPopPlan ) {
				holder.planButton.setVisibility(View.GONE);
			}else {
				String lectPlanBtn = AppConfig.configStore.getString("btn_lecture_plan");
				UiUtils.styleButton(holder.planButton, lectPlanBtn);

				holder.planButton.setVisibility(View.VISIBLE);
				holder.planButton.setOnClickListener(planClickListener);
			}

			Spanned titleSpanned = UiUtils.buildItemSpanned(item);

			holder.titleView.setText(titleSpanned);
			return view;
		}

		protected View.OnClickListener planClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Builds the lectPlan URL with the item's type, encoded, as lectCd. When bunbanYN
				// is "Y" it adds the item's code as bunban. It then opens PlanActivity with that
				// URL and the item's homepage value as the title.
				String url;
				Session session = Session.getInstance();
				UnivRecord univInfo = session.getUnivCatalog().findUniv(session.getUserProfile().getUnivCode());
				UnivList.UnivItem item = (UnivList.UnivItem) v.getTag(ColorIds.tagItem);
				try {
					url = UrlBuilder.buildUrl(univInfo,"/core?attribute=lectPlan");
					String param = "&lectCd=" + encodeUrlParam(item.getType());
					url += param;
					if(bunbanYn.equalsIgnoreCase("Y")){
						param = "&bunban=" + item.getCode();
						url += param;
					}
					Intent intent = new Intent(CoreActivityTab1Detail.this, PlanActivity.class);
					intent.putExtra("PLAN_URL", url);
					intent.putExtra("PLAN_TITLE", item.getHomepage());
					startActivity(intent);
				} catch (Exception e) { e.printStackTrace(); }
			}
		};
	}

	static class ViewHolder {
		TextView titleView;
		Button planButton;
	}

	/**
	 * idx picks this screen's entry from each comma-separated nf* list. These static
	 * QuaviFenClient fields must be set before start.
	 */
	public void setupQuaviFen() {
		if(QuaviFenClient.enabled) {
			// idx is this screen's position in each comma-separated nf* list.
			int idx = AppConfig.ListSource.SEARCH.getCode();

			String sidStr = AppConfig.configStore.getString("nfSidSearch");
			QuaviFenClient.sessionId = UiUtils.getSplitPart(sidStr, idx, ",");

			String aidStr = AppConfig.configStore.getString("nfAidSearch");
			QuaviFenClient.actionId = UiUtils.getSplitPart(aidStr, idx, ",");

			String bidStr = AppConfig.configStore.getString("nfBidSearch");
			QuaviFenClient.flag = UiUtils.getSplitPart(bidStr, idx, ",");

			QuaviFenClient.extraParam = Session.getInstance().getUserProfile().getQuaviFenParam();
			// Example: with idx 1 and "YNY", the character at idx is 'N', so the client is made
			// inactive. A null or shorter string leaves it active.
			String pageStr = AppConfig.configStore.getString("nfPageSearch");
			// an 'N' at this screen's position turns QuaviFen off
			if(pageStr != null && pageStr.length() > idx && pageStr.charAt(idx) == 'N')
			{
				quaviFen.setActive(false);
			}else{
				quaviFen.setActive(true);
			}
		}

		// start runs even when QuaviFen is disabled. Success and failure both load the lectures,
		// while onStatus only shows the block notice and loads nothing.
		quaviFen.start(new QuaviFenCallback() {
			public void onSuccess(HashMap map, boolean isSuccessOnFail) {
				loadLectures();
			}

			public void onFailure(String reason) {
				loadLectures();
			}

			public void onStatus(String reason) {
				MessageDialog.create(
						hostContext,
						AppConfig.messageStore.getString("alert_title_quavifen_block"),
						AppConfig.messageStore.getString("alert_msg_quavifen_block")
						).show();
			}
		});
	}
}
