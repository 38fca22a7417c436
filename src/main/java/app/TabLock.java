package app;

/**
 * While locked is true, BaseTabActivity consumes touches on the tab indicators, so the tab cannot
 * be switched.
 */
public class TabLock {
	/**
	 * Static, so one flag covers every tab host in the process until something sets it back to
	 * false.
	 */
	public static boolean locked = false;
}
