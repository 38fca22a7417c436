/*
 * Shows the sections of one lecture as a list and sends apply requests for them. onCreate reads
 * the lecture code from the intent and calls startLoad. startLoad sets QuaviFenClient's static
 * settings for the search entry and, on the client's success or failure callback, fetches the
 * lecture detail into the adapter. A row button goes through requestSugangWithFunnel, which sets
 * the save entry and then calls requestSugang, and ResponseHandler handles the reply. The ticket,
 * nextTicket and extraParams fields carry state between a reply, the SugangMacro screen and the
 * next request.
 */
package kr.co.rennovel.common.activity.sugang;

import app.AppConfig;
import app.AttrIds;
import app.BaseActivity;
import app.ColorIds;
import app.ResourceIds;
import app.Session;
import app.UrlBuilder;
import app.parser.BaseXmlParser;
import app.parser.LectureParser;
import app.parser.MessageXmlParser;
import app.univ.AppConfig.UnivRecord;
import app.univ.Record;
import app.univ.UnivList;
import app.univ.UnivList.UnivItem;
import app.util.UiUtils;
import quavifen.QuaviFenCallback;
import quavifen.QuaviFenClient;
import ui.dialog.MessageDialog;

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
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kr.co.rennovel.common.activity.main.LoginActivity;
import kr.co.rennovel.common.view.HeaderView;
import kr.co.rennovel.common.view.RequestLoadingView;

/**
 * Shows one lecture's sections as a list; each apply button goes through the QuaviFenClient queue
 * before the apply request is sent.
 */
public class SugangActivityTab3Detail extends BaseActivity {

	/**
	 * The menu this screen saves for. BasketActivityTab1Detail sets the Basket menu's values; a
	 * false macroCheck shows a 118 reply as a plain message, as the basket's handler does.
	 */
	protected String nfKey = "Sugang", titleKey = "title_sugang", timetableKey = "TIMETABLE_SUGANG";
	/**
	 * savePath is appended to the base URL from UrlBuilder.buildUrl in requestSugang, and
	 * sugangGbn is sent as a parameter of the detail request.
	 */
	protected String savePath = "/sugang?attribute=sugangSave", sugangGbn = "S";
	/**
	 * timetableIndex picks one character of the timetableKey setting in onCreate. searchIndex and
	 * saveIndex pick one comma-separated part of each nf setting and one character of the nfPage
	 * setting.
	 */
	protected int timetableIndex = 2, searchIndex = AppConfig.ListMode.SEARCH.getCode(), saveIndex = AppConfig.ListMode.SAVE.getCode();
	/**
	 * Opened by openReSugangWeb when a 300 reply needs the re-apply web screen.
	 */
	protected Class reSugangWeb = SugangActivityReSugangWeb.class;
	protected boolean macroCheck = true;

	/**
	 * Picks the SAVE entry of each comma-separated nf*Sugang setting. QuaviFenClient fields are
	 * static, so whichever of this method or startLoad ran last sets them for the next start.
	 */
	public void requestSugangWithFunnel(String lectCd, String bunban, String extra) {
		if (QuaviFenClient.enabled) {
			// Each nf setting holds one comma-separated part per entry, and saveIndex selects the
			// part used for applying.
			QuaviFenClient.sessionId = UiUtils.getSplitPart(AppConfig.configStore.get("nfSid" + nfKey),	saveIndex, ",");
			QuaviFenClient.actionId = UiUtils.getSplitPart(AppConfig.configStore.get("nfAid" + nfKey),	saveIndex,	",");
			QuaviFenClient.flag = UiUtils.getSplitPart(AppConfig.configStore.get("nfBid" + nfKey),	saveIndex,	",");
			// The session must already hold a user profile, because its auth token is read here.
			QuaviFenClient.extraParam = Session.getInstance().getUserProfile().getAuthToken();
			String strPage = AppConfig.configStore.get("nfPage" + nfKey);
			// The client stays active unless nfPage has 'N' at saveIndex, and a missing or
			// too-short setting also keeps it active. For example, with saveIndex 1 and nfPage
			// "YN", charAt(1) is 'N', so the client is turned off.
			if (strPage == null || strPage.length() <= saveIndex || strPage.charAt(saveIndex) != 'N') {
				/* 사용 */
				quaviFen.setActive(true);
			} else {
				quaviFen.setActive(false);
			}
		}
		// start runs even when QuaviFenClient.enabled is false. Both failure and success still
		// send the request, so only onStatus stops an apply.
		quaviFen.start(new QuaviFenCallback() {

			@Override
			public void onFailure(String message) {
				requestSugang(lectCd, bunban, extra);
			}

			@Override
			public void onSuccess(HashMap map, boolean flag) {
				requestSugang(lectCd, bunban, extra);
			}

			@Override
			public void onStatus(String message) {
				MessageDialog.create(
						context, 
						AppConfig.messageStore.get("alert_title_quavifen_block"),
						AppConfig.messageStore.get("alert_msg_quavifen_block")).show();
			}
		});
	}
	
