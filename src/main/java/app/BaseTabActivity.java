/*
 * Builds a tab container whose tab indicators are styled from config texts and whose tab content
 * is an activity started by an intent. onCreate installs the crash reporter and then calls the
 * subclass's initTabs, which must set tabHost before it calls addTab. Each tab change calls
 * onLeave on the previous tab's callback, records the new tab's activity as the callback when it
 * implements ActivityCallback, and recolors the indicators. While TabLock.locked is set, touches
 * that would switch tabs are consumed.
 */
package app;

import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import callback.ActivityCallback;
import app.util.CrashReporter;
import app.util.UiUtils;

public abstract class BaseTabActivity extends ActivityGroup implements
		TabHost.OnTabChangeListener
{

	protected TabHost tabHost;
	protected TabWidget tabWidget;
	protected ActivityCallback tabListener;

	/**
	 * These colors are read once, when the activity object is created, and Color.parseColor throws
	 * on any text that is not a valid color.
	 */
	String activeTabColor = AppConfig.configStore.getText("bgcolor_tab_on");
	String inactiveTabColor = AppConfig.configStore.getText("bgcolor_tab_off");
	String tabTextColor = AppConfig.configStore.getText("fgcolor_tab");

	/**
	 * tab별 구성
	 * 
	 * @param mContext
	 * @param titleRes
	 * @return
	 */
	protected View createTabView(final Context mContext, final String titleRes)
	{
		View tabView = LayoutInflater.from(mContext).inflate(ResourceIds.tabIndicatorLayout,
				null);
		tabView.setBackgroundColor(Color.parseColor(inactiveTabColor));

		// The config text for titleRes is split on "@" into parts 0, 1 and 2: the tab label, the
		// font type and the font size.
		String tabText = UiUtils.getSplitPart(AppConfig.configStore.getText(titleRes), 0,
				"@");
		String tabFontType = UiUtils.getSplitPart(AppConfig.configStore.getText(titleRes), 1,
				"@");
		String tabFontSize = UiUtils.getSplitPart(AppConfig.configStore.getText(titleRes), 2,
				"@");

		TextView tv = (TextView) tabView.findViewById(AttrIds.tabTitleText);

		SpannableStringBuilder style = null;
		try
		{
			style = UiUtils.buildStyledText(AppConfig.configStore.getText(titleRes), tabText);
		} catch (Exception e)
		{
			AppConfig.logger.debug("hee", e.getMessage());
			// If the styled build throws, the plain label is used so the spans below still have
			// text to apply to.
			style = new SpannableStringBuilder(tabText);
		}
		if ((tabFontType != null)
				&& tabFontType.toLowerCase().contains("bold"))
		{
			// Every span covers 0 to the label's length, which assumes the styled text begins with
			// the label.
			style.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0,
					tabText.length(),
					android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		if (tabFontSize != null)
		{
			// The size is given in dip because the second argument is true.
			style.setSpan(new AbsoluteSizeSpan(UiUtils.parseIntSafe(tabFontSize),
					true), 0, tabText.length(),
					android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		if (tabTextColor != null)
		{
			style.setSpan(
					new ForegroundColorSpan(Color.parseColor(tabTextColor)), 0,
					tabText.length(),
					android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		tv.setText(style);

		return tabView;
	}

	/**
	 * tab별 
	 * 
	 * @param titleRes
	 * @param cls
	 * @param intentFlag
	 */
	protected void addTab(String titleRes, Class<?> cls, int[] intentFlag)
	{
		View createTabView = createTabView(this.tabHost.getContext(), titleRes);
		Intent intent = new Intent(this, cls);

		int flagValue = 0;

		if (intentFlag != null)
		{
			// The flags are ORed together; for example, {0x10000000, 0x04000000} gives 0x14000000.
			for (int i = 0; i < intentFlag.length; i++)
			{
				if (i == 0)
				{
					flagValue = intentFlag[i];
				} else
				{
					flagValue = flagValue | intentFlag[i];
				}
			}

			// The flags are added only when their OR is positive.
			if (flagValue > 0)
			{
				intent.addFlags(flagValue);
			}
		}

		TabHost.TabSpec mTabSpec = this.tabHost.newTabSpec(titleRes)
				.setIndicator(createTabView).setContent(intent);

		this.tabHost.addTab(mTabSpec);

		GradientDrawable drawable = new GradientDrawable();
		drawable.setColor(Color.parseColor("#ffffff"));
		drawable.setSize(1, 1);
		this.tabHost.getTabWidget().setDividerDrawable(drawable);// 구분선 색상 지정
		// Each call selects tab 0 again and colors it as active, so after setup the first tab is
		// the one that starts highlighted.
		this.tabHost.getTabWidget().setCurrentTab(0);
		tabHost.getTabWidget().getChildAt(0).setBackgroundColor(Color.parseColor(activeTabColor));

		// The touch listeners are set again on every existing tab each time one is added, so tabs
		// added earlier keep the lock check.
		for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++)
		{
			tabHost.getTabWidget().getChildAt(i)
					.setOnTouchListener(new View.OnTouchListener()
					{
						// 잠금 상태이면 탭 전환을 막음.
						@Override
						public boolean onTouch(View v, MotionEvent event)
						{

							// Consuming ACTION_UP while locked stops the tap from reaching the
							// tab, so the tab does not switch.
							return (event.getAction() == MotionEvent.ACTION_UP)
									&& TabLock.locked;
						}
					});
		}
	}

	protected abstract void initTabs();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashReporter))
		{
			Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(this));
		}

		super.onCreate(savedInstanceState);



		initTabs();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onTabChanged(String tabId)
	{
		if (tabListener != null)
		{
			// The tab being left is notified first, before the new one is recorded.
			tabListener.onLeave();
		}

		// 현재 탭의 액티비티를 리스너로 등록한다.
		if (tabHost.getCurrentView().getContext() instanceof ActivityCallback)
		{
			// A new tab whose activity does not implement ActivityCallback leaves the previous
			// callback in place.
			tabListener = (ActivityCallback) tabHost.getCurrentView()
					.getContext();
		}

		// Tab 색깔 변경

		for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++)
		{
			// All tabs are reset to the inactive color, then only the current one is set to
			// active.
			tabHost.getTabWidget().getChildAt(i)
					.setBackgroundColor(Color.parseColor(inactiveTabColor));

		}

		tabHost.getTabWidget().getChildAt(tabHost.getCurrentTab())
				.setBackgroundColor(Color.parseColor(activeTabColor));

	}
}
