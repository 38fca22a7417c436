/*
 * Shows the user's basket as a list and lets them delete or modify entries. onCreate builds the
 * adapter over the items list and calls loadWithQuaviFen. That method sets the static
 * QuaviFenClient keys for the LIST action and starts the client; both success and failure lead to
 * loadBasket. loadBasket fetches the list asynchronously, appends the rows to the adapter and
 * calls updateTitle, which writes credit and unit totals into the title and titleSize fields that
 * initScreen reads. Row buttons go through one click listener to openModify or to
 * deleteWithQuaviFen and then deleteItem, whose callbacks can remove the row, rerun onCreate,
 * retry or send the user to login.
 */
package kr.co.rennovel.common.activity.basket;

import app.AppConfig;
import app.AttrIds;
import app.BaseActivity;
import app.ResourceIds;
import app.Session;
import app.ColorIds;
import app.UrlBuilder;
import app.parser.BaseXmlParser;
import app.parser.LectureParser;
import app.parser.MessageXmlParser;
import app.univ.Record;
import app.univ.AppConfig.UnivRecord;
import app.univ.UnivList;
import app.univ.UnivList.UnivItem;
import app.util.UiUtils;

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

import ui.dialog.MessageDialog;
import ui.dialog.MessageDialog.ButtonType;
import ui.dialog.MessageDialog.ResultListener;

/**
 * One basket tab screen. The items, adapter, title and titleSize fields are shared between the
 * load, delete and title paths, and each of those paths replaces or mutates them.
 */
public class BasketActivityTab3 extends BaseActivity implements ActivityCallback {

    private ListView listView;

    BasketAdapter adapter;

    /**
     * Backing list passed to each new BasketAdapter; ArrayAdapter add and remove change this same
     * list. onCreate and onActivityResult each replace it together with the adapter.
     */
    private List items;
    private RequestLoadingView loadingView;

    private HeaderView header;
    private UnivList basket; // 장바구니 정보

    private Context context;
    private QuaviFenClient quaviFen;

    private String title;
    /**
     * Starts at 0 and is set to 12 only when both credit sets are present; nothing in this class
     * sets it back. Once it is positive, initScreen switches to setTitleWithSize with a fixed 14f.
     */
    private Float titleSize=0f;

    /**
     * Read once, when the activity instance is created. In the click listener, a case-insensitive
     * "Y" makes a delete send the item's code as bunban; any other value sends null.
     */
    private String bunbanYn = AppConfig.configStore.getText("bunbanYN");

    @Override
    public void onLeave() {
    }

