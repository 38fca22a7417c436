/*
 * Collects resource identifiers as public, non-final static ints in an abstract holder class with
 * no methods. Literal hexadecimal values come first, then copies of R.id entries, then copies of
 * R.layout entries, each read by name as ResourceIds.name.
 */
package app;

import kr.co.rennovel.knuv.R;

public abstract class ResourceIds {

	/**
	 * Literal values stay as written even if R is rebuilt; they rise from 0x7f050001 to 0x7f05002b
	 * with gaps, so no two share a value and none can be derived from its position.
	 */
	public static int idLowerA = 0x7f050001;

	public static int idLowerB = 0x7f050002;

	public static int idLowerC = 0x7f050003;

	public static int idLowerD = 0x7f050004;

	public static int idLowerE = 0x7f050005;

	public static int idLowerF = 0x7f050006;

	/**
	 * Example of a gap: idLowerF is 0x7f050006 and idLowerG is 0x7f050008.
	 */
	public static int idLowerG = 0x7f050008;

	public static int idLowerH = 0x7f050009;

	public static int idLowerI = 0x7f05000a;

	public static int idLowerJ = 0x7f05000b;

	public static int idLowerK = 0x7f05000c;

	public static int idLowerL = 0x7f05000d;

	public static int idLowerM = 0x7f05000f;

	public static int idLowerN = 0x7f050010;

	public static int idLowerO = 0x7f050012;

	public static int idLowerP = 0x7f050014;

	public static int idLowerQ = 0x7f050015;

	public static int idLowerR = 0x7f050016;

	public static int idLowerS = 0x7f050017;

	public static int idLowerT = 0x7f050018;

	public static int idLowerU = 0x7f050019;

	public static int idLowerV = 0x7f05001a;

	public static int idLowerW = 0x7f05001c;

	public static int idLowerX = 0x7f05001d;

	public static int idLowerY = 0x7f05001e;

	public static int idLowerZ = 0x7f05001f;

	/**
	 * Upper-case names continue the run, with idA at 0x7f050020 right after idLowerZ at
	 * 0x7f05001f.
	 */
	public static int idA = 0x7f050020;

	public static int idB = 0x7f050021;

	public static int idC = 0x7f050022;

	public static int idD = 0x7f050023;

	public static int idE = 0x7f050024;

	public static int idF = 0x7f050025;

	public static int idG = 0x7f050026;

	public static int idH = 0x7f050027;

	public static int idI = 0x7f050028;

	public static int idJ = 0x7f05002a;

	public static int idK = 0x7f05002b;

	/**
	 * R.id copies start here; ids with the same or a similar name also live in AttrIds, such as
	 * AttrIds.listView beside listView2 below.
	 */
	public static int header_subtitle = R.id.header_subtitle;

	public static int header_title = R.id.header_title;

	public static int code_value = R.id.code_value;

	public static int bunban_value = R.id.bunban_value;

	public static int quick_button = R.id.quick_button;

	/**
	 * web_view and webview copy two separately named R.id entries, and AttrIds.webView is a third.
	 */
	public static int web_view = R.id.web_view;

	public static int webview = R.id.webview;

	public static int listView2 = R.id.listView2;

	public static int searchView2 = R.id.searchView2;

	public static int loadingView2 = R.id.loadingView2;

	/**
	 * From here the fields copy R.layout entries, which name layout resources rather than view
	 * ids, even where a name matches an AttrIds field.
	 */
	public static int abt_basket_tab_3_modify = R.layout.abt_basket_tab_3_modify;

	public static int abt_basket_tab_a = R.layout.abt_basket_tab_a;

	public static int abt_basket_tab_b = R.layout.abt_basket_tab_b;

	public static int abt_lower_tab_1_wrapper = R.layout.abt_lower_tab_1_wrapper;

	public static int abt_main_tab_a = R.layout.abt_main_tab_a;

	public static int activityNotice = R.layout.activity_notice;

	public static int activityReSugangWeb = R.layout.activity_re_sugang_web;

	public static int activitySugang = R.layout.activity_sugang;

	public static int basketList = R.layout.basket_list;

	public static int basketRow = R.layout.basket_row;

	public static int basketTab2 = R.layout.basket_tab2;

	public static int basketTab2Web = R.layout.basket_tab2_web;

	public static int coreActivity = R.layout.core_activity;

	public static int coreActivityTab1 = R.layout.core_activity_tab1;

	public static int coreActivityTab1Detail = R.layout.core_activity_tab1_detail;

	public static int coreBasket = R.layout.core_basket;

	public static int coreDetailItem = R.layout.core_detail_item;

	public static int coreDetailWeb = R.layout.core_detail_web;

	public static int coreIndexedList = R.layout.core_indexed_list;

	/**
	 * Layout id, unlike the view id AttrIds.headerView of the same name.
	 */
	public static int headerView = R.layout.header_view;

	public static int layoutMain = R.layout.layout_main;

	public static int layoutSetting = R.layout.layout_setting;

	public static int layoutSugangFindWeb = R.layout.layout_sugang_find_web;

	public static int listItemLayout = R.layout.list_item_layout;

	public static int listLayout = R.layout.list_layout;

	public static int loginLayout = R.layout.login_layout;

	public static int planActivity = R.layout.plan_activity;

	public static int requestLoadingView = R.layout.request_loading_view;

	/**
	 * Layout id R.layout.search_view, while AttrIds.searchView and searchView2 above are view ids.
	 */
	public static int searchView = R.layout.search_view;

	public static int sugangDetail = R.layout.sugang_detail;

	public static int sugangDetailWeb = R.layout.sugang_detail_web;

	public static int sugangItem = R.layout.sugang_item;

	public static int sugangItemDouble = R.layout.sugang_item_double;

	public static int sugangList = R.layout.sugang_list;

	public static int sugangMacroDialog = R.layout.sugang_macro_dialog;

	public static int sugangRow = R.layout.sugang_row;

	/**
	 * sugangRow and sugangRowTwoButtons copy two separately named layouts.
	 */
	public static int sugangRowTwoButtons = R.layout.sugang_row_two_buttons;

	public static int sugangTab1 = R.layout.sugang_tab1;

	public static int sugangTab4Web = R.layout.sugang_tab4_web;

	public static int tabIndicatorLayout = R.layout.tab_indicator_layout;

	public static int timetableActivity = R.layout.timetable_activity;

	public static int webActivity = R.layout.web_activity;

	public static int webLayout = R.layout.web_layout;

}
