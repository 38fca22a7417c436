/*
 * Runs a basket screen for course registration. onCreate builds the list and adapter, then
 * initQuaviFen runs a gate check whose success or failure both call loadBasket, which appends the
 * basket rows and has updateCredits rebuild the header title. A row button click goes through the
 * adapter's clickListener, an optional confirm, saveWithQuaviFen and saveSugang, whose response
 * SugangSaveCallback handles. That callback and its dialog listeners share this activity's
 * adapter, clickedView, extraInput, ticket and pendingTicketSource. When the macro screen started
 * for id 118 returns 200, onActivityResult turns pendingTicketSource into ticket and repeats the
 * stored save.
 */
package kr.co.rennovel.common.activity.sugang;

import app.AppConfig;
import app.AttrIds;
import app.BaseActivity;
import app.ColorIds;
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
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import callback.ActivityCallback;

import ui.dialog.MessageDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kr.co.rennovel.common.activity.main.LoginActivity;
import kr.co.rennovel.common.view.HeaderView;
import kr.co.rennovel.common.view.RequestLoadingView;

import quavifen.QuaviFenCallback;
import quavifen.QuaviFenClient;

import app.parser.BaseXmlParser;
import app.parser.LectureParser;
import app.parser.MessageXmlParser;

import app.univ.Record;
import app.univ.AppConfig.UnivRecord;
import app.univ.UnivList;

import app.util.UiUtils;

/**
 * Basket tab. It loads the basket through the QuaviFen gate, lets a row button submit a
 * registration, and shows credit totals in the header.
 */
public class SugangActivityTab1 extends BaseActivity implements ActivityCallback {
    /**
     * Set to this in onCreate; used as the Intent source in openReSugangWeb and read by
     * SugangSaveCallback and the gate dialogs.
     */
    Context context;

    /**
     * Selection from the last unblocked click, together with bunban and selectedSuffix, so
     * onActivityResult can repeat that save after the macro screen.
     */
    private UnivList.UnivItem selectedItem;
    private String bunban;
    private String selectedSuffix;
    private ListView listView;
    private RequestLoadingView loadingView;
    private HeaderView headerView;
    /**
     * Package-private so SugangSaveCallback can remove a saved row, refresh the list and recompute
     * totals.
     */
    SugangListAdapter adapter;
    private List itemList;
    /**
     * Read once when the activity is constructed; Y in any case makes each save send
     * item.getCode() as the section.
     */
    private String bunbanYN = AppConfig.configStore.getString("bunbanYN");
    private UnivList basketResponse;
    private String headerTitle;
    /**
     * Stays 0 until updateCredits builds a two-total title; any positive value switches initScreen
     * to the sized title.
     */
    private Float headerTextSize = 0.0F;
    /**
     * One client serves both the basket load and every save; its start callbacks decide whether
     * the request goes ahead.
     */
    private QuaviFenClient quaviFenHelper;
    /**
     * Last clicked row button; on a D-option save SugangSaveCallback reads its parent to restyle
     * that row's buttons.
     */
    View clickedView;

    /**
     * Both fields are evaluated at construction, so the session must already hold a user profile
     * and a university catalog when the activity is created; loadBasket uses this serverInfo.
     */
    Session session = Session.getInstance();
    UnivRecord serverInfo = session.getUnivCatalog().findUniv(session.getUserProfile().getUnivCode());

    /**
     * Set by SugangSaveCallback from the text after the first @ of an id 300 or 301 response;
     * appended to the suffix on resubmit or passed to the web screen.
     */
    String extraInput;
    /**
     * Appended to the next save URL when non-null; onActivityResult sets it and SugangSaveCallback
     * clears it when any save response arrives.
     */
    String ticket;
    /**
     * Content of an id 118 response, held until the macro screen reports 200.
     */
    String pendingTicketSource;

