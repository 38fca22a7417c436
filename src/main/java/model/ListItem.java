package model;

/**
 * One row of the main menu: an icon key and two '@'-separated text lines. The label is the icon
 * key (main_img01 ... main_img05), whose last digit is the menu number.
 */
public class ListItem {
	private String icon;
	private String line1;
	private String line2;

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getLine1() {
		return line1;
	}

	public void setLine1(String line1) {
		this.line1 = line1;
	}

	public String getLine2() {
		return line2;
	}

	public void setLine2(String line2) {
		this.line2 = line2;
	}

	/**
	 * The label is the icon key itself, so rows that share an icon also share a label.
	 */
	public String getLabel() {
		return icon;
	}

	// Nothing to prepare or reset: the item holds only its three strings.
	public void prepare() {
	}

	public void reset() {
	}
}
