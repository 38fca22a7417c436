/*
 * Holds integer resource identifiers as public static fields of an abstract class with no methods,
 * so other code reads them as AttrIds.name without making an instance. The first block assigns
 * literal hexadecimal values and the second copies entries of the generated R.id class by name.
 * None of the fields is final, so an assignment from anywhere changes the value every later reader
 * sees for the rest of the process.
 */
package app;

import kr.co.rennovel.knuv.R;

public abstract class AttrIds {

	/**
	 * Literal values are fixed in this source: if the resource table is rebuilt with other
	 * numbers, these fields keep the old ones, unlike the R.id copies further down that are
	 * recompiled with R.
	 */
	public static int attrLowerA = 0x7f040000;

	public static int attrLowerB = 0x7f040001;

	public static int attrLowerC = 0x7f040002;

	public static int attrLowerD = 0x7f040003;

	/**
	 * The literal sequence skips numbers, here from 0x7f040003 on attrLowerD to 0x7f040006 on
	 * attrLowerE, so a field's value cannot be worked out from its place in the list.
	 */
	public static int attrLowerE = 0x7f040006;

	public static int attrLowerF = 0x7f040007;

	public static int attrLowerG = 0x7f040008;

	public static int attrLowerH = 0x7f040009;

	public static int attrLowerI = 0x7f04000a;

	public static int attrLowerJ = 0x7f04000b;

	public static int attrLowerK = 0x7f04000d;

	public static int attrLowerL = 0x7f04000e;

	public static int attrLowerM = 0x7f04000f;

	public static int attrLowerN = 0x7f040010;

	public static int attrLowerO = 0x7f040011;

	public static int attrLowerP = 0x7f040012;

	public static int attrLowerQ = 0x7f040013;

	public static int attrLowerR = 0x7f040014;

	public static int attrLowerS = 0x7f040015;

	public static int attrLowerT = 0x7f040016;

	public static int attrLowerU = 0x7f040017;

	public static int attrLowerV = 0x7f040018;

	public static int attrLowerW = 0x7f040019;

	public static int attrLowerX = 0x7f04001a;

	public static int attrLowerY = 0x7f04001b;

	public static int attrLowerZ = 0x7f04001c;

	/**
	 * The switch from lower-case to upper-case names does not restart numbering: attrA at
	 * 0x7f04001d directly follows attrLowerZ at 0x7f04001c.
	 */
	public static int attrA = 0x7f04001d;

	public static int attrB = 0x7f04001e;

	public static int attrC = 0x7f04001f;

	public static int attrD = 0x7f040020;

	public static int attrE = 0x7f040021;

	public static int attrF = 0x7f040022;

	/**
	 * Another gap: attrF is 0x7f040022 and attrG jumps to 0x7f040026.
	 */
	public static int attrG = 0x7f040026;

	public static int attrH = 0x7f040027;

	public static int attrI = 0x7f040028;

	public static int attrJ = 0x7f040029;

	public static int attrK = 0x7f04002a;

	public static int attrL = 0x7f04002b;

	public static int attrM = 0x7f04002c;

	public static int attrN = 0x7f04002d;

	public static int attrO = 0x7f04002e;

	public static int attrP = 0x7f04002f;

	/**
	 * attrQ and attrR sit at 0x7f040031 and 0x7f040034, skipping 0x7f040030, 0x7f040032 and
	 * 0x7f040033.
	 */
	public static int attrQ = 0x7f040031;

	public static int attrR = 0x7f040034;

	public static int attrS = 0x7f040035;

	public static int attrT = 0x7f040036;

	public static int attrU = 0x7f040037;

	public static int attrV = 0x7f040038;

	public static int attrW = 0x7f040039;

	public static int attrX = 0x7f04003a;

	public static int attrY = 0x7f04003b;

	public static int attrZ = 0x7f04003d;

	/**
	 * Names ending in 2 continue the same run instead of repeating it, so attrLowerA2 is
	 * 0x7f04003e and not attrLowerA's 0x7f040000; the letter alone does not identify a value.
	 */
	public static int attrLowerA2 = 0x7f04003e;

	public static int attrLowerB2 = 0x7f040040;

	public static int attrLowerC2 = 0x7f040041;

	public static int attrLowerD2 = 0x7f040042;

	public static int attrLowerE2 = 0x7f040043;

	public static int attrLowerF2 = 0x7f040044;

	public static int attrLowerG2 = 0x7f040045;

	public static int attrLowerH2 = 0x7f040046;

