/*
 * Static aliases for generated R resource ids, so code in this package reads ids through these
 * fields. All but macroIcon are layouts; macroIcon is a drawable. The fields are public and not
 * final, so they can be reassigned.
 */
package app;

import kr.co.rennovel.knuv.R;

/**
 * 레이아웃 리소스 아이디
 */
public abstract class LayoutIds
{

	public static int macroIcon = R.drawable.icon_macro;

	public static int activity_sugang_quick = R.layout.activity_sugang_quick;

	public static int activity_sugang_tab3 = R.layout.activity_sugang_tab3;

	public static int activity_sugang_web = R.layout.activity_sugang_web;

	public static int basket = R.layout.basket;

	public static int basketReSugangWeb = R.layout.basket_re_sugang_web;

	public static int basketTab1 = R.layout.basket_tab1;

	public static int flatRow = R.layout.flat_row;

	public static int menuItem = R.layout.menu_item;

	public static int sectionHeader = R.layout.section_header;

	public static int sectionRow = R.layout.section_row;

}
