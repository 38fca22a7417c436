package kr.co.rennovel.common.activity.sugang;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.TabHost;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Where Robolectric's stand-ins for the framework fall short of what these screens use: the framework's own
 * TabHost runs, the tab activities it asks the LocalActivityManager for are created by Robolectric (its
 * ActivityThread cannot start embedded activities), and Activity.showDialog creates the dialog before
 * onPrepareDialog as the framework does.
 */
public class FrameworkShadows {

	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	@Implements(LocalActivityManager.class)
	public static class TabActivities {
		private final Map<String, Activity> started = new HashMap<>();
		private String current;

		@Implementation
		protected Window startActivity(String id, Intent intent) throws Exception {
			if (!started.containsKey(id)) started.put(id, Robolectric.buildActivity(
					Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).create().start().postCreate(null).resume().get());
			current = id;
			return started.get(id).getWindow();
		}

		@Implementation
		protected Activity getCurrentActivity() { return current == null ? null : started.get(current); }

		@Implementation
		protected String getCurrentId() { return current; }

		@Implementation
		protected Activity getActivity(String id) { return started.get(id); }
	}

	@Implements(Activity.class)
	public static class RealShowDialog extends ShadowActivity {
		@RealObject Activity real;

		@Implementation
		protected boolean showDialog(int id, Bundle args) { return reflector(DirectActivity.class, real).showDialog(id, args); }

		@Implementation
		protected void showDialog(int id) { showDialog(id, null); }
	}

	@ForType(Activity.class)
	interface DirectActivity {
		@Direct
		boolean showDialog(int id, Bundle args);
	}
}