	public static int attrLowerI2 = 0x7f040047;

	public static int attrLowerJ2 = 0x7f040048;

	public static int attrLowerK2 = 0x7f040049;

	public static int attrLowerL2 = 0x7f04004a;

	/**
	 * Gap from 0x7f04004a on attrLowerL2 to 0x7f04004e here.
	 */
	public static int attrLowerM2 = 0x7f04004e;

	public static int attrLowerN2 = 0x7f04004f;

	public static int attrLowerO2 = 0x7f040050;

	public static int attrLowerP2 = 0x7f040051;

	public static int attrLowerQ2 = 0x7f040052;

	public static int attrLowerR2 = 0x7f040054;

	public static int attrLowerS2 = 0x7f040055;

	public static int attrLowerT2 = 0x7f040056;

	public static int attrLowerU2 = 0x7f040057;

	public static int attrLowerV2 = 0x7f040058;

	public static int attrLowerW2 = 0x7f040059;

	public static int attrLowerX2 = 0x7f04005a;

	public static int attrLowerY2 = 0x7f04005b;

	public static int attrLowerZ2 = 0x7f04005c;

	public static int attrA2 = 0x7f04005d;

	public static int attrB2 = 0x7f04005e;

	public static int attrC2 = 0x7f04005f;

	public static int attrD2 = 0x7f040060;

	public static int attrE2 = 0x7f040061;

	public static int attrF2 = 0x7f040062;

	public static int attrG2 = 0x7f040063;

	public static int attrH2 = 0x7f040064;

	public static int attrI2 = 0x7f040067;

	public static int attrJ2 = 0x7f040068;

	/**
	 * The literal block ends at 0x7f040069, and from attrLowerA at 0x7f040000 each value is larger
	 * than the one before, so no two literal fields share a number.
	 */
	public static int attrK2 = 0x7f040069;

	/**
	 * From here each field copies the R.id entry of the same or a similar name, so its value
	 * follows R whenever this class is compiled against a rebuilt R.
	 */
	public static int attrHeader = R.id.attrHeader;

	public static int attrInfo = R.id.attrInfo;

	public static int attrMenuList = R.id.attrMenuList;

	public static int attrNotice = R.id.attrNotice;

	public static int bottomArea = R.id.bottomArea;

	/**
	 * btnSave1, btnSave2, saveButton1 and saveButton2 read four separately named R.id entries;
	 * pick the one whose exact name matches the view being looked up.
	 */
	public static int btnSave1 = R.id.btnSave1;

	public static int btnSave2 = R.id.btnSave2;

	public static int bunbanCodeInput = R.id.bunbanCodeInput;

	public static int contentArea = R.id.contentArea;

	public static int copyrightText = R.id.copyrightText;

	public static int englishButton = R.id.englishButton;

	public static int firstButton = R.id.firstButton;

	public static int formLayout = R.id.formLayout;

	public static int guideText1 = R.id.guideText1;

	public static int guideText2 = R.id.guideText2;

	public static int header = R.id.header;

	public static int headerBack = R.id.headerBack;

	public static int headerIcon = R.id.headerIcon;

	public static int headerLayout = R.id.headerLayout;

	public static int headerSetting = R.id.headerSetting;

	public static int headerTimetable = R.id.headerTimetable;

	public static int headerTitle = R.id.headerTitle;

	/**
	 * Same field name as ResourceIds.headerView, but this one holds R.id.headerView while that one
	 * holds R.layout.header_view, so the class prefix decides which kind of id you get.
	 */
	public static int headerView = R.id.headerView;

	public static int idInput = R.id.idInput;

	public static int idLabel = R.id.idLabel;

	/**
	 * Holds R.id.id_hedaer, an entry separate from header, headerLayout and headerView; use the
	 * name as it stands.
	 */
	public static int id_hedaer = R.id.id_hedaer;

	public static int imgLanguage = R.id.imgLanguage;

	public static int imgLock = R.id.imgLock;

	public static int imgReset = R.id.imgReset;

	public static int imgTime = R.id.imgTime;

	public static int imgVersion = R.id.imgVersion;

	public static int index = R.id.index;

	public static int indexView = R.id.indexView;

	public static int itemArrow = R.id.itemArrow;

	public static int itemIcon = R.id.itemIcon;

	public static int itemText = R.id.itemText;

	public static int koreanButton = R.id.koreanButton;

	public static int languageLayout = R.id.languageLayout;

	public static int languageTitle = R.id.languageTitle;