    /**
     * 장바구니 조회
     */
    private void loadBasket() {
        // Stage 1 while loading; the callback then shows 0 when rows arrived, 2 when the list is
        // empty and 3 when no record came back.
        loadingView.showStage(1);

        try {
            String url = UrlBuilder.buildUrl(serverInfo,
                    "/basket?"
                            + "attribute=sugangList");

            url += "&sugangGbn=S";

            LectureParser lectureParser = new LectureParser();

            lectureParser.fetchAsync(url, new BaseXmlParser.ResultCallback() {
                @Override
                public void onResult(Record result) {
                    // No record: a reconnect button calls loadBasket again, which starts a new
                    // fetch without the gate check.
                    if (result == null) {
                        loadingView.showStage(3);

                        MessageDialog dialog = MessageDialog.createNotify(SugangActivityTab1.this, AppConfig.messageStore.getString("alert_msg_07"));
                        dialog.setPositiveButton(AppConfig.messageStore.getString("text_reconnect"));
                        dialog.setNegativeButton(AppConfig.messageStore.getString("text_cancel"));
                        dialog.setResultListener(new MessageDialog.ResultListener() {
                            @Override
                            public void onResult(MessageDialog.ButtonType button) {
                                if (MessageDialog.ButtonType.POSITIVE == button) {
                                    loadBasket();
                                }
                            }
                        });
                        dialog.show();
                    } else if (result.getId() == 999) {
                        // Id 999: the server text is shown and a positive press opens
                        // LoginActivity, clearing the activities above it, and closes this screen.
                        MessageDialog dialog = MessageDialog.createNotify(SugangActivityTab1.this, result.getContent()).show();
                        dialog.setResultListener(new MessageDialog.ResultListener() {
                            @Override
                            public void onResult(MessageDialog.ButtonType button) {
                                if (MessageDialog.ButtonType.POSITIVE == button) {
                                    Intent intent = new Intent(SugangActivityTab1.this, LoginActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                            Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    startActivity(intent);
                                    finish();
                                }
                            }
                        });
                    } else {
                        // Any other id is treated as the basket; the cast requires the parser to
                        // return a UnivList here.
                        basketResponse = (UnivList) result;

                        // Rows are appended to whatever the adapter already holds, so each
                        // successful load adds to the list rather than replacing it.
                        if (basketResponse.getItemCount() > 0) {
                            for (int i = 0; i < basketResponse.getItemCount(); i++) {
                                adapter.add(basketResponse.getItem(i));
                            }

                            adapter.notifyDataSetChanged();
                            loadingView.showStage(0);
                        } else {
                            loadingView.showStage(2);
                        }

                        updateCredits();
                    }
                }
            });
        } catch (Exception e) {
            dismissLoadingDialog();
            e.printStackTrace();
        }
    }

    /**
     * 수강신청
     */
    final void saveSugang(UnivList.UnivItem item, String bunban, String suffix) {
        showLoadingDialog();

        UnivRecord serverInfo
                = Session.getInstance().getUnivCatalog().findUniv(
                Session.getInstance().getUserProfile().getUnivCode());

        // Read now and passed to the callback, where R removes the saved row and D disables its
        // buttons.
        String basketOption = AppConfig.configStore.getString("basketOption");

        try {
            String url = UrlBuilder.buildUrl(
                    serverInfo,
                    "/sugang?"
                            + "attribute=sugangSave");

            // Only lectCd goes through encodeUrlParam; bunban, suffix and ticket are appended as
            // given, so a suffix must carry its own leading &. Example: type X, bunban 01, suffix
            // &opt=1 and no ticket give ...&lectCd=X&bunban=01&opt=1.
            url += "&lectCd=" + encodeUrlParam(item.getType());

            if (bunban != null) {
                url += "&bunban=" + bunban;
            }

            if (suffix != null) {
                url += suffix;
            }

            // A ticket is present only after the macro screen returned 200; SugangSaveCallback
            // clears it as soon as this request's response arrives.
            if (ticket != null) {
                url += "&ticket=" + ticket;
            }

            MessageXmlParser messageXmlParser = new MessageXmlParser();

            // The callback keeps item, bunban and suffix so its retry and resubmit dialogs can
            // rebuild the same request.
            messageXmlParser.fetchAsync(url, new SugangSaveCallback(this, item, bunban, suffix, basketOption));
        } catch (Exception e) {
            dismissLoadingDialog();
            e.printStackTrace();
        }
    }

    /**
     * Starts SugangActivityReSugangWeb with the encoded lecture code, the section and the current
     * extraInput; if encoding throws, the failure is logged and the screen starts without those
     * extras.
     */
    protected void openReSugangWeb(UnivList.UnivItem item, String bunban) {
        Intent intent = new Intent(context, SugangActivityReSugangWeb.class);

        try {
            intent.putExtra("lectCd", encodeUrlParam(item.getType()));
            intent.putExtra("bunban", bunban);
            intent.putExtra("extra", extraInput);
        } catch (Exception e) {
            AppConfig.logger.debug("jdoe", this.getClass().toString() + " : " + e.getMessage());
        }

        startActivity(intent);
    }

    @Override
    public void onLeave() {
    }

    /**
     * Called by updateCredits after each total change to redraw the header title.
     */
    @Override
    protected void initScreen() {
        HeaderView headerView = (HeaderView) findViewById(AttrIds.headerView);

        if (headerTextSize > 0) {
            headerView.setTitleWithSize(headerTitle, true, false, 14f);
        } else {
            headerView.setTitle(headerTitle, true, false);
        }
    }

    /**
     * Rows come from itemList; each row gets one or two save buttons whose tags carry the item and
     * a button index for clickListener.
     */
    public class SugangListAdapter extends ArrayAdapter {
        private int resourceId;
        private Context context;

        public SugangListAdapter(Context context, int resourceId, List items) {
            super(context, resourceId, items);
            this.context = context;
            this.resourceId = resourceId;
        }

        /**
         * One listener for every row button; the item and index it acts on come from the button's
         * tags, set in getView.
         */
        protected View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickedView = view;

                UnivList.UnivItem item = (UnivList.UnivItem) view.getTag(ColorIds.tagItem);
                String buttonIndex = (String) view.getTag(ColorIds.tagButtonIndex);
                // Button 1 uses zip code, open status and rank as its state, blocked message and
                // URL suffix; button 2 uses summary, open message and rating.
                String firstState = item.getZipCode();
                String secondState = item.getSummary();
                String firstMsg = item.getOpenStatus();
                String secondMsg = item.getOpenMessage();
                String firstSuffix = item.getRank();
                String secondSuffix = item.getRating();

                // Index 1 or 2 is blocked when its state is D; indexes 3 and 4, given to buttons
                // after a D-option save, are always blocked; any other index, null included, goes
                // on. Example: index 2 with summary E proceeds with the rating as suffix.
                boolean shouldBlockOnDisabled = "1".equals(buttonIndex)
                        ? "D".equals(firstState)
                        : "2".equals(buttonIndex)
                        ? "D".equals(secondState)
                        : ("3".equals(buttonIndex)
                        || "4".equals(buttonIndex));

                String msg = null;
                String suffix = null;

                if ("1".equals(buttonIndex)) {
                    msg = firstMsg;
                    suffix = firstSuffix;
                } else if ("2".equals(buttonIndex)) {
                    msg = secondMsg;
                    suffix = secondSuffix;
                }

                if (shouldBlockOnDisabled) {
                    if (msg != null) {
                        MessageDialog.createNotify(SugangActivityTab1.this, msg).show();
                    }

                    return;
                } else {
                    // Stored so onActivityResult can repeat this exact save after the macro
                    // screen.
                    selectedItem = item;
                    bunban = (bunbanYN.equalsIgnoreCase("Y") ? item.getCode() : null);
                    selectedSuffix = suffix;

                    // An address that is not null, empty or the text null is shown as a confirm
                    // first; only a positive press saves.
                    boolean isAdvanceLecture = (item.getAddress() != null && !item.getAddress().equals("") && !item.getAddress().equals("null"));

                    if (isAdvanceLecture) {
                        MessageDialog dialog = MessageDialog.createNotify(SugangActivityTab1.this, item.getAddress());
                        dialog.setPositiveButton(AppConfig.messageStore.getString("text_ok"));
                        dialog.setNegativeButton(AppConfig.messageStore.getString("text_cancel"));
                        final String chosenSuffix = suffix;
                        dialog.setResultListener(new MessageDialog.ResultListener() {

                            @Override
                            public void onResult(MessageDialog.ButtonType button) {
                                if (MessageDialog.ButtonType.POSITIVE == button) {
                                    // The section is recomputed from this item instead of read
                                    // from the bunban field, which another click may have changed
                                    // before the press.
                                    saveWithQuaviFen(item, (bunbanYN.equalsIgnoreCase("Y") ? item.getCode() : null), chosenSuffix);
                                }
                            }
                        });
                        dialog.show();
                    } else {
                        saveWithQuaviFen(item, (bunbanYN.equalsIgnoreCase("Y") ? item.getCode() : null), suffix);
                    }
                }
            }
        };

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            UnivList.UnivItem item = (UnivList.UnivItem) getItem(position);

