package kr.co.rennovel;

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
 * Tabs as on a device: TabHost runs its own code (Robolectric's stock shadow only lists the tabs) and the tab's
 * activity is created from the tab's intent by Robolectric, since its ActivityThread cannot launch child activities.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

	/**
	 * No methods are shadowed, so TabSpec runs its own code in place of the stock shadow.
	 */
	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	@Implements(LocalActivityManager.class)
	public static class TabActivities {
		private final Map<String, Activity> started = new HashMap<>();
		private String current;

		@Implementation
		protected Window startActivity(String id, Intent intent) {
			current = id;
			// Each tab id gets one activity, created on first use and kept for later switches. It
			// is driven to resume, and its window is handed back to TabHost.
			return started.computeIfAbsent(id, k -> Robolectric.buildActivity(activityClass(intent), intent)
					.create().start().postCreate(null).resume().get()).getWindow();
		}

		@Implementation
		protected Activity getCurrentActivity() {
			// Null until a tab has been started.
			return started.get(current);
		}

		@Implementation
		protected String getCurrentId() {
			return current;
		}

		@Implementation
		protected Activity getActivity(String id) {
			return started.get(id);
		}

		@SuppressWarnings("unchecked")
		private static Class<? extends Activity> activityClass(Intent intent) {
			try {
				return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			} catch (ClassNotFoundException e) {
				// An intent naming an unknown class fails the test at once.
				throw new IllegalStateException(e);
			}
		}
	}
}
