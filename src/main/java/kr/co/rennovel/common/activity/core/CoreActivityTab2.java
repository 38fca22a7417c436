/*
 * Shows the user's course basket and puts credit and unit totals in the header. onCreate builds an
 * adapter over the items list and calls initQuaviFen. Whether QuaviFen succeeds or fails, its
 * callback runs loadBasket. loadBasket fetches the list from the university server, fills the
 * adapter and calls updateCredits. updateCredits rewrites the title and titleSize fields and then
 * calls initScreen, which reads both fields to redraw the header.
 */
package kr.co.rennovel.common.activity.core;

import app.AppConfig;
import app.AttrIds;
import app.BaseActivity;
import app.ResourceIds;
import app.Session;
import app.UrlBuilder;
import callback.ActivityCallback;
import app.parser.BaseXmlParser;
import app.parser.LectureParser;
import app.univ.Record;
import app.univ.UnivList;
import app.univ.UnivList.UnivItem;
import app.univ.AppConfig.UnivRecord;
import app.util.UiUtils;
import kr.co.rennovel.common.activity.main.LoginActivity;
import kr.co.rennovel.common.view.HeaderView;
import kr.co.rennovel.common.view.RequestLoadingView;
import quavifen.QuaviFenCallback;
import quavifen.QuaviFenClient;
import ui.dialog.MessageDialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/***********************************************************
 * 내 수강바구니
 *
 */

public class CoreActivityTab2 extends BaseActivity implements ActivityCallback {
	private Context context;
	private HeaderView header;
    private ListView listView;
    private RequestLoadingView loadingView;
    private BasketAdapter adapter;
    private UnivList result;
    private List items;
    private QuaviFenClient quaviFen;
    /**
     * Starts as the plain screen title, and updateCredits replaces it when the basket has credit
     * data.
     */
    private String title = AppConfig.messageStore.get("title_core");
    /**
     * Stays 0 unless updateCredits finds a secondary credit on the last item, and it is never
     * reset afterwards.
     */
    private Float titleSize = 0f;
    
    
	@Override
	public void onLeave() {
	}

	private void loadBasket() {
        // Stage 1 is shown while the request is in flight, and the callback moves it to 0, 2 or 3.
        loadingView.showStage(1);

        UnivRecord rec = Session.getInstance().getUnivCatalog().findUniv(Session.getInstance().getUserProfile().getUnivCode());
        String url;
        try {
        	url = UrlBuilder.buildUrl(rec, "/basket?attribute=sugangList");
        	
            LectureParser parser = new LectureParser();
            parser.fetchAsync(url, new BaseXmlParser.ResultCallback() {
				@Override
				public void onResult(Record res) {
        			// A null result means the request failed. The screen shows stage 3 and a
        			// dialog whose positive button calls loadBasket again, while cancelling leaves
        			// the screen as it is.
        			if(res == null) {
        				loadingView.showStage(3);
        				
                        MessageDialog msg = MessageDialog.createNotify(CoreActivityTab2.this, AppConfig.messageStore.get("alert_msg_07"));
                        msg.setPositiveButton(AppConfig.messageStore.get("text_reconnect"));
                        msg.setNegativeButton(AppConfig.messageStore.get("text_cancel"));
                        msg.setResultListener(new MessageDialog.ResultListener() {
                            @Override
                            public void onResult(MessageDialog.ButtonType button) {
                                if (MessageDialog.ButtonType.POSITIVE == button) {
                                	loadBasket();
                                }
                            }
                        });
                        msg.show();        				
        				return;
        			} else if(res.getId() == 999) {
        				MessageDialog.createNotify(CoreActivityTab2.this, res.getContent()).show().setResultListener(new MessageDialog.ResultListener() {
                            @Override
                            public void onResult(MessageDialog.ButtonType button) {
                                if (MessageDialog.ButtonType.POSITIVE == button) {
                                	Intent i = new Intent(CoreActivityTab2.this, LoginActivity.class);
                            		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                	startActivity(i);
                                	finish();
                                }
                            }
                        });
        			} else {
	        			// Rows are appended to the adapter, which also grows the items list it was
	        			// built on.
	        			result = (UnivList)res;
	        			
	        			if(result.getItemCount() > 0) {
	        				for (int i = 0; i < result.getItemCount(); i++) {
	        					adapter.add(result.getItem(i));
	        				}
	        				adapter.notifyDataSetChanged();
	        				
			        		loadingView.showStage(0);
		        		} else {
			        		loadingView.showStage(2);
		        		}
	        			
	        			// This also runs for an empty basket. In that case the title keeps its
	        			// previous value, because unitYN stays 0.
	        			updateCredits();
        			}
				}
			});            	
        } catch (Exception e) {
            // Exceptions thrown while building the URL or starting the fetch end here, and
            // loadingView stays at stage 1.
            dismissLoadingDialog();
        	e.printStackTrace();
        }    	
	}
	