    @Override
    protected void initScreen() {
        // Re-finds the header into a local that shadows the field and shows whatever title
        // updateTitle last built.
        HeaderView header = (HeaderView) findViewById(AttrIds.id_hedaer);
        if(titleSize>0){
            header.setTitleWithSize(title, true, false, 14f);
        }else{
            header.setTitle(title, true, false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);

        // Result code 1 is what BasketActivityTab3Modify sets before finishing after a code-100
        // reply. A new list and adapter are installed first because loadBasket only appends, so
        // reusing the old adapter would duplicate every row.
        if(resultCode==1){
            items = new ArrayList();
            adapter = new BasketAdapter(this, ResourceIds.abt_main_tab_a, items);
            listView.setAdapter(adapter);
            loadWithQuaviFen();
        }
    }

    @Override
    public void onBackPressed() {

        // Back is ignored while a quaviFen request is still pending.
        if(!quaviFen.isIdle())
            return;

        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle b) {
        setContentView(ResourceIds.abt_lower_tab_1_wrapper);

        super.onCreate(b);

        header = (HeaderView) findViewById(AttrIds.id_hedaer);
        // 제공시간표 설정
        String sugangGbn = AppConfig.configStore.getText("TIMETABLE_BASKET").substring(2, 3);
        // Only "B" or "S" reveals the header's timetable control and passes the code on; any other
        // character leaves the control as it is.
        if ("B".equals(sugangGbn) || "S".equals(sugangGbn)){
            header.getHeaderTimetable().setVisibility(View.VISIBLE);
            header.setSugangGbn(sugangGbn);
        }

        context = this;
        // A new client is made on every onCreate. DeleteCallback calls onCreate(null) on code 100,
        // so that path also replaces the client, list and adapter.
        quaviFen = new QuaviFenClient(this);

        items = new ArrayList();
        listView = (ListView) findViewById(AttrIds.list);
        loadingView = (RequestLoadingView) findViewById(AttrIds.loading_container);
        adapter = new BasketAdapter(this, ResourceIds.abt_main_tab_a, items);
        listView.setAdapter(adapter);

        loadWithQuaviFen();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Empties the list shared with the adapter.
        items.clear();
    }

    /**
     * Fetches the basket and fills the adapter. Loading stages used here: 1 while the request
     * runs, 3 on failure, 0 when rows arrived and 2 when the list is empty.
     */
    private void loadBasket() {

        loadingView.showStage(1);

        UnivRecord univ = Session.getInstance().getUnivCatalog().findUniv(Session.getInstance().getUserProfile().getUnivCode());

        try {
            // The sugangGbn parameter is always "B" here, whatever character onCreate read from
            // the config.
            String url = UrlBuilder.buildUrl(univ, "/basket?attribute=sugangList");
            url += "&sugangGbn=B";

            LectureParser xmlParser = new LectureParser();
            xmlParser.fetchAsync(url, new BaseXmlParser.ResultCallback() {
                @Override
                public void onResult(Record result) {


                    // A null result means the request failed. "Reconnect" calls loadBasket
                    // directly, without going through quaviFen again.
                    if(result==null){
                        loadingView.showStage(3);
                        MessageDialog messageDialog = MessageDialog.createNotify(BasketActivityTab3.this, AppConfig.messageStore.getText("alert_msg_07"));
                        messageDialog.setPositiveButton(AppConfig.messageStore.getText("text_reconnect"));
                        messageDialog.setNegativeButton(AppConfig.messageStore.getText("text_cancel"));
                        messageDialog.setResultListener(new MessageDialog.ResultListener() {

                            @Override
                            public void onResult(ButtonType type) {
                                if(MessageDialog.ButtonType.POSITIVE == type) {
                                    loadBasket();
                                }
                            }
                        });
                        messageDialog.show();
                    }else if(result.getId() == 999){
                        MessageDialog messageDialog = MessageDialog.createNotify(BasketActivityTab3.this, result.getContent());
                        messageDialog.show().setResultListener(new MessageDialog.ResultListener() {
                            @Override
                            public void onResult(MessageDialog.ButtonType which) {
                                if (MessageDialog.ButtonType.POSITIVE == which) {
                                    Intent intent = new Intent(BasketActivityTab3.this, LoginActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    startActivity(intent);
                                    finish();
                                }
                            }
                        });
                    }else {

                        // Any non-null result that is not 999 is cast to UnivList; a record of
                        // another type would throw ClassCastException inside the callback.
                        basket = (UnivList) result;

                        if (basket.getItemCount() > 0) {
                            for (int i=0;i<basket.getItemCount();i++){
                                // Rows are appended without clearing, so callers that need a fresh
                                // list install a new adapter before loading.
                                adapter.add(basket.getItem(i));
                            }

                            adapter.notifyDataSetChanged();

                            loadingView.showStage(0);
                        } else {
                            loadingView.showStage(2);
                        }

                        // Runs for an empty list too, so the title is rebuilt on every successful
                        // load.
                        updateTitle();

                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Builds the header title from the rows currently in the adapter, then redraws the header. Per
     * row, getPhone and getNote are read as first and second credit, and getEmail and getFax as
     * first and second unit count. A set is counted only when both of its strings are non-null.
     */
    protected void updateTitle() {
        title = AppConfig.messageStore.getText("title_basket");

        int count = adapter.getCount();
        int unitCnt = 0;
        int unitCnt2 = 0;
        float credit = 0;
        float credit2 = 0;
        boolean isFp = false;
        boolean hasCredit = false;
        boolean hasCredit2 = false;
        for(int i=0;i<count;i++){
            // Each getter is called on a fresh cast of the same adapter item.
            String creditText  = ((UnivItem)adapter.getItem(i)).getPhone();
            String unitText    = ((UnivItem)adapter.getItem(i)).getEmail();
            String creditText2 = ((UnivItem)adapter.getItem(i)).getNote();
            String unitText2   = ((UnivItem)adapter.getItem(i)).getFax();

            if(creditText!=null && unitText!=null){
                hasCredit=true;
                try{
                    // Unit counts are summed as ints. Any exception during parsing is swallowed,
                    // so that row adds nothing to the count.
                    unitCnt += UiUtils.parseIntSafe(unitText);
                }catch(Exception e){}
                // A '.' in any credit string, first or second, switches the first total to decimal
                // form. For example, credits "3" and "1.5" give credit 4.5 and show as "4.5",
                // while "3" and "2" give 5.0 and show as "5".
                if(creditText.contains(".")) isFp=true;
                // A credit that is not a number, such as an empty one, counts as 0.
                credit += UiUtils.parseFloatSafe(creditText);
            }else{
                // hasCredit is overwritten for every row, so after the loop it reflects only the
                // last row. A last row without credit strings falls back to the plain title even
                // if earlier rows had credits.
                hasCredit=false;
            }

            if(creditText2!=null && unitText2!=null){
                hasCredit2=true;
                try{
                    unitCnt2 += UiUtils.parseIntSafe(unitText2);
                }catch(Exception e){}
                if(creditText2.contains(".")) isFp=true;
                credit2 += UiUtils.parseFloatSafe(creditText2);
            }else{
                hasCredit2=false;
            }
        }

        String creditStr = "";
        if(isFp){
            creditStr = creditStr+credit;
        }else{
            creditStr = creditStr+((int)credit);
        }

        String creditStr2 = "";
        // The second total is always cast to int, so 2.5 shows as "2".
        creditStr2 = creditStr2+((int)credit2);

        // When neither set is present, or only the second one, the title stays the plain
        // "title_basket" text.
        if(hasCredit==true && hasCredit2==false){
            title = AppConfig.messageStore.getText("title_basket_credit_unit")
                    .replace("[CREDIT]", creditStr)
                    .replace("[UNIT_CNT]", ""+unitCnt);

        }else if(hasCredit==true && hasCredit2==true){
            title = AppConfig.messageStore.getText("title_basket_credit_unit2")
                    .replace("[CREDIT]", creditStr)
                    .replace("[UNIT_CNT]", ""+unitCnt)
                    .replace("[CREDIT2]", creditStr2)
                    .replace("[UNIT_CNT2]", ""+unitCnt2);
            // Only this two-set case marks the title for the sized header.
            titleSize=12f;
        }

        initScreen();
    }

    /**
     * Row adapter that picks one of two layouts by the item's summary and wires up to two delete
     * or modify buttons per row.
     */
    public class BasketAdapter extends ArrayAdapter {

        private int layoutId;
        private Context context;

        public BasketAdapter(Context context, int layoutId, List objects) {
            super(context, layoutId, objects);

            this.context = context;
            this.layoutId = layoutId;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // Calls startsWith on the logo string but does not use the result.
            final UnivItem item = (UnivItem)this.getItem(position);
            // the logo value is only checked, not used
            if(item.getLogo()!=null) {
                item.getLogo().startsWith("#");
            }
            // A color without a leading '#' gets one. For example, "ffeecc" becomes "#ffeecc"; a
            // null color becomes white.
            String bgColor = null;
            if(item.getColor()!=null) {
                bgColor = item.getColor();
                if(bgColor.startsWith("#") == false) bgColor = "#"+bgColor;
            }else{
                bgColor = "#ffffff";
            }

            final String zipCode = item.getZipCode();
            final String summary = item.getSummary();

            // A recycled view is reused only when its holder's secondButton presence matches
            // whether this row's summary is "E".
            if(convertView == null || "E".equals(summary) != (((ViewHolder) convertView.getTag()).secondButton != null)) {
                holder = new ViewHolder();

                LayoutInflater inflator = ((Activity) context).getLayoutInflater();

                // secondButton is assigned only for the summary "E" layout; a recycled view built
                // with the other layout is inflated again.
                if("E".equals(summary)) {
                    // With a null root, the attach flag has no effect, so both inflate calls
                    // return a detached view.
                    convertView = inflator.inflate(ResourceIds.abt_basket_tab_b, null, true);

                    holder.firstButton = (Button)convertView.findViewById(AttrIds.firstButton);
                    holder.secondButton = (Button)convertView.findViewById(AttrIds.secondButton);
                }else{
                    convertView = inflator.inflate(ResourceIds.abt_basket_tab_a, null);

                    holder.firstButton = (Button)convertView.findViewById(AttrIds.firstButton);
                }

                // Both layouts are expected to provide titleLabel and firstButton.
                holder.titleView = (TextView) convertView.findViewById(AttrIds.titleLabel);

                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();

            }

            convertView.setBackgroundColor(Color.parseColor(bgColor));

            // "E"/"D" style and show the first button; "R" and any other zipCode hide it, so a
            // recycled view keeps no button of another row.
            if("R".equals(zipCode)) {
                holder.firstButton.setVisibility(View.GONE);
            }else if("E".equals(zipCode) || "D".equals(zipCode)) {

                if("E".equals(zipCode)) {
                    UiUtils.styleButton(holder.firstButton, AppConfig.configStore.getText("btn_bk_del_1_enable"));
                }else if("D".equals(zipCode)) {
                    UiUtils.styleButton(holder.firstButton, AppConfig.configStore.getText("btn_bk_del_2_disable"));
                }

                holder.firstButton.setVisibility(View.VISIBLE);

                // The button index and item travel as view tags so that the single shared
                // clickListener can tell which row and which button was pressed.
                holder.firstButton.setTag(ColorIds.tagButtonIndex, "1");
                holder.firstButton.setTag(ColorIds.tagItem, item);

                holder.firstButton.setOnClickListener(clickListener);
            }else{
                holder.firstButton.setVisibility(View.GONE);
            }

            // Only "E" rows get the second button, which is tagged "2" and therefore opens the
            // modify screen. In other rows secondButton is null.
            if("E".equals(summary)) {
                UiUtils.styleButton(holder.secondButton, AppConfig.configStore.getText("btn_bk_del_2_enable"));

                holder.secondButton.setTag(ColorIds.tagButtonIndex, "2");
                holder.secondButton.setTag(ColorIds.tagItem, item);

                holder.secondButton.setOnClickListener(clickListener);
            }


            // create the text
            Spanned content = UiUtils.buildItemSpanned(item);
            // set spannedText
            holder.titleView.setText(content);



            return convertView;
        }

        /**
         * One listener shared by every button of this adapter; it reads the row and button from
         * the tags set in getView.
         */
        protected View.OnClickListener clickListener = new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                UnivItem item = (UnivItem) v.getTag(ColorIds.tagItem);
                String opt = (String)v.getTag(ColorIds.tagButtonIndex);

                String zipCode = item.getZipCode();
                String openStatus = item.getOpenStatus();
                String summary = item.getSummary();
                String timetableYN = item.getOpenMessage();
                String extraParam = item.getRating();

                boolean isDisabled = "D".equals(zipCode);

                // Button "2" opens the modify screen with the item's type as lectCd, its code as
                // bunban and its rating as extra.
                if("2".equals(opt)) {
                    openModify(item.getType(), item.getCode(), extraParam);
                }else{
                    // zipCode "D" never deletes; it only shows openStatus as a notice, and does
                    // nothing when openStatus is null.
                    if(isDisabled){
                        if(null != openStatus) {
                            MessageDialog messageDialog = MessageDialog.createNotify(BasketActivityTab3.this, openStatus);
                            messageDialog.show();
                        }
                    }else {

                        Session session = Session.getInstance();
                        UnivRecord univ = session.getUnivCatalog().findUniv(session.getUserProfile().getUnivCode());
                        // A non-empty address that is not the literal text "null" becomes the
                        // confirmation text. Otherwise a formatted message built from the homepage
                        // value is shown. Both confirmations delete in the same way.
                        if (item.getAddress() != null && !item.getAddress().equals("") && !item.getAddress().equals("null")) {
                            MessageDialog messageDialog = MessageDialog.createNotify(BasketActivityTab3.this, item.getAddress());
                            messageDialog.setPositiveButton(AppConfig.messageStore.getText("text_ok"));
                            messageDialog.setNegativeButton(AppConfig.messageStore.getText("text_cancel"));
                            messageDialog.setResultListener(new MessageDialog.ResultListener() {
                                @Override
                                public void onResult(ButtonType type) {
                                    if (MessageDialog.ButtonType.POSITIVE == type) {
                                        String bunban = null;
                                        if (bunbanYn.equalsIgnoreCase("Y")) {
                                            bunban = item.getCode();
                                        }
                                        deleteWithQuaviFen(item, bunban);
                                    }
                                }
                            });
                            messageDialog.show();
                        } else {
                            String errMsg = AppConfig.messageStore.getFormattedText("alert_msg_29_an", item.getHomepage());
                            MessageDialog messageDialog2 = MessageDialog.createNotify(BasketActivityTab3.this, errMsg);
                            messageDialog2.setPositiveButton(AppConfig.messageStore.getText("text_ok"));
                            messageDialog2.setNegativeButton(AppConfig.messageStore.getText("text_cancel"));
                            messageDialog2.setResultListener(new MessageDialog.ResultListener() {
                                @Override
                                public void onResult(ButtonType type) {
                                    if (MessageDialog.ButtonType.POSITIVE == type) {
                                        String bunban = null;
                                        if (bunbanYn.equalsIgnoreCase("Y")) {
                                            bunban = item.getCode();
                                        }
                                        deleteWithQuaviFen(item, bunban);
                                    }
                                }
                            });
                            messageDialog2.show();
                        }
                    }
                }
            }
        };
    }

    /**
     * Holds a row's views. A null secondButton marks a view inflated from the non-"E" layout,
     * which the reuse check in getView relies on.
     */
    static class ViewHolder {
        TextView titleView;

        Button firstButton;
        Button secondButton;
    }

    /**
     * Request code 1 is passed, but onActivityResult acts on the result code only.
     */
    protected void openModify(String lectCd,String bunban,String extra) {
        Intent intent = new Intent(context, BasketActivityTab3Modify.class);

        // Any exception while adding the extras is only logged, and the activity is started
        // regardless.
        try{
            intent.putExtra("lectCd", lectCd);
            intent.putExtra("bunban", bunban);
            intent.putExtra("extra", extra);

        }catch(Exception e){
            AppConfig.logger.debug("hee",getClass().toString()+" : "+e.getMessage());
        }

        startActivityForResult(intent, 1);
    }

    /**
     * Confirms a delete through the quaviFen client. The keys are set only when
     * QuaviFenClient.enabled is true, but start is called in every case.
     */
    public void deleteWithQuaviFen(final UnivItem item, final String bunban) {

        if(QuaviFenClient.enabled) {


            // The DEL action's code is the index into every comma-separated key list and into
            // nfPageBasket.
            AppConfig.TabAction action = AppConfig.TabAction.DEL;
            int nIndex = action.getCode();

            // QuaviFenClient keys are static and shared. Each is picked from a comma-separated
            // theme list at the action's index, and they are set only when quaviFen is enabled.
            QuaviFenClient.sessionId = UiUtils.getSplitPart(AppConfig.configStore.getText("nfSidBasket"), nIndex, ",");
            QuaviFenClient.actionId = UiUtils.getSplitPart(AppConfig.configStore.getText("nfAidBasket"), nIndex, ",");
            QuaviFenClient.flag = UiUtils.getSplitPart(AppConfig.configStore.getText("nfBidBasket"), nIndex, ",");
            AppConfig.logger.debug("hee", "NFBID="+QuaviFenClient.flag);

            String nfPage = AppConfig.configStore.getText("nfPageBasket");
            // A missing or too-short nfPage, or any character other than 'N', keeps quaviFen
            // active. With "YN", index 0 runs active and index 1 inactive.
            if (nfPage == null || nfPage.length() <= nIndex || nfPage.charAt(nIndex) != 'N') {
                quaviFen.setActive(true);
            } else {
                // 넷퍼널 사용안함
                quaviFen.setActive(false);
            }
        }


        // Both failure and success run deleteItem, so a queue failure does not block the delete.
        // onStatus only shows the block dialog and does not delete.
        quaviFen.start(new QuaviFenCallback() {
            @Override
            public void onFailure(String failureMessage) {
                deleteItem(item, bunban);
            }

            @Override
            public void onSuccess(HashMap metaMap, boolean needNextTick) {
                deleteItem(item, bunban);
            }

            @Override
            public void onStatus(String message) {
                // 사용량 초과 시 처리
                MessageDialog.create(context, AppConfig.messageStore.getText("alert_title_quavifen_block"), AppConfig.messageStore.getText("alert_msg_quavifen_block")).show();
            }
        });
    }

    /**
     * Same pattern as deleteWithQuaviFen, but using the LIST index and also setting extraParam
     * from the user profile, which the delete path does not set.
     */
    public void loadWithQuaviFen() {

        if(QuaviFenClient.enabled) {

            // 넷퍼널키 설정
            AppConfig.TabAction action = AppConfig.TabAction.LIST;
            int nIndex = action.getCode();

            QuaviFenClient.sessionId = UiUtils.getSplitPart(AppConfig.configStore.getText("nfSidBasket"), nIndex, ",");
            QuaviFenClient.actionId = UiUtils.getSplitPart(AppConfig.configStore.getText("nfAidBasket"), nIndex, ",");
            QuaviFenClient.flag = UiUtils.getSplitPart(AppConfig.configStore.getText("nfBidBasket"), nIndex, ",");
            QuaviFenClient.extraParam = Session.getInstance().getUserProfile().getExtraParam();
            AppConfig.logger.debug("hee", "NFBID="+QuaviFenClient.flag);

            String nfPage = AppConfig.configStore.getText("nfPageBasket");
            // Uses the same nfPage rule as delete: only an 'N' at this action's index turns the
            // client inactive.
            if (nfPage == null || nfPage.length() <= nIndex || nfPage.charAt(nIndex) != 'N') {
                quaviFen.setActive(true);
            } else {
                // 넷퍼널 사용안함
                quaviFen.setActive(false);
            }
        }


        // As with delete, a quaviFen failure still loads the basket.
        quaviFen.start(new QuaviFenCallback() {
            @Override
            public void onFailure(String failureMessage) {
                loadBasket();
            }

            @Override
            public void onSuccess(HashMap metaMap, boolean needNextTick) {
                // 성공 시 처리
                loadBasket();
            }

            // A block status shows a dialog only, without calling loadBasket, so the loading view
            // stays as it was.
            @Override
            public void onStatus(String message) {
                // 사용량 초과 시 처리
                MessageDialog.create(context, AppConfig.messageStore.getText("alert_title_quavifen_block"), AppConfig.messageStore.getText("alert_msg_quavifen_block")).show();
            }
        });
    }

    /**
     * Sends the delete request. The loading dialog opened here is closed either by DeleteCallback
     * or in the catch block, if building or sending the request throws.
     */
    final void deleteItem(final UnivItem item, final String bunban) {
        showLoadingDialog();

        UnivRecord univ = Session.getInstance().getUnivCatalog().findUniv(Session.getInstance().getUserProfile().getUnivCode());
        try {
            String url = UrlBuilder.buildUrl(univ, "/basket?attribute=sugangDelete");
            // lectCd is the item's type, URL-encoded, and bunban is added only when it is
            // non-null.
            url += "&lectCd=" + encodeUrlParam(item.getType());
            if(bunban!=null){
                url += "&bunban=" + bunban;
            }

            MessageXmlParser xmlParser = new MessageXmlParser();

            // The callback keeps the item and bunban so that a retry can resend the same request.
            xmlParser.fetchAsync(url, new DeleteCallback(this, item, bunban));
        } catch (Exception e) {
            dismissLoadingDialog();
            e.printStackTrace();
        }
    }

    // 삭제처리
    private class DeleteCallback implements BaseXmlParser.ResultCallback {
        /**
         * Values captured for the reply and reused by the retry and login listeners.
         */
        final BasketActivityTab3 activity;
        final UnivItem item;
        final String bunban;

        DeleteCallback(BasketActivityTab3 activity, UnivItem item, String bunban) {
            this.activity = activity;
            this.item = item;
            this.bunban = bunban;
        }
        // 요청처리 콜백
        @Override
        public void onResult(Record result) {
            // 진행정보 숨김처리
            activity.dismissLoadingDialog();


            // 결과 표시
            if(result == null) {
                // A null result means the request failed; the reconnect button hands this callback
                // to RetryDialogListener.
                MessageDialog messageDialog = MessageDialog.createNotify(activity, AppConfig.messageStore.getText("alert_msg_07"));
                messageDialog.setPositiveButton(AppConfig.messageStore.getText("text_reconnect"));
                messageDialog.setNegativeButton(AppConfig.messageStore.getText("text_cancel"));
                messageDialog.setResultListener(new RetryDialogListener(this));
                messageDialog.show();
            } else if(result.getId() == 999){
                MessageDialog messageDialog = MessageDialog.createNotify(activity, result.getContent());
                messageDialog.show().setResultListener(new LoginRedirectListener(this));
            } else {
                // 결과 표시
                MessageDialog.createNotify(activity, result.getContent()).show();
                // 200 removes the row locally and recounts the title without reloading. 100 reruns
                // onCreate, which rebuilds the layout, quaviFen client and adapter and loads the
                // list again. The message dialog appears for every non-999 result.
                if (result.getId() == 200) {
                    // 로그기록
                    AppConfig.logger.debug(getClass().getName(), "[DELETE] lectCd : " + this.item.getType());
                    // ArrayAdapter.remove drops the first list entry equal to this item, which
                    // also changes the shared items list.
                    activity.adapter.remove(this.item);
                    activity.adapter.notifyDataSetChanged();

                    // 삭제 후 title 갱신
                    activity.updateTitle();

                } else if(result.getId() == 100){
                    // Reruns the whole onCreate on the same activity, which reinflates the layout
                    // and starts a fresh load.
                    activity.onCreate(null);
                }
            }

        }
    }

// 삭제 예외 처리
    private class RetryDialogListener implements ResultListener {
        /**
         * The callback supplies the activity, item and bunban for the retry.
         */
        final DeleteCallback callback;

        RetryDialogListener(DeleteCallback callback) {
            this.callback = callback;
        }
        @Override
        public void onResult(ButtonType which) {
            if(MessageDialog.ButtonType.POSITIVE == which) {
                // Retry calls deleteItem directly, without quaviFen, and reuses the same item and
                // bunban.
                callback.activity.deleteItem(callback.item, callback.bunban);
            }
        }
    }

    /**
     * Opens LoginActivity on the positive button, with CLEAR_TOP and SINGLE_TOP, and finishes the
     * basket screen.
     */
    private class LoginRedirectListener implements ResultListener {
        final DeleteCallback callback;

        LoginRedirectListener(DeleteCallback callback) {
            this.callback = callback;
        }
        @Override
        public void onResult(ButtonType which) {
            if(MessageDialog.ButtonType.POSITIVE == which) {
                Intent intent = new Intent(callback.activity, LoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                callback.activity.startActivity(intent);
                callback.activity.finish();
            }
        }
    }
}
