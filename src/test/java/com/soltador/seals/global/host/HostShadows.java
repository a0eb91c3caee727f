package com.soltador.seals.global.host;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

/**
 * Host configuration, registered in robolectric.properties: Robolectric's own TabHost, TabSpec,
 * TabActivity and ActivityGroup shadows start no tab activity, so these let the real framework code
 * run, as on a device. None of them stands in for a class of the app.
 */
public class HostShadows {

	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	/** A tab's child activity gets its parent from LocalActivityManager, through mParent. */
	@Implements(Activity.class)
	public static class ChildAwareActivity extends ShadowActivity {
		@Implementation
		protected Activity getParent() {
			Activity parent = super.getParent();
			return parent != null ? parent : (Activity) ReflectionHelpers.getField(realActivity, "mParent");
		}
	}

	@Implements(ActivityGroup.class)
	public static class RealActivityGroup extends ChildAwareActivity {
	}

	@Implements(TabActivity.class)
	public static class RealTabActivity extends ChildAwareActivity {
	}

	/** SDK 35's ActivityThread asks this when LocalActivityManager starts a child. */
	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false, minSdk = 34)
	public static class NoSandbox {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			return false;
		}
	}
}