	@Override
	protected void initScreen() {
		HeaderView h = (HeaderView)findViewById(AttrIds.header);
		// Any positive titleSize switches the header to setTitleWithSize at 14f.
		if(titleSize > 0f){
			h.setTitleWithSize(title, true, false, 14f);
		}else{
			h.setTitle(title, true, false);
		}
	}
	
	
	/**
	 * Sums each basket item's primary credit (getPhone) and unit count (getEmail), and its
	 * secondary credit (getNote) and unit count (getFax). The totals are filled into a header
	 * template.
	 */
	protected void updateCredits() {
		String credit_unit = AppConfig.messageStore.get("title_sugang_credit_unit");
		int count = adapter.getCount();
		float sugangCredit = 0f;
		float sugangCredit2 = 0f;
		int hakjumYN = 0;
		int unitYN = 0;
		int unitYN2 = 0;
		int unitCnt = 0;
		int unitCnt2 = 0;
		for(int i=0; i<count; i++) {
			String creditText = ((UnivItem)adapter.getItem(i)).getPhone();
			String unit = ((UnivItem)adapter.getItem(i)).getEmail();
			String creditText2 = ((UnivItem)adapter.getItem(i)).getNote();
			String unit2 = ((UnivItem)adapter.getItem(i)).getFax();
			
			// An item missing its primary credit or unit ends the loop with unitYN 0, even if
			// earlier items were counted. The title is then left unchanged.
			if(creditText == null || unit == null){
				unitYN = 0;
				break;
			}
			try {
				unitCnt = unitCnt + UiUtils.parseIntSafe(unit);
			} catch (Exception e) { }
			// A decimal point in any primary or secondary credit makes the primary total display
			// as a decimal.
			if(creditText.contains(".")){
				hakjumYN = 1;
			}
			// A credit that is not a number, such as an empty one, counts as 0.
			sugangCredit += UiUtils.parseFloatSafe(creditText);
			
			// unitYN2 is overwritten on every item, so after the loop it reflects only the last
			// item processed.
			if(creditText2 != null && unit2 != null){
				try {
					unitCnt2 = unitCnt2 + UiUtils.parseIntSafe(unit2);
				} catch (Exception e) { }
				if(creditText2.contains(".")){
					hakjumYN = 1;
				}
				sugangCredit2 += UiUtils.parseFloatSafe(creditText2);
				unitYN2 = 1;
			}else{
				unitYN2 = 0;
			}
			unitYN = 1;
		}
		
		// For example, "3" and "1.5" sum to 4.5, and since hakjumYN is 1, credit becomes "4.5".
		// With "3" and "2", credit is "5". credit2 is always truncated, so 4.5 becomes "4".
		String credit = "" + (int)sugangCredit;
		if(hakjumYN == 1){
			credit = "" + (sugangCredit);
		}
		String credit2 = "" + (int)sugangCredit2;
		
		// The template placeholders are replaced with the totals. For example, a credit of 5 and a
		// unitCnt of 2 turn "[CREDIT]" into "5" and "[UNIT_CNT]" into "2".
		if(unitYN == 1 && unitYN2 == 0){
			title = AppConfig.messageStore.get("title_basket_credit_unit").replace("[CREDIT]", credit).replace("[UNIT_CNT]", ""+unitCnt);
		}else if(unitYN == 1 && unitYN2 == 1){
			title = AppConfig.messageStore.get("title_basket_credit_unit2")
					.replace("[CREDIT]", credit).replace("[UNIT_CNT]", ""+unitCnt).replace("[CREDIT2]", ""+credit2).replace("[UNIT_CNT2]", ""+unitCnt2);
			titleSize = 12f;
		}
		// Redraws the header from the title and titleSize just computed.
		initScreen();
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(ResourceIds.coreBasket);
        super.onCreate(savedInstanceState);

        context = this;
        header = (HeaderView)findViewById(AttrIds.header);
       
        // The second character of TIMETABLE_SEARCH must be "B" or "S" for the header's timetable
        // control to appear and be given that mode.
        String mode = AppConfig.configStore.get("TIMETABLE_SEARCH").substring(1, 2); 
    	if("B".equals(mode) || "S".equals(mode)){
    		header.getHeaderTimetable().setVisibility(View.VISIBLE);
    		header.setSugangGbn(mode);
    	}
        
        quaviFen = new QuaviFenClient(this);
        
        items = new ArrayList();

        listView = (ListView)findViewById(AttrIds.listView);
        
        loadingView = (RequestLoadingView)findViewById(AttrIds.loadingView);
        
        // The adapter is backed by items, so adds in loadBasket grow that list, and items.clear()
        // in onDestroy empties the adapter's data.
        adapter = new BasketAdapter(this, ResourceIds.basketRow, items);
        listView.setAdapter(adapter);
        
        initQuaviFen();
    }