            String colorString = null;

            // Color comes from the item with # added when missing, so ff0000 becomes #ff0000; no
            // color gives white. Color.parseColor throws on text it cannot parse.
            if (item.getColor() != null) {
                colorString = item.getColor();
                if (!colorString.startsWith("#")) {
                    colorString = "#" + colorString;
                }
            } else {
                colorString = "#ffffff";
            }

            String firstState = item.getZipCode();
            String secondState = item.getSummary();
            ItemViewHolder viewHolder;

            // A second state of "" gives one button; any other value, null included, gives two. A
            // recycled view made with the other layout is inflated again.
            if (convertView == null || "".equals(secondState) != (((ItemViewHolder) convertView.getTag()).secondButton == null)) {
                viewHolder = new ItemViewHolder();
                LayoutInflater vi = ((Activity) context).getLayoutInflater();
                View tempLayout = null;

                if (!"".equals(secondState)) {
                    tempLayout = vi.inflate(ResourceIds.sugangRowTwoButtons, null, true);
                    viewHolder.firstButton = (Button) tempLayout.findViewById(AttrIds.btnSave1);
                    viewHolder.secondButton = (Button) tempLayout.findViewById(AttrIds.btnSave2);
                } else {
                    tempLayout = vi.inflate(ResourceIds.sugangRow, null);
                    viewHolder.firstButton = (Button) tempLayout.findViewById(AttrIds.btnSave1);
                }

                viewHolder.titleView = (TextView) tempLayout.findViewById(AttrIds.rowText);
                convertView = tempLayout;
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ItemViewHolder) convertView.getTag();
            }

            convertView.setBackgroundColor(Color.parseColor(colorString));

            // R hides the first button; E and D show it with enabled or disabled styling and wire
            // it to clickListener; any other value leaves it as the layout or a recycled row left
            // it.
            if ("R".equals(firstState)) {
                viewHolder.firstButton.setVisibility(View.GONE);
            } else if ("E".equals(firstState) || "D".equals(firstState)) {
                if ("E".equals(firstState)) {
                    UiUtils.styleButton(viewHolder.firstButton, AppConfig.configStore.getString("btn_sg_bk_save_1_enable"));
                } else if ("D".equals(firstState)) {
                    UiUtils.styleButton(viewHolder.firstButton, AppConfig.configStore.getString("btn_sg_bk_save_1_disable"));
                }

                viewHolder.firstButton.setVisibility(View.VISIBLE);
                viewHolder.firstButton.setTag(ColorIds.tagButtonIndex, "1");
                viewHolder.firstButton.setTag(ColorIds.tagItem, item);
                viewHolder.firstButton.setOnClickListener(clickListener);
            }

            // secondButton exists in this branch because R, E and D are non-empty, which selected
            // the two-button layout above.
            if ("R".equals(secondState)) {
                viewHolder.secondButton.setVisibility(View.GONE);

                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) viewHolder.firstButton.getLayoutParams();
                // Centers the first button when the second is hidden.
                lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                viewHolder.firstButton.setLayoutParams(lp);
            } else if ("E".equals(secondState) || "D".equals(secondState)) {
                if ("E".equals(secondState)) {
                    UiUtils.styleButton(viewHolder.secondButton, AppConfig.configStore.getString("btn_sg_bk_save_2_enable"));
                } else if ("D".equals(secondState)) {
                    UiUtils.styleButton(viewHolder.secondButton, AppConfig.configStore.getString("btn_sg_bk_save_2_disable"));
                }

                viewHolder.secondButton.setVisibility(View.VISIBLE);
                viewHolder.secondButton.setTag(ColorIds.tagButtonIndex, "2");
                viewHolder.secondButton.setTag(ColorIds.tagItem, item);
                viewHolder.secondButton.setOnClickListener(clickListener);
            }

            Spanned spannedString = UiUtils.buildItemSpanned(item);
            viewHolder.titleView.setText(spannedString);

            return convertView;
        }
    }

    /**
     * Receives the SugangMacro screen started by SugangSaveCallback; only result code 1 is acted
     * on, and it must come with an Intent.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 1) {
            String macroResult = data.getStringExtra("result");
            int resultInt = UiUtils.parseIntSafe(macroResult);

            // On 200 the held response content becomes the ticket and the stored selection goes
            // through the gate again; any other value drops the ticket.
            if (resultInt == 200) {
                ticket = pendingTicketSource;
                saveWithQuaviFen(selectedItem, bunban, selectedSuffix);
            } else {
                ticket = null;
            }
        }
    }

    static class ItemViewHolder {
        Button firstButton;
        Button secondButton;
        TextView titleView;
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while a QuaviFen request is in progress.
        if (!quaviFenHelper.isIdle()) {
            return;
        }

        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(ResourceIds.sugangTab1);

        super.onCreate(savedInstanceState);

        context = this;

        headerView = (HeaderView) findViewById(AttrIds.headerView);

        // 수강신청 헤더 과목 시간표 표시 여부 체크
        String sTimeTableYN = AppConfig.configStore.getString("TIMETABLE_SUGANG");
        // Only the first character of TIMETABLE_SUGANG counts, so the setting must be at least one
        // character long; B or S shows the header timetable and passes that letter on.
        String sTimeTableGbn = sTimeTableYN.substring(0, 1);

        if ("B".equals(sTimeTableGbn) || "S".equals(sTimeTableGbn)) {
            headerView.getHeaderTimetable().setVisibility(View.VISIBLE);
            headerView.setSugangGbn(sTimeTableGbn);
        }

        // Must exist before initQuaviFen and onBackPressed use it.
        quaviFenHelper = new QuaviFenClient(this);
        itemList = new ArrayList();
        listView = (ListView) findViewById(AttrIds.listView);
        loadingView = (RequestLoadingView) findViewById(AttrIds.loadingView);
        adapter = new SugangListAdapter(this, ResourceIds.sugangRow, itemList);

        listView.setAdapter(adapter);

        initQuaviFen();
    }

    /**
     * 넷퍼넬 초기화
     */
    public void initQuaviFen() {
        // With the gate enabled, each comma-separated id setting and LIST_BK's code are passed to
        // getSplitPart.
        if (QuaviFenClient.enabled) {
            int listSeq = AppConfig.ListMode.LIST_BK.getCode();

            // These QuaviFenClient fields are static, so saveWithQuaviFen overwrites them with the
            // SAVE settings and they stay that way.
            QuaviFenClient.sessionId = UiUtils.getSplitPart(AppConfig.configStore.getString("nfSidSugang"), listSeq, ",");
            QuaviFenClient.actionId = UiUtils.getSplitPart(AppConfig.configStore.getString("nfAidSugang"), listSeq, ",");
            QuaviFenClient.flag = UiUtils.getSplitPart(AppConfig.configStore.getString("nfBidSugang"), listSeq, ",");
            QuaviFenClient.extraParam = Session.getInstance().getUserProfile().getExtraParam();

            String nfPage = AppConfig.configStore.getString("nfPageSugang");

            // nfPageSugang holds one flag per list mode; N at this mode's index deactivates the
            // gate, and a missing or too-short value keeps it active. If the code were 1, YN would
            // deactivate it.
            if (nfPage != null && nfPage.length() > listSeq && nfPage.charAt(listSeq) == 'N') {
                quaviFenHelper.setActive(false);
            } else {
                quaviFenHelper.setActive(true);
            }
        }

        // Runs even when QuaviFenClient.enabled is false. Failure and success both load the
        // basket. A block status only shows a dialog and loads nothing.
        quaviFenHelper.start(new QuaviFenCallback() {

            @Override
            public void onFailure(String nfMsg) {
                loadBasket();
            }

            @Override
            public void onSuccess(HashMap nfResult, boolean nfSkipped) {
                loadBasket();
            }

            @Override
            public void onStatus(String nfStatus) {
                MessageDialog.create(SugangActivityTab1.this.context,
                        AppConfig.messageStore.getString("alert_title_quavifen_block"),
                        AppConfig.messageStore.getString("alert_msg_quavifen_block")).show();
            }
        });
    }

    /**
     * 넷퍼넬 수강신청
     */
    public void saveWithQuaviFen(final UnivList.UnivItem selectedItem, final String chooseBunban, final String selectedSuffix) {
        // Same setup as initQuaviFen but keyed by the SAVE list mode.
        if (QuaviFenClient.enabled) {
            int listSeq = AppConfig.ListMode.SAVE.getCode();
            QuaviFenClient.sessionId = UiUtils.getSplitPart(AppConfig.configStore.getString("nfSidSugang"), listSeq, ",");
            QuaviFenClient.actionId = UiUtils.getSplitPart(AppConfig.configStore.getString("nfAidSugang"), listSeq, ",");
            QuaviFenClient.flag = UiUtils.getSplitPart(AppConfig.configStore.getString("nfBidSugang"), listSeq, ",");
            QuaviFenClient.extraParam = Session.getInstance().getUserProfile().getExtraParam();

            String nfPage = AppConfig.configStore.getString("nfPageSugang");

            if (nfPage != null && nfPage.length() > listSeq && nfPage.charAt(listSeq) == 'N') {
                quaviFenHelper.setActive(false);
            } else {
                quaviFenHelper.setActive(true);
            }
        }
        // Failure and success both submit through saveSugang; a block status shows the notice and
        // nothing is sent.
        quaviFenHelper.start(new QuaviFenCallback() {
            @Override
            public void onFailure(String nfMsg) {
                saveSugang(selectedItem, chooseBunban, selectedSuffix);
            }

            @Override
            public void onSuccess(HashMap nfResult, boolean nfSkipped) {
                saveSugang(selectedItem, chooseBunban, selectedSuffix);
            }

            @Override
            public void onStatus(String nfStatus) {
                MessageDialog.create(SugangActivityTab1.this.context,
                        AppConfig.messageStore.getString("alert_title_quavifen_block"),
                        AppConfig.messageStore.getString("alert_msg_quavifen_block")).show();
            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        itemList.clear();
    }

    /**
     * 전체학점 및 강의수 갱신
     */
    protected void updateCredits() {
        headerTitle = AppConfig.messageStore.getString("title_sugang");
        String creditUnit = AppConfig.messageStore.getString("title_sugang_credit_unit");
        int totalCount = adapter.getCount();
        int lectureCount = 0;

        boolean showTotals = false;
        boolean hasDecimalCredit = false;
        boolean hasSecondTotal = false;
        float totalCredit = 0.0F;
        float secondTotal = 0.0F;
        int secondTotalCount = 0;

        for (int i = 0; i < totalCount; i++) {
            // Row fields: phone is the credit, email the lecture count, note and fax the second
            // total and its count.
            String creditStr = ((UnivList.UnivItem) adapter.getItem(i)).getPhone();
            String unitCountStr = ((UnivList.UnivItem) adapter.getItem(i)).getEmail();
            String secondTotalStr = ((UnivList.UnivItem) adapter.getItem(i)).getNote();
            String secondTotalCountStr = ((UnivList.UnivItem) adapter.getItem(i)).getFax();

            // showTotals is set false and the loop stops, so even earlier complete rows do not
            // count. An empty adapter also keeps the plain title.
            if ((creditStr == null) || (unitCountStr == null)) {
                // an incomplete row leaves the header title unchanged
                showTotals = false;
                break;
            }

            try {
                lectureCount += UiUtils.parseIntSafe(unitCountStr);
            } catch (Exception e) {
            }

            // One credit with a dot, in either total, switches the first total to decimal output.
            if (creditStr.contains(".")) hasDecimalCredit = true;

            // Float.parseFloat is outside any try, so every credit text must be numeric.
            totalCredit += Float.parseFloat(creditStr);


            if ((secondTotalStr != null) && (secondTotalCountStr != null)) {
                try {
                    secondTotalCount += UiUtils.parseIntSafe(secondTotalCountStr);
                } catch (Exception e) {
                }

                if (secondTotalStr.contains(".")) hasDecimalCredit = true;

                secondTotal += Float.parseFloat(secondTotalStr);

                hasSecondTotal = true;
            } else {
                // hasSecondTotal reflects only the last row processed.
                hasSecondTotal = false;
            }

            showTotals = true;
        }

        // Example: credits 3 and 3 sum to 6.0 and print as 6; credits 3 and 2.5 set the decimal
        // flag and print 5.5.
        String creditTotalTxt = "" + (int) totalCredit;

        if (hasDecimalCredit) {
            creditTotalTxt = "" + totalCredit;
        }

        // The second total always prints truncated, even when the decimal flag is set.
        String secondTotalTxt = "" + (int) secondTotal;

        if (showTotals) {
            // Example: two rows with credits 3 and 2.5 fill [CREDIT] with 5.5 and [UNIT_CNT] with
            // the summed counts.
            if (!hasSecondTotal) {
                creditUnit = AppConfig.messageStore.getString("title_basket_credit_unit");
                creditUnit = creditUnit.replace("[CREDIT]", creditTotalTxt);
                creditUnit = creditUnit.replace("[UNIT_CNT]", lectureCount + "");

                headerTitle = creditUnit;
            } else {
                creditUnit = AppConfig.messageStore.getString("title_basket_credit_unit2");
                creditUnit = creditUnit.replace("[CREDIT]", creditTotalTxt);
                creditUnit = creditUnit.replace("[UNIT_CNT]", lectureCount + "");
                creditUnit = creditUnit.replace("[CREDIT2]", secondTotalTxt);
                creditUnit = creditUnit.replace("[UNIT_CNT2]", secondTotalCount + "");

                headerTitle = creditUnit;
                headerTextSize = 12F;
            }
        }

        initScreen();
    }
}