	/**
	 * Created in onCreate. startLoad, requestSugangWithFunnel and onBackPressed all dereference
	 * it, so none of them may run before onCreate.
	 */
	private QuaviFenClient quaviFen;

	/**
	 * Sets up the client the same way as requestSugangWithFunnel but with the searchIndex entries.
	 * The callback loads the lecture detail instead of applying, and a block status shows only the
	 * dialog, so the detail is not fetched.
	 */
	public void startLoad(){
		
		if (QuaviFenClient.enabled) {
			QuaviFenClient.sessionId = UiUtils.getSplitPart(AppConfig.configStore.get("nfSid" + nfKey), searchIndex, ",");
			QuaviFenClient.actionId = UiUtils.getSplitPart(AppConfig.configStore.get("nfAid" + nfKey), searchIndex, ",");
			QuaviFenClient.flag = UiUtils.getSplitPart(AppConfig.configStore.get("nfBid" + nfKey), searchIndex, ",");
			QuaviFenClient.extraParam = Session.getInstance().getUserProfile().getAuthToken();
			String strPage = AppConfig.configStore.get("nfPage" + nfKey);
			if (strPage == null || strPage.length() <= searchIndex	|| strPage.charAt(searchIndex) != 'N') {
				/* 사용 */
				quaviFen.setActive(true);
			} else {
				quaviFen.setActive(false);
			}
		}
		
		quaviFen.start(new QuaviFenCallback() {

            @Override
            public void onFailure(String message) {
            	loadLectureDetail();
            }
         
            @Override
            public void onSuccess(HashMap map, boolean flag) {
            	loadLectureDetail();
            }
         
            @Override
            public void onStatus(String message) {
                MessageDialog.create(
    					context, 
    					AppConfig.messageStore.get("alert_title_quavifen_block"), 
    					AppConfig.messageStore.get("alert_msg_quavifen_block")).show();
            }
        });
	}
	
    private String lectCd;
    private String profCd;
    private String hakgwa;
    private UnivList lectureList;
    /**
     * Backing list shared with the adapter, so adapter.add appends to it; onDestroy clears it.
     */
    private List items;
    private HeaderView header;

    private ListView listView;
    private SugangAdapter adapter;
    private RequestLoadingView loadingView;

    /**
     * Set to this in onCreate and used for dialogs and intents, including the ones made by
     * ResponseHandler.
     */
    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(ResourceIds.sugangDetail);

        super.onCreate(savedInstanceState);

        context = this;

        header = (HeaderView) findViewById(AttrIds.headerView);

        // The setting must be present and longer than timetableIndex, or substring throws and
        // onCreate fails. For timetableIndex 2 and the value "SSB", sugang is "B".
        String timetable = AppConfig.configStore.get(timetableKey);

        /** 수강신청 B : 시간표 보기, S : 수강신청 보기 설정  */
        String sugang = timetable.substring(timetableIndex, timetableIndex + 1);

        // Only "B" or "S" shows the header's timetable control; any other character leaves it as
        // the layout set it.
        if("B".equals(sugang) || "S".equals(sugang)){
        	header.getHeaderTimetable().setVisibility(View.VISIBLE);
            header.setSugangGbn(sugang);
        }
        
