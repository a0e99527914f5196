package com.belterix.host;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.view.Window;
import android.widget.TabHost;

/**
 * Robolectric's own TabHost shadow puts the tab indicators on the host instead of its TabWidget,
 * so the tabs would not show as on a device. These shadows let Android's real TabHost and TabSpec
 * run, TabActivity take its tab host from its layout, and a tab's activity start as
 * LocalActivityManager would start it, created and resumed as the screen's child but not shown in a
 * window of its own; a child's finish finishes the screen (robolectric.properties names them).
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	@Implements(ActivityGroup.class)
	public static class RealActivityGroup extends ChildActivity {
	}

	@Implements(TabActivity.class)
	public static class RealTabActivity extends RealActivityGroup {
	}

	@Implements(LocalActivityManager.class)
	public static class RealLocalActivityManager {
		private final Map<String, Activity> started = new HashMap<String, Activity>();

		@RealObject
		private LocalActivityManager manager;

		@Implementation
		protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
			Activity activity = started.get(id);
			if (activity == null) {
				ActivityController<? extends Activity> controller = Robolectric.buildActivity(
						Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).create();
				// the tab's activity is its screen's child
				Activity parent = ReflectionHelpers.getField(manager, "mParent");
				ReflectionHelpers.setField(Activity.class, controller.get(), "mParent", parent);
				Shadows.shadowOf(controller.get()).setParent(parent);
				activity = controller.start().postCreate(null).resume().get();
				started.put(id, activity);
			}
			return activity.getWindow();
		}
	}

	/** Activity.finish as Android's: a child (a tab's activity) has its parent finish it, which finishes the parent. */
	@Implements(Activity.class)
	public static class ChildActivity extends ShadowActivity {
		@Implementation
		protected void finish() {
			if (realActivity.getParent() != null) {
				realActivity.getParent().finishFromChild(realActivity);
			} else {
				super.finish();
			}
		}
	}
}
