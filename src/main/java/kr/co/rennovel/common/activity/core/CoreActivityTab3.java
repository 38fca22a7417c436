/*
 * Runs a list screen in three steps. onCreate builds the header, adapter and loading view.
 * setupQuaviFen fills the static QuaviFenClient settings from config and starts the client, whose
 * onSuccess and onFailure both call loadSugangList to fetch the list asynchronously and append
 * each item to the adapter. After a parsed result, updateCredits sums each item's credit and unit
 * values into the title template and redraws the header through initScreen. The title, nfKey,
 * timetableKey and timetableIndex fields are protected, so a subclass can run the same flow
 * against other settings.
 */
package kr.co.rennovel.common.activity.core;

import app.AppConfig;
import app.AppConfig.ListSource;
import app.AttrIds;
import app.BaseActivity;
import app.ResourceIds;
import app.Session;
import app.UrlBuilder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import callback.ActivityCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kr.co.rennovel.common.activity.main.LoginActivity;
import kr.co.rennovel.common.view.HeaderView;
import kr.co.rennovel.common.view.RequestLoadingView;

import quavifen.QuaviFenCallback;
import quavifen.QuaviFenClient;

import app.parser.BaseXmlParser.ResultCallback;
import app.parser.LectureParser;

import app.univ.Record;
import app.univ.AppConfig.UnivRecord;
import app.univ.UnivList;
import app.univ.UnivList.UnivItem;

import app.util.UiUtils;

import ui.dialog.MessageDialog;

/**
 * List screen that passes the QuaviFenClient gate first, then loads the list into the adapter and
 * writes the credit totals into the header title.
 */
public class CoreActivityTab3 extends BaseActivity implements ActivityCallback {

	private Context context;
	private HeaderView header;
	private ListView listView;
	private ListAdapter adapter;
	private UnivList response;
	/**
	 * List handed to the adapter's constructor; onDestroy empties it.
	 */
	private List items;
	private RequestLoadingView loadingView;
	private QuaviFenClient quaviFen;

	/**
	 * Header text; it starts as the plain core title and is replaced by the filled credit template
	 * once updateCredits finds both values on every item.
	 */
	protected String title = AppConfig.messageStore.getText("title_core");
	/** Config keys of this tab; SugangActivityTab4 sets the sugang ones. */
	protected String nfKey = "Search", timetableKey = "TIMETABLE_SEARCH";
	/**
	 * Index of the one character onCreate reads from the timetableKey setting; 2 selects the third
	 * character, so that setting needs at least three characters.
	 */
	protected int timetableIndex = 2;