        // The intent must carry extras. PROF and HAKGWA fall back to empty strings, so
        // loadLectureDetail appends "&profCd=" rather than "&profCd=null".
        Bundle bundle = getIntent().getExtras();
        lectCd = bundle.getString("CODE");
        profCd = bundle.getString("PROF");
        hakgwa = bundle.getString("HAKGWA");
        
        if(profCd == null ) profCd = "";
        if(hakgwa == null ) hakgwa = "";

        items = new ArrayList();
        listView = (ListView)findViewById(AttrIds.lectureList);
        loadingView = (RequestLoadingView)findViewById(AttrIds.loadingView);
        adapter = new SugangAdapter(this, ResourceIds.sugangItem, items);
        listView.setAdapter(adapter);
        
        // Must be created before startLoad, which dereferences quaviFen.
        quaviFen = new QuaviFenClient(this);
        startLoad();
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();

        items.clear();
    }
    
    /**
     * Remembered from the last tapped enabled button, so onActivityResult can resend the same
     * apply after SugangMacro returns.
     */
    private String selectedLectCd;
    private String selectedBunban;
    private String selectedExtra;
    /**
     * Appended to the next apply URL, then cleared by ResponseHandler when that request's reply
     * arrives.
     */
    String ticket;
    String nextTicket;
    /**
     * Read once when the activity is constructed. It must be present, because the click listener
     * calls equalsIgnoreCase on it.
     */
    private String bunbanEnabled = AppConfig.configStore.get("bunbanYN");

    Session session = Session.getInstance();
    UnivRecord serverEnv = session.getUnivCatalog().findUniv(session.getUserProfile().getUnivCode());

    /**
     * If encodeUrlParam throws, the exception is logged before any extra is put, and the screen
     * still starts with none of the three extras. extra carries the extraParams a 300 reply left.
     */
    protected void openReSugangWeb(String lectCd, String bunban)  {
    	Intent i = new Intent(context, reSugangWeb);
        try {
        	i.putExtra("lectCd", encodeUrlParam(lectCd));
        	i.putExtra("bunban",bunban);
        	i.putExtra("extra",extraParams);
        } catch (Exception e) {
        	AppConfig.logger.debug("dev", getClass().toString() + " : " + e.getMessage());
        }
        startActivity(i);
    }

    /**
     * The text after the message part of the latest 300 or 301 reply. It keeps its value until the
     * next such reply, and ExtraMessageListener appends it to a resend.
     */
    String extraParams;
    
    /**
     * Builds the save URL as the base plus savePath, lectCd, an optional bunban, extra and ticket.
     * extra is appended as is, with no separator or encoding. For bunban "01", extra "&x=1" and
     * ticket "t", the tail reads "&bunban=01&x=1&ticket=t". The loading dialog is dismissed by
     * ResponseHandler, or here if building the URL or starting the fetch throws.
     */
    final void requestSugang(String lectCd, String bunban, String extra) {

        showLoadingDialog();

        UnivRecord univRec = Session.getInstance().getUnivCatalog().findUniv(Session.getInstance().getUserProfile().getUnivCode());

        try {
            String url = UrlBuilder.buildUrl(univRec, savePath);

            /** 과목코드 */
            url += "&lectCd=" + encodeUrlParam(lectCd);

            /** 분반코드 */
            if (bunban != null) {
                url += "&bunban=" + bunban;
            }

            /** 기타 파라미터 */
            if (extra != null) {
                url += extra;
            }
            
            if (ticket != null) {
                url += "&ticket=" + ticket;
            }

            ResponseHandler handler = new ResponseHandler(this, lectCd, bunban, extra);
            MessageXmlParser parser = new MessageXmlParser();
            // fetchAsync returns before the reply, which arrives in ResponseHandler.onResult.
            parser.fetchAsync(url, handler);
        } catch (Exception e) {
            dismissLoadingDialog();
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	
    	// Only resultCode is checked, not requestCode; SugangMacro is the only activity this code
    	// starts for a result. data is read without a null check, so the macro screen must return
    	// an intent whenever it sets resultCode 1.
    	if (resultCode == 1) {
    		int result = UiUtils.parseIntSafe(data.getStringExtra("result"));
    		if (result == 200) {
    			ticket = nextTicket;
    			// A result of 200 resends the last tapped apply through the funnel again, now
    			// carrying the ticket taken from the 118 reply.
    			requestSugangWithFunnel(selectedLectCd, selectedBunban, selectedExtra);
    		} else {
    			ticket = null;
    		}
    	}
    }
    
    /**
     * Builds the detail URL from lectCd, sugangGbn, profCd and hakgwa, fetches it with
     * LectureParser and fills the adapter from the resulting UnivList. profCd and hakgwa are
     * appended without encoding. If building the URL throws, the exception is only printed and the
     * loading stage stays shown.
     */
    private void loadLectureDetail() {
        // loading stage
        loadingView.showStage(1);

        UnivRecord univRec = Session.getInstance().getUnivCatalog().findUniv(Session.getInstance().getUserProfile().getUnivCode());

        try {
            String url = UrlBuilder.buildUrl(univRec, "/core?attribute=lectureDetail");

            /** 과목코드 */
            url += "&lectCd=" + encodeUrlParam(lectCd);
            
            url += "&sugangGbn=" + sugangGbn;
            
            url += "&profCd=" + profCd;
            
            url += "&hakgwa=" + hakgwa;

            // A null reply offers a retry or closes the screen; ResponseHandler's cancel instead
            // keeps the screen open.
            class LectureDetailHandler implements BaseXmlParser.ResultCallback {

                @Override
                public void onResult(Record rec) {

            		if(rec == null) {
            			
            			// retry stage
            			loadingView.showStage(3);

            			MessageDialog dialog = MessageDialog.createNotify(SugangActivityTab3Detail.this, AppConfig.messageStore.get("alert_msg_07"));
            			dialog.setPositiveButton(AppConfig.messageStore.get("text_reconnect"));
            			dialog.setNegativeButton(AppConfig.messageStore.get("text_cancel"));
            			dialog.setResultListener(new MessageDialog.ResultListener() {
            				@Override
            				public void onResult(MessageDialog.ButtonType btn) {
            					if (MessageDialog.ButtonType.POSITIVE == btn) {
            						// The retry fetches again directly and does not pass through
            						// QuaviFenClient.
            						loadLectureDetail();
            					} else if (MessageDialog.ButtonType.NEGATIVE == btn) {
            						finish();
            					}
            				}
            			});
            			dialog.show();
            			
            		} else if(rec.getId() == 999) { // 로그아웃
            			MessageDialog.createNotify(SugangActivityTab3Detail.this, rec.getContent()).show().setResultListener(new MessageDialog.ResultListener() {
            				@Override
            				public void onResult(MessageDialog.ButtonType btn) {
            					if(MessageDialog.ButtonType.POSITIVE == btn) {
            						Intent intent = new Intent(SugangActivityTab3Detail.this, LoginActivity.class);
            						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            						startActivity(intent);
            						finish();
            					}
            				}
            			});
            		} else {
            			// Any non-null reply other than 999 is cast to UnivList, so LectureParser
            			// must return that type or the cast throws.
            			lectureList = (UnivList)rec;
                         if(lectureList.getItemCount() > 0) {
                        	 for(int i = 0; i<lectureList.getItemCount(); i++){
                        		 adapter.add(lectureList.getItem(i));
                        	 }
                        	 adapter.notifyDataSetChanged();
                        	 // content stage
                        	 loadingView.showStage(0);
                         } else {
                             // empty stage
                         	loadingView.showStage(2);
                         }
                	}
                }
            }

            LectureDetailHandler handler = new LectureDetailHandler();
            LectureParser parser = new LectureParser();
            parser.fetchAsync(url, handler);
        } catch (Exception e) {
           e.printStackTrace();
        }
    }
    
    /**
     * Builds each row from a UnivItem. getZipCode and getSummary give the two buttons' states ("R"
     * hides, "E" and "D" show the button enabled or disabled), getOpenStatus and getOpenMessage
     * give their disabled messages, getRank and getRating give their extras, getType gives the
     * lecture code and getCode gives the bunban.
     */
    public class SugangAdapter extends ArrayAdapter {

        private int layoutId;
        private Context context;

        public SugangAdapter(Context context, int layout, List items) {
            super(context, layout, items);

            this.context = context;
            this.layoutId = layout;
        }

        /**
         * tagButtonIndex "1" is the pre-application button (zip fields), and "2" is the main
         * application (summary fields). State "D" is disabled, so a tap only shows its message.
         */
        protected View.OnClickListener clickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				UnivItem item = (UnivItem)v.getTag(ColorIds.tagItem);
                String buttonIndex = (String) v.getTag(ColorIds.tagButtonIndex);
                String message = null;
                boolean disabled = false;
                String btnExtra = null;

                String zipState = item.getZipCode();
                String summaryState = item.getSummary();
                String zipMessage = item.getOpenStatus();
                String summaryMessage = item.getOpenMessage();
                String zipBtnExtra = item.getRank();
                String summaryBtnExtra = item.getRating();
                
                // Any other index leaves disabled false and btnExtra null, so the tap applies with
                // no extra.
                if("1".equals(buttonIndex)) {
                	disabled = "D".equals(zipState);		// 예비신청 : 활성화/비활성화
                	message = zipMessage;
                	btnExtra = zipBtnExtra;
                }else if("2".equals(buttonIndex)) {
                    disabled = "D".equals(summaryState);	// 본 신청 : 활성화/비활성화
                    message= summaryMessage;
                    btnExtra = summaryBtnExtra;
                }

                if(disabled) {	// 비활성화
                    // A disabled button with no message does nothing on tap.
                    if(message != null) {
                        MessageDialog.createNotify(SugangActivityTab3Detail.this, message).show();
                    }
                } else {
                	selectedLectCd = item.getType();
                	// With bunbanYN "Y" in any case, the item code is sent as bunban; otherwise
                	// bunban is null and requestSugang leaves it out of the URL.
                	selectedBunban = bunbanEnabled.equalsIgnoreCase("Y") ? item.getCode() : null;
                	selectedExtra = btnExtra;
                	
                    // A non-blank address is shown in an OK/Cancel dialog before applying. Empty,
                    // null or the literal text "null" applies at once.
                    if(item.getAddress() != null && !item.getAddress().equals("") && !item.getAddress().equals("null")) {
                        MessageDialog dialog = MessageDialog.createNotify(SugangActivityTab3Detail.this, item.getAddress());
                        dialog.setPositiveButton(AppConfig.messageStore.get("text_ok"));
                        dialog.setNegativeButton(AppConfig.messageStore.get("text_cancel"));
                        // btnExtra is reassigned above, so the anonymous listener needs this
                        // effectively final copy.
                        String confirmedExtra = btnExtra;
                        dialog.setResultListener(new MessageDialog.ResultListener() {
                            @Override
                            public void onResult(MessageDialog.ButtonType btn) {
                                if (MessageDialog.ButtonType.POSITIVE == btn) {
                                	requestSugangWithFunnel(item.getType(), bunbanEnabled.equalsIgnoreCase("Y") ? item.getCode() : null, confirmedExtra);
                                }
                            }
                        });
                        dialog.show();
                    } else {
                    	requestSugangWithFunnel(item.getType(), bunbanEnabled.equalsIgnoreCase("Y") ? item.getCode() : null, btnExtra);
                    }
                }
			}
		};
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            ViewHolder holder;
            UnivItem item = (UnivItem) getItem(position);

            String bgColor = null;
            if(item.getColor() != null) {
                bgColor = item.getColor();
                // A color without '#' gets one, so "ff0000" becomes "#ff0000" before
                // Color.parseColor reads it.
                if(!bgColor.startsWith("#")) {
                    bgColor = "#" + bgColor;
                }
            } else {
                bgColor = "#ffffff";	// default color white
            }

            String zipState = item.getZipCode();		// 예비신청 : 활성화/비활성화
            String summaryState = item.getSummary();	// 본 신청 : 활성화/비활성화/미사용

            // A recycled view is reused only when its layout matches the summary state. For
            // summaryState "" and a recycled two-button row, the test reads true != false, so a
            // new single-button row is inflated.
            if (convertView == null || "".equals(summaryState) != (((ViewHolder) convertView.getTag()).saveButton2 == null)) {

                holder = new ViewHolder();
                LayoutInflater inflater = ((Activity)context).getLayoutInflater();

                // A non-empty summary state, null included, inflates the two-button layout. Only
                // that layout has saveButton2; a recycled view made with the other layout is
                // inflated again.
                if(!"".equals(summaryState)) {
                    view = inflater.inflate(ResourceIds.sugangItemDouble, null, true);
                    holder.saveButton1 = (Button) view.findViewById(AttrIds.saveButton1);
                    holder.saveButton2 = (Button) view.findViewById(AttrIds.saveButton2);
                } else {
                    view = inflater.inflate(ResourceIds.sugangItem, null);
                    holder.saveButton1 = (Button) view.findViewById(AttrIds.saveButton1);
                }

                holder.text = (TextView) view.findViewById(AttrIds.lectureText);

                view.setTag(holder);
                convertView = view;
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }

            view.setBackgroundColor(Color.parseColor(bgColor));

             /** 예비 신청 */
            if("R".equals(zipState)){	// 미사용
            	// Zip states other than "R", "E" and "D" leave button one exactly as the recycled
            	// row had it.
            	holder.saveButton1.setVisibility(View.GONE);
            }else if("E".equals(zipState) || "D".equals(zipState)){
                // 활성화(E) / 비활성화(D)
                if("E".equals(zipState)) UiUtils.styleButton(holder.saveButton1, AppConfig.configStore.get("btn_sg_save_1_enable"));
                else if("D".equals(zipState)) UiUtils.styleButton(holder.saveButton1, AppConfig.configStore.get("btn_sg_save_1_disable"));
           
                holder.saveButton1.setVisibility(View.VISIBLE);
                // These tags let the one shared clickListener tell which button and which row item
                // was tapped.
                holder.saveButton1.setTag(ColorIds.tagButtonIndex,"1");
                holder.saveButton1.setTag(ColorIds.tagItem, item);
                holder.saveButton1.setOnClickListener(clickListener);
            }

             /** 본 신청 */
            if("R".equals(summaryState)){	// 미사용
            	// Summary "R" still uses the two-button layout, since only an empty state picks
            	// the single one. Button two is hidden and button one is centred in the row.
            	holder.saveButton2.setVisibility(View.GONE);
            	RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.saveButton1.getLayoutParams();
            	params.addRule(RelativeLayout.CENTER_IN_PARENT,RelativeLayout.TRUE);
            	holder.saveButton1.setLayoutParams(params);
            }else if("E".equals(summaryState) || "D".equals(summaryState)){
                // 활성화(E) / 비활성화(D)
                if("E".equals(summaryState)) UiUtils.styleButton(holder.saveButton2, AppConfig.configStore.get("btn_sg_save_2_enable"));
                else if("D".equals(summaryState)) UiUtils.styleButton(holder.saveButton2, AppConfig.configStore.get("btn_sg_save_2_disable"));
           
                holder.saveButton2.setVisibility(View.VISIBLE);
                holder.saveButton2.setTag(ColorIds.tagButtonIndex,"2");
                holder.saveButton2.setTag(ColorIds.tagItem, item);
                holder.saveButton2.setOnClickListener(clickListener);
            }

            Spanned spanned = UiUtils.buildItemSpanned(item);
            holder.text.setText(spanned);

            return convertView;
        }
    }

    /**
     * saveButton2 is null for rows from the single-button layout, and getView uses that to tell
     * the two layouts apart.
     */
    static class ViewHolder {
        TextView text;
        Button saveButton1;
        Button saveButton2;
    }

    @Override
    protected void initScreen() {
        HeaderView header = (HeaderView) findViewById(AttrIds.headerView);
        // The title text is looked up in messageStore under titleKey.
        header.setTitle(AppConfig.messageStore.get(titleKey), true, false);
    }
    
    /**
     * Back is ignored while quaviFen reports that it is not idle, so the screen cannot be left
     * during that state.
     */
    @Override
    public void onBackPressed() {
			if (!quaviFen.isIdle()) {
				return;
			}
				
    	super.onBackPressed();
    }
    
}
