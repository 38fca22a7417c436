package kr.co.rennovel.common.activity.basket;

import app.AppConfig;

import kr.co.rennovel.common.activity.sugang.SugangActivityTab3Detail;

/**
 * The Basket menu's lecture detail: the sections of one lecture, each apply button adding it to
 * the basket through /basket?attribute=sugangSave. Everything else is SugangActivityTab3Detail,
 * with the basket keys (title_basket, TIMETABLE_BASKET char 0, nf*Basket by TabAction) and
 * replies handled as the basket's SugangResultHandler does (no macro step for 118).
 */
public class BasketActivityTab1Detail extends SugangActivityTab3Detail {

	{
		// An instance initializer runs after SugangActivityTab3Detail's constructor and before
		// onCreate. The superclass must therefore read these fields no earlier than onCreate.
		nfKey = "Basket";
		titleKey = "title_basket";
		timetableKey = "TIMETABLE_BASKET";
		timetableIndex = 0;
		searchIndex = AppConfig.TabAction.SEARCH.getCode();
		saveIndex = AppConfig.TabAction.SAVE.getCode();
		savePath = "/basket?attribute=sugangSave";
		sugangGbn = "B";
		reSugangWeb = BasketActivityReSugangWeb.class;
		// With macroCheck off, a 118 reply to a basket save skips the macro step.
		macroCheck = false;
	}
}