	private void loadSugangList() {
		// Stage 1 is shown while the request runs; the callback replaces it with 0 when items
		// arrived, 2 for an empty list, or 3 for a null record.
		loadingView.showStage(1);
		UnivRecord univRecord = Session.getInstance().getUnivCatalog()
				.findUniv(Session.getInstance().getUserProfile().getUnivCode());
		try {
			String url = UrlBuilder.buildUrl(univRecord, "/sugang?attribute=sugangList");
			LectureParser parser = new LectureParser();
			parser.fetchAsync(url, new ResultCallback() {

				@Override
				public void onResult(Record record) {
					// A null record means no usable response; the positive button calls
					// loadSugangList again, and since nothing was added, the retry starts from the
					// same adapter contents.
					if (record == null) {
						loadingView.showStage(3);
						MessageDialog m = MessageDialog.createNotify(CoreActivityTab3.this,
								AppConfig.messageStore.getText("alert_msg_07"));
						m.setPositiveButton(AppConfig.messageStore.getText("text_reconnect"));
						m.setNegativeButton(AppConfig.messageStore.getText("text_cancel"));
						m.setResultListener(new MessageDialog.ResultListener() {
							@Override
							public void onResult(MessageDialog.ButtonType buttonType) {
								if (MessageDialog.ButtonType.POSITIVE == buttonType) {
									loadSugangList();
								}
							}
						});
						m.show();
					} else if (record.getId() == 999) {
						// code 999: show the message, then return to the login screen
						MessageDialog m = MessageDialog.createNotify(CoreActivityTab3.this,
								record.getContent());
						m.show().setResultListener(new MessageDialog.ResultListener() {
							@Override
							public void onResult(MessageDialog.ButtonType buttonType) {
								if (MessageDialog.ButtonType.POSITIVE == buttonType) {
									Intent login = new Intent(CoreActivityTab3.this,
											LoginActivity.class);
									login.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
											| Intent.FLAG_ACTIVITY_SINGLE_TOP);
									startActivity(login);
									finish();
								}
							}
						});
					} else {
						// Any other record is taken as the list, and its items are appended after
						// whatever the adapter already holds, in response order.
						response = (UnivList) record;
						if (response.getItemCount() > 0) {
							for (int i = 0; i < response.getItemCount(); i++) {
								UnivItem item = response.getItem(i);
								adapter.add(item);
							}

							adapter.notifyDataSetChanged();
							loadingView.showStage(0);
						} else {
							loadingView.showStage(2);
						}

						// updateCredits also runs for an empty list: its loop is skipped, the
						// title keeps its value, and initScreen redraws it.
						updateCredits();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onLeave() {
	}

	@Override
	protected void initScreen() {
		((HeaderView) this.findViewById(AttrIds.header)).setTitle(title, true, false);
	}

	// Sums credits and units of all items into the title; an item missing either keeps the old title.
	protected void updateCredits() {
		String creditTemplate = AppConfig.messageStore.getText("title_sugang_credit_unit");

		boolean isSet = false;
		int unit_cnt = 0;
		float total = 0;
		boolean hasDecimal = false;
		for (int i = 0, j = adapter.getCount(); i < j; i++) {
			String credit = ((UnivItem) adapter.getItem(i)).getPhone();
			String unit = ((UnivItem) adapter.getItem(i)).getEmail();

			if (null != credit && null != unit) {
				isSet = true;

				try {
					// Units are summed as integers; units "1" and "2" give unit_cnt 3.
					unit_cnt += UiUtils.parseIntSafe(unit);
				} catch (Exception e) {
				}

				if (credit.contains(".")) {
					hasDecimal = true;
				}

				// A credit that is not a number, such as an empty one, counts as 0.
				total += UiUtils.parseFloatSafe(credit);
			} else {
				isSet = false;
				break;
			}

		}

		// Credits "3" and "2" give total 5.0 and the cast prints "5"; credits "3" and "1.5" set
		// hasDecimal and print "4.5"; credits "2.0" and "1.0" print "3.0".
		String totalStr = "" + (int) total;
		if (hasDecimal) {
			totalStr = "" + total;
		}

		// For credits "3" and "1.5" with units "1" and "2", [CREDIT] becomes 4.5 and [UNIT_CNT]
		// becomes 3.
		if (isSet) {
			title = creditTemplate.replace("[CREDIT]", totalStr);
			title = title.replace("[UNIT_CNT]", "" + unit_cnt);
		}

		// initScreen runs in every case, so the header shows either the new text or the unchanged
		// title field.
		initScreen();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.setContentView(ResourceIds.listLayout);
		super.onCreate(savedInstanceState);
		this.context = this;
		this.header = (HeaderView) findViewById(AttrIds.header);

		// Only a "B" or "S" at timetableIndex shows the header timetable control, and that
		// character is passed to the header.
		String sugangGbn = AppConfig.configStore.getText(timetableKey).substring(timetableIndex, timetableIndex + 1);
		if ("B".equals(sugangGbn) || "S".equals(sugangGbn)) {
			header.getHeaderTimetable().setVisibility(View.VISIBLE);
			header.setSugangGbn(sugangGbn);
		}

		// The client, the adapter and the loading view must exist before setupQuaviFen, because
		// its callbacks load the list into them.
		this.quaviFen = new QuaviFenClient(this);

		this.items = new ArrayList<UnivItem>();
		this.listView = (ListView) this.findViewById(AttrIds.listView);
		this.loadingView = (RequestLoadingView) this.findViewById(AttrIds.loadingView);
		this.adapter = this.new ListAdapter(this, ResourceIds.listItemLayout, this.items);
		this.listView.setAdapter(this.adapter);
		setupQuaviFen();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		this.items.clear();
	}

	public void setupQuaviFen() {
		if (QuaviFenClient.enabled) {
			// This code selects the comma-separated entry in each nf* setting and the character in
			// nfPageSearch. The values are static and shared, so each screen sets them again
			// before start.
			int index = ListSource.LIST_SU.getCode();
			// nfKey is appended to each key name, so the default reads nfSidSearch, nfAidSearch
			// and nfBidSearch, and a subclass that changes nfKey reads other settings.
			QuaviFenClient.sessionId = UiUtils.getSplitPart(
					AppConfig.configStore.getText("nfSid" + nfKey), index, ",");
			QuaviFenClient.actionId = UiUtils.getSplitPart(
					AppConfig.configStore.getText("nfAid" + nfKey), index, ",");
			QuaviFenClient.flag = UiUtils.getSplitPart(
					AppConfig.configStore.getText("nfBid" + nfKey), index, ",");
			QuaviFenClient.extraParam = Session.getInstance().getUserProfile().getUserKey();

			String pages = AppConfig.configStore.getText("nfPage" + nfKey);
			// For a code of 1 and pages "YNY", charAt(1) is 'N' and the client is made inactive; a
			// missing pages value, or one too short for the index, leaves it active.
			if (pages != null && pages.length() > index && pages.charAt(index) == 'N') {
				quaviFen.setActive(false);
			} else {
				quaviFen.setActive(true);
			}
		}

		// start runs even when QuaviFenClient is disabled. Success and failure both load the
		// list. Only onStatus shows the block message without loading.
		quaviFen.start(new QuaviFenCallback() {

			@Override
			public void onSuccess(HashMap result, boolean allowed) {
				loadSugangList();
			}

			@Override
			public void onStatus(String arg0) {
				MessageDialog m = MessageDialog.create(context,
						AppConfig.messageStore.getText("alert_title_quavifen_block"),
						AppConfig.messageStore.getText("alert_msg_quavifen_block"));
				m.show();
			}

			@Override
			public void onFailure(String errorMsg) {
				loadSugangList();
			}
		});
	}

	/**
	 * Adapter that paints each row with the item's color and its spanned text; the context must be
	 * an Activity, because getView casts it to one to get the inflater.
	 */
	public class ListAdapter extends ArrayAdapter {
		private Context context;
		private int layoutRes;

		public ListAdapter(Context context, int layoutRes, List items) {
			super(context, layoutRes, items);
			this.context = context;
			this.layoutRes = layoutRes;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			ViewHolder holder;
			// A row is inflated only when no recycled view is given; its TextView is kept in a
			// ViewHolder tag, so reused rows skip findViewById.
			if (view == null) {
				LayoutInflater inflater = ((Activity) context).getLayoutInflater();
				view = inflater.inflate(this.layoutRes, null);

				holder = new ViewHolder();
				holder.text = (TextView) view.findViewById(AttrIds.itemText);

				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			UnivItem item = (UnivItem) this.getItem(position);

			String color = "#ffffff";
			if (item.getLogo() != null) {
				if (!item.getLogo().startsWith("#")) {

				}
			}

			// Color defaults to white, and a value without a leading hash gets one, so "ff0000"
			// becomes "#ff0000"; Color.parseColor throws IllegalArgumentException on text it
			// cannot read.
			if (item.getColor() != null) {
				color = item.getColor();
				if (!color.startsWith("#")) {
					color = "#" + color;
				}
			}

			view.setBackgroundColor(Color.parseColor(color));

			Spanned title = UiUtils.buildItemSpanned(item);

			holder.text.setText(title);
			return view;
		}
	}

	static class ViewHolder {
		TextView text;
	}
}
