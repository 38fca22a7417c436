package kr.co.rennovel.common.activity.basket;

import kr.co.rennovel.common.activity.sugang.SugangActivityTab3DetailWeb;

/**
 * The Basket menu's lecture detail page (/basket?attribute=jsp_lectureDetail). Everything else is
 * SugangActivityTab3DetailWeb, with title_basket and TIMETABLE_BASKET char 0.
 */
public class BasketActivityTab1DetailWeb extends SugangActivityTab3DetailWeb {

	{
		// Set after SugangActivityTab3DetailWeb's constructor has run and before onCreate.
		// sugangGbn "B" appears in the detail URL as sugangGbn=B.
		titleKey = "title_basket";
		timetableKey = "TIMETABLE_BASKET";
		timetableIndex = 0;
		detailPath = "/basket?attribute=jsp_lectureDetail";
		sugangGbn = "B";
	}
}
