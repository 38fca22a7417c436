package callback;

/**
 * Implemented by a tab's activity; BaseTabActivity calls onLeave when the user switches away
 * from that tab.
 */
public interface ActivityCallback {
	/**
	 * Called on the tab being left, not on the one being shown.
	 */
	void onLeave();
}
