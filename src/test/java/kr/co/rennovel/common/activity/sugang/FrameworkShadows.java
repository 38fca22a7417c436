package kr.co.rennovel.common.activity.sugang;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Where Robolectric's stand-ins for the framework fall short of what these screens use (tabs: see
 * kr.co.rennovel.RealTabHost): Activity.showDialog creates the dialog before onPrepareDialog as the framework does.
 */
public class FrameworkShadows {

	/**
	 * Replaces ShadowActivity's showDialog with the framework's own, so a screen's onCreateDialog
	 * runs before onPrepareDialog.
	 */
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
