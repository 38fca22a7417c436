/*
 * Fetches a timetable as XML and draws it as a grid of plain TextViews. loadTimetable picks the
 * basket or sugang endpoint from the sugangGbn extra. Its callback fills the shared cells array
 * with weekday headers across the first row, time labels down the first column and department
 * records at computed positions. TimetableGridAdapter draws whatever cells holds, using the
 * cellSize and columnCount set in that callback. The click listener reads the same array to show
 * the tapped department's code.
 */
package kr.co.rennovel.common.activity.common;

import app.AppConfig;
import app.AttrIds;
import app.BaseActivity;
import app.ResourceIds;
import app.Session;
import app.UrlBuilder;
import app.univ.AppConfig.UnivRecord;
import app.univ.DeptList;
import app.univ.Record;
import app.parser.BaseXmlParser;
import app.parser.TimeMatrixXmlParser;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import kr.co.rennovel.common.activity.main.LoginActivity;
import kr.co.rennovel.common.view.HeaderView;

import ui.dialog.MessageDialog;
import ui.dialog.MessageDialog.ButtonType;
import ui.dialog.MessageDialog.ResultListener;

/**
 * 시간표
 */
public class TimetableActivity extends BaseActivity {
	private HeaderView headerView;
	private Context context;
	private DeptList timetableData;
	/**
	 * One slot per grid cell in row-major order, holding a String label, a DeptList.Department, or
	 * null for an empty cell; it stays null until the first successful load, so the adapter
	 * reports zero items until then.
	 */
	private Object[] cells;
	private TimetableGridAdapter adapter;
	private GridView gridView;
	/**
	 * Side length in pixels of each cell; it is 100 until the load callback divides the grid width
	 * by the column count, for example 720 pixels over 6 columns gives 120.
	 */
	private int cellSize = 100;
	private TextView selectedLabel;
	private String sugangGbn;
	
	/**
	 * Header labels indexed by column; slot 0 sits above the time column, and there are eight
	 * entries, so columnCount must not exceed eight.
	 */
	String[] weekdayLabels = new String[] {
 		"", "MON", "TUE", "WED", "THU", "FRI", "SAT", "SUN"
 	};
	int columnCount, rowCount;
	
	
	private void loadTimetable(){
		showLoadingDialog();
		
		Session session = Session.getInstance();
		Session.getInstance().getUserProfile();
		UnivRecord record = session.getUnivCatalog().findUniv(session.getUserProfile().getUnivCode());
		
		try {
			// 장바구니/수강신청-> 시간표 조회
			String directoryPath = "B".equals(sugangGbn) ? "/basket?attribute=timeMatrix" : "/sugang?attribute=timeMatrix";
			String url = UrlBuilder.buildUrl(record, directoryPath) + "&sugangGbn=" + sugangGbn;
			
			TimeMatrixXmlParser parser = new TimeMatrixXmlParser();
			parser.fetchAsync(url, new BaseXmlParser.ResultCallback() {
				@Override
				public void onResult(Record record) {
					dismissLoadingDialog();
					
					// A null record means the fetch failed; the dialog's positive button calls
					// loadTimetable again, which restarts the whole request with a new loading
					// dialog.
					if(record == null){
						MessageDialog w = MessageDialog.createNotify(TimetableActivity.this, AppConfig.messageStore.getText("alert_msg_07"));
						w.setPositiveButton(AppConfig.messageStore.getText("text_reconnect"));
						w.setNegativeButton(AppConfig.messageStore.getText("text_cancel"));
						w.setResultListener(new ResultListener() {
							@Override
							public void onResult(ButtonType buttonType) {
								if(ButtonType.POSITIVE == buttonType) {
									loadTimetable();
								}
							}
						});
						w.show();
						return;
					}
					// A record with id 999 takes the else branch, which shows its content and
					// offers a return to the login screen.
					if(record.getId() != 999){
						timetableData = (DeptList) record;
						// Each count gains one for the label column and the label row; for
						// example, a total count of 5 and a page size of 9 give a 6 by 10 grid of
						// 60 cells.
						columnCount = timetableData.getTotalCount() + 1;
						rowCount = timetableData.getPageSize() + 1;
						String[] weekTime = timetableData.getSortOrder().split(",");
						cellSize = gridView.getWidth() / columnCount;
						
						cells = new Object[(columnCount) * (rowCount)];
						
						// 첫 행: 요일 헤더
						for (int i = 0; i < columnCount; i++) {
							cells[i] = weekdayLabels[i];
						}
					
						// 첫 열: 시간 레이블
						for (int i = columnCount, j = 0; i < cells.length; i++) {
							if (i % columnCount == 0) { 
								cells[i] = weekTime[j]; 
								j++;
							}
						}
						
						gridView.setNumColumns(columnCount);
						// 시간표 항목을 요일/시간 위치에 배치
						for (int i = 0; i < timetableData.getItemCount(); i++) {
							DeptList.Department dept = timetableData.getDepartment(i);
							int weekday = (dept.getLevel() + 1);
							int timeslot = dept.getOrder() + 1;
							int index = (columnCount * timeslot) - (columnCount - weekday) - 1;
							cells[index] = dept;
						}
						adapter.notifyDataSetChanged();
					}else {
						MessageDialog.createNotify(TimetableActivity.this, record.getContent()).show().setResultListener(new ResultListener() {
							@Override
							public void onResult(ButtonType buttonType) {
								if(ButtonType.POSITIVE == buttonType) {
									Intent intent = new Intent(context, LoginActivity.class);
									intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivity(intent);
									finish();
								}
							}
						});
					}
				}
			});
		
		} catch (Exception e) {
			// Covers failures while building the URL or starting the fetch, and dismisses the
			// dialog opened at the top of this method.
			e.printStackTrace();
			dismissLoadingDialog();
		}
	}
	
