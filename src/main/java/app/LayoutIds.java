package app;

/**
 * 레이아웃 리소스 아이디
 */
public abstract class LayoutIds
{

	public static int layoutResId = 2130903066;

}
