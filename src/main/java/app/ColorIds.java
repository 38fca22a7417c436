/*
 * Keeps two literal resource ints and copies of two R.id tag entries as mutable statics.
 */
package app;

import kr.co.rennovel.knuv.R;

public abstract class ColorIds {

	public static int colorA = 0x7f060004;

	public static int colorB = 0x7f060005;

	public static int tagItem = R.id.tag_item;

	public static int tagButtonIndex = R.id.tag_button_index;

}