	@Override
	protected void initScreen() {
		HeaderView headerView = (HeaderView)findViewById(AttrIds.header);
		headerView.setTitle(AppConfig.messageStore.getText("title_timetable"), true, false);
		
		TextView selectedLabel = (TextView)findViewById(AttrIds.selectedText);
		
		String textSelected 	= AppConfig.messageStore.getText("text_selected");
		String textSelectedDefault = "";
		// Uses text_selected_default when it is not empty and text_selected otherwise, followed by
		// a trailing space.
		if(!"".equals(AppConfig.messageStore.getText("text_selected_default")))
			textSelectedDefault = AppConfig.messageStore.getText("text_selected_default");
		else
			textSelectedDefault = textSelected;
		
		selectedLabel.setText(textSelectedDefault + " ");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(ResourceIds.timetableActivity);
		super.onCreate(savedInstanceState);
		
		context = this;
		headerView = (HeaderView)findViewById(AttrIds.header);
		
		selectedLabel = (TextView)findViewById(AttrIds.selectedText);
		
		adapter = new TimetableGridAdapter(getApplicationContext());

		gridView = (GridView)findViewById(AttrIds.timetableGrid);
		gridView.setAdapter(adapter);
		
		sugangGbn = getIntent().getExtras().getString("sugangGbn");
		
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView parent, View v, int position, long id) {
				Object dept = cells[position];
				// Any cell that is not a department, whether a label or an empty cell, resets the
				// text to text_selected alone.
				if (dept == null || !(dept instanceof DeptList.Department)) {
					selectedLabel.setText("" + AppConfig.messageStore.getText("text_selected"));
					return;
				}
				DeptList.Department department = (DeptList.Department) cells[position];
				selectedLabel.setText(AppConfig.messageStore.getText("text_selected") + " " + department.getCode());
			}
		});
		
		loadTimetable();
	}

	public class TimetableGridAdapter extends BaseAdapter {
		private Context context;
		
		public TimetableGridAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return cells == null ? 0 : cells.length;
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the cell, so code that needs the cell reads cells
			// directly, as the click listener does.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView tv;
			if(convertView == null) {
				tv = new TextView(context);
				// The size is set only when a view is first created, one pixel under cellSize; a
				// recycled view keeps the size it was built with.
				tv.setLayoutParams(new AbsListView.LayoutParams(cellSize - 1, cellSize - 1));
				tv.setGravity(Gravity.CENTER);
				tv.setTextColor(Color.BLACK);
			}else {
				tv = (TextView)convertView;
			}
			
			Object o = cells[position];
			if(o == null){
				tv.setBackgroundColor(Color.WHITE);
				tv.setText("");
			}else if(o instanceof String){
				// Strings in the first row are weekday headers and get the tinted background; time
				// labels in the first column stay white.
				if(position < columnCount){
					tv.setBackgroundColor(Color.parseColor("#FCE9A7"));
				}else{
					tv.setBackgroundColor(Color.WHITE); 
				}
				tv.setText((String)o);
			}else if(o instanceof DeptList.Department){
				// The department's name is parsed as a color, so it must be a format
				// Color.parseColor accepts, such as #RRGGBB, or the call throws
				// IllegalArgumentException.
				tv.setBackgroundColor(Color.parseColor(((DeptList.Department) cells[position]).getName()));
				tv.setText("");
			}
			return tv;
		}
	}
}
