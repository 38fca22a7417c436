package kr.co.rennovel.common.activity.sugang;

import app.AppConfig;

import kr.co.rennovel.common.activity.core.CoreActivityTab3;

/**
 * The Registration menu's inquiry tab, the native form of SugangActivityTab4Web. It is
 * CoreActivityTab3 (the registered lectures with the credit totals in the header) with the sugang
 * keys: title_sugang, TIMETABLE_SUGANG char 3 and nf*Sugang (ListMode.LIST_SU has the same code as
 * the ListSource.LIST_SU that CoreActivityTab3 uses).
 */
public class SugangActivityTab4 extends CoreActivityTab3 {

	{
		// The text is looked up once, when the activity object is created, in the language that
		// messageStore holds at that moment.
		title = AppConfig.messageStore.getText("title_sugang");
		nfKey = "Sugang";
		timetableKey = "TIMETABLE_SUGANG";
		timetableIndex = 3;
	}
}
