package app;

/**
 * Not final, so these cannot be used as switch case labels.
 */
public abstract class ColorIds {

	public static int colorA = 0x7f060004;

	public static int colorB = 0x7f060005;

}
