package kr.co.rennovel;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabHost;

/**
 * Robolectric's TabHost keeps tab indicators out of the TabWidget and starts no tab activity: put the indicators
 * there, and let the current tab's view be the content of its activity, created from the tab's intent.
 */
@Implements(TabHost.class)
public class TabIndicatorsShadow extends ShadowTabHost {
	private final Map<TabHost.TabSpec, View> contents = new HashMap<>();

	@Implementation
	@Override
	protected void addTab(TabHost.TabSpec spec) {
		super.addTab(spec);
		View indicator = Shadow.<ShadowTabSpec>extract(spec).getIndicatorAsView();
		if (indicator == null) return;
		if (indicator.getParent() != null) ((ViewGroup) indicator.getParent()).removeView(indicator);
		getTabWidget().addView(indicator);
	}

	@Implementation
	@Override
	@SuppressWarnings("unchecked")
	protected View getCurrentView() {
		TabHost.TabSpec spec = getCurrentTabSpec();
		Intent intent = spec == null ? null : Shadow.<ShadowTabSpec>extract(spec).getContentAsIntent();
		if (intent == null) return super.getCurrentView();
		return contents.computeIfAbsent(spec, s -> {
			try {
				Activity a = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent)
						.setup().get();
				return ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
			} catch (ClassNotFoundException e) {
				throw new RuntimeException(e);
			}
		});
	}
}
