package kr.co.rennovel.common.activity.basket;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.Window;
import android.widget.TabHost;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's TabHost shadow is a fake that shows no tab, and its ActivityThread cannot start an ActivityGroup's
 * child. With these three shadows (all in @Config) the framework's TabHost and TabSpec run as they are; a tab's
 * activity is built as Robolectric builds activities (created, started, resumed; started once per tab tag, as
 * LocalActivityManager reuses it) and its window's decor view becomes the tab content.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

	@Implements(TabHost.TabSpec.class)
	public static class Spec {
	}

	@Implements(LocalActivityManager.class)
	public static class Children {
		private final Map<String, Activity> started = new HashMap<>();
		private String current;

		@Implementation
		protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
			Activity a = started.get(id);
			if (a == null) {
				Class<? extends Activity> c = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
				a = Robolectric.buildActivity(c, intent).create().start().postCreate(null).resume().get();
				started.put(id, a);
			}
			current = id;
			return a.getWindow();
		}

		@Implementation
		protected Activity getActivity(String id) {
			return started.get(id);
		}

		@Implementation
		protected Activity getCurrentActivity() {
			return started.get(current);
		}

		@Implementation
		protected String getCurrentId() {
			return current;
		}
	}
}