	@Override
    protected void onDestroy() {
		super.onDestroy();
		items.clear();
	}

	public void initQuaviFen() {
		// QuaviFen settings are chosen for this screen by the LIST_BK code. They are set only
		// when QuaviFen is enabled, but start is always called.
		if (QuaviFenClient.enabled) {
			// QuaviFen 구간별로 사용법을 다르게 합니다.
			int code = AppConfig.ListSource.LIST_BK.getCode();
			QuaviFenClient.sessionId = UiUtils.getSplitPart(AppConfig.configStore.get("nfSidSearch"), code, ",");
			QuaviFenClient.actionId = UiUtils.getSplitPart(AppConfig.configStore.get("nfAidSearch"), code, ",");
			QuaviFenClient.flag = UiUtils.getSplitPart(AppConfig.configStore.get("nfBidSearch"), code, ",");
			QuaviFenClient.extraParam = Session.getInstance().getUserProfile().getExtraParam();
			String isNfOn = AppConfig.configStore.get("nfPageSearch");
			// An 'N' at position code in nfPageSearch turns QuaviFen off here. A missing or
			// shorter value leaves it on.
			if(isNfOn != null && isNfOn.length() > code && isNfOn.charAt(code) == 'N'){
				quaviFen.setActive(false);
			}else{
				quaviFen.setActive(true);				
			}
		}
		quaviFen.start(new QuaviFenCallback() {
			@Override
			public void onStatus(String status) {
				MessageDialog.create(context, AppConfig.messageStore.get("alert_title_quavifen_block"),
						AppConfig.messageStore.get("alert_msg_quavifen_block")).show();
			}
			
			@Override
			public void onSuccess(HashMap session, boolean sucess) {
				// The basket loads only from this callback or from onFailure, so it is never
				// fetched before QuaviFen answers.
				loadBasket();
			}

			@Override
			public void onFailure(String errMessage) {
				loadBasket();	//NetFunnel에 문제가 생겼을 경우에도 정상처리 합니다.
			}
		});
	}
	
	public class BasketAdapter extends ArrayAdapter {
        private Context context;
        private int layoutResId;
        
        public BasketAdapter(Context context, int layoutResId, List objects) {
            super(context, layoutResId, objects);
            this.context = context;
            this.layoutResId = layoutResId;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent){
            View row = convertView;
            BasketViewHolder holder = null;

            // A new row is inflated with its holder stored as the tag; a recycled row reuses that
            // holder and skips the lookup.
            if (row == null) {
                row = ((Activity)context).getLayoutInflater().inflate(layoutResId, null);
                holder = new BasketViewHolder();
                holder.nameView = (TextView)row.findViewById(AttrIds.nameText);
                row.setTag(holder);
            }else{
                holder = (BasketViewHolder)row.getTag();
            }
            
            UnivItem item = (UnivItem)getItem(position);

             String color = item.getLogo();
             if(item.getLogo() != null)
	             if(color.startsWith("#") == false) {
	            	 color = "#" + color;
	             }
             // The background defaults to white. A color without a leading "#", such as "ffcc00",
             // becomes "#ffcc00" so Color.parseColor accepts it.
             String bgColor = "#ffffff";
             if(item.getColor() != null) {
                 bgColor = item.getColor();
                 if(bgColor.startsWith("#") == false) {
                	 bgColor = "#"+bgColor;
                 }
             }
         	row.setBackgroundColor(Color.parseColor(bgColor));
             
             // The row's text is built from the item by UiUtils.buildItemSpanned.
             Spanned s = UiUtils.buildItemSpanned(item);
             holder.nameView.setText(s);
             return row;
        }
	}
	
	/**
	 * Caches the row's TextView, so findViewById runs once per inflated row instead of once per
	 * bind.
	 */
	static class BasketViewHolder {
		TextView nameView;
	}

	
}
