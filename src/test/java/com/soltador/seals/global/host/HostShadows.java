package com.soltador.seals.global.host;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.TabActivity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.TabHost;
import android.widget.ViewAnimator;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

/**
 * Host configuration, registered in robolectric.properties: Robolectric's own TabHost, TabSpec,
 * TabActivity and ActivityGroup shadows start no tab activity, and its ViewAnimator shadow keeps a
 * displayed index that removeViewAt does not update, so these let the real framework code run, as
 * on a device. None of them stands in for a class of the app.
 */
public class HostShadows {

	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(ViewAnimator.class)
	public static class RealViewAnimator extends ShadowViewGroup {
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

	/**
	 * The device's media store, which Intent asks to scan a file:// camera output for apps that
	 * target old SDKs: it answers with a content URI for the file, as a device does.
	 */
	public static class MediaStoreHost extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, MediaStore.Files.getContentUri("external", 1));
			return out;
		}

		public boolean onCreate() { return true; }
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String s, String[] a) { return 0; }
		public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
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