	public static int lblLanguage = R.id.lblLanguage;

	public static int lblLogout = R.id.lblLogout;

	public static int lblReset = R.id.lblReset;

	public static int lblSessionMgr = R.id.lblSessionMgr;

	public static int lblSystemMgr = R.id.lblSystemMgr;

	public static int lblTime = R.id.lblTime;

	public static int lblTimeTitle = R.id.lblTimeTitle;

	public static int lblVersion = R.id.lblVersion;

	public static int lectureCodeInput = R.id.lectureCodeInput;

	public static int lectureList = R.id.lectureList;

	public static int lectureText = R.id.lectureText;

	public static int lineLanguage = R.id.lineLanguage;

	/**
	 * list and listView copy two separately named R.id entries, and ResourceIds.listView2 is a
	 * third.
	 */
	public static int list = R.id.list;

	public static int listView = R.id.listView;

	/**
	 * loading, loadingView and loading_container are three separate R.id entries, with
	 * ResourceIds.loadingView2 as a fourth.
	 */
	public static int loading = R.id.loading;

	public static int loadingImage = R.id.loadingImage;

	public static int loadingStage1 = R.id.loadingStage1;

	public static int loadingStage2 = R.id.loadingStage2;

	public static int loadingStage3 = R.id.loadingStage3;

	public static int loadingText1 = R.id.loadingText1;

	public static int loadingText2 = R.id.loadingText2;

	public static int loadingText3 = R.id.loadingText3;

	public static int loadingView = R.id.loadingView;

	public static int loading_container = R.id.loading_container;

	public static int loginButton = R.id.loginButton;

	public static int macroInput = R.id.macroInput;

	public static int macroText = R.id.macroText;

	public static int nameText = R.id.nameText;

	public static int noticeText = R.id.noticeText;

	public static int noticeWebView = R.id.noticeWebView;

	public static int planButton = R.id.planButton;

	public static int planWebView = R.id.planWebView;

	public static int pwdInput = R.id.pwdInput;

	public static int quickButton = R.id.quickButton;

	public static int reSugangWebView = R.id.reSugangWebView;

	public static int rowLanguage = R.id.rowLanguage;

	public static int rowLogout = R.id.rowLogout;

	public static int rowReset = R.id.rowReset;

	public static int rowText = R.id.rowText;

	public static int rowVersion = R.id.rowVersion;

	public static int saveButton1 = R.id.saveButton1;

	public static int saveButton2 = R.id.saveButton2;

	public static int saveIdCheck = R.id.saveIdCheck;

	public static int saveNoticeText = R.id.saveNoticeText;

	public static int savePwdCheck = R.id.savePwdCheck;

	public static int searchButton1 = R.id.searchButton1;

	public static int searchButton2 = R.id.searchButton2;

	public static int searchButton3 = R.id.searchButton3;

	public static int searchButton4 = R.id.searchButton4;

	public static int searchInput = R.id.searchInput;

	public static int searchTable = R.id.searchTable;

	/**
	 * searchView here holds R.id.searchView, whereas ResourceIds.searchView holds
	 * R.layout.search_view and ResourceIds.searchView2 holds R.id.searchView2.
	 */
	public static int searchView = R.id.searchView;

	public static int secondButton = R.id.secondButton;

	public static int seekTime = R.id.seekTime;

	public static int selectedText = R.id.selectedText;

	/**
	 * tabHost and tabhost below differ only in letter case; Java treats them as two fields,
	 * copying R.id.tabHost and R.id.tabhost respectively.
	 */
	public static int tabHost = R.id.tabHost;

	public static int tabTitleText = R.id.tabTitleText;

	public static int tabhost = R.id.tabhost;

	public static int timetableGrid = R.id.timetableGrid;

	public static int titleArea = R.id.titleArea;

	public static int titleImage = R.id.titleImage;

	public static int titleLabel = R.id.titleLabel;

	public static int topSpacer = R.id.topSpacer;

	public static int univInput = R.id.univInput;

	public static int univLabel = R.id.univLabel;

	public static int univSearchButton = R.id.univSearchButton;

	/**
	 * webView copies R.id.webView; ResourceIds.web_view and ResourceIds.webview copy two other
	 * R.id entries.
	 */
	public static int webView = R.id.webView;

	/**
	 * basketWebView comes after webView rather than in alphabetical order; fields are read by
	 * name, so their position carries no meaning.
	 */
	public static int basketWebView = R.id.basketWebView;

}
