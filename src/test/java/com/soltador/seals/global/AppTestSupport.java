package com.soltador.seals.global;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.soltador.seals.global.activities.AppTabActivity;
import com.soltador.seals.global.activities.SplashActivity;
import com.soltador.seals.global.application.SKFApplication;
import com.soltador.seals.global.model.ParserDelegate;
import com.soltador.seals.global.model.XMLParserTask;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

/**
 * Starts the app's screens the way the app joins them, and waits for its background work.
 */
public class AppTestSupport {

	public static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** The launcher activity, found through the manifest. */
	public static Intent launcherIntent() {
		return context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
	}

	/** Builds and shows the activity that intent names, as the platform would when it is started. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> ActivityController<T> controller(Intent intent) throws Exception {
		Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup();
	}

	@SuppressWarnings("unchecked")
	public static <T extends Activity> T start(Intent intent) throws Exception {
		return (T) controller(intent).get();
	}

	/** Idles the main looper until the condition holds, for ten seconds at most. */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) return;
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/** Whether a thread of the splash still waits for its content. */
	public static boolean splashIsWaiting() {
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
			for (StackTraceElement frame : stack) {
				if (frame.getClassName().startsWith(SplashActivity.class.getName())) return true;
			}
		}
		return false;
	}

	/** Parses the shipped content into SKFApplication with the app's own parser. */
	public static void loadContent() throws InterruptedException {
		final boolean[] done = new boolean[1];
		new XMLParserTask(new ParserDelegate() {
			public void onParserStart(XMLParserTask task, int overallitems) {}
			public void onParserProgress(XMLParserTask task, int value) {}
			public void onParserSuccess(XMLParserTask task) { done[0] = true; }
			public void onParserFailure(XMLParserTask task) {}
		}).execute();
		waitFor(() -> done[0]);
	}

	/** The tab screen as the splash opens it, once legal is accepted and the content is parsed. */
	public static TabActivity openTabScreen() throws Exception {
		SKFApplication.getInstance().setLegalAccepted();
		loadContent();
		TabActivity tabs = start(new Intent(context(), AppTabActivity.class));
		shadowOf(Looper.getMainLooper()).idle();
		return tabs;
	}

	/** The activity of the current tab. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T currentTab(TabActivity tabs) {
		return (T) tabs.getLocalActivityManager().getCurrentActivity();
	}

	/** Clicks row position of a list with the row view that its adapter makes. */
	public static void clickRow(ListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The next activity that the app started, from any screen. */
	public static Intent nextStarted() {
		return shadowOf((android.app.Application) context()).getNextStartedActivity();
	}

	/** The label of a form field: child 0 of the field's line. */
	public static TextView labelOf(View field) {
		return (TextView) ((ViewGroup) field.getParent()).getChildAt(0);
	}

	/** Clicks a view of the screen and lets what it posts run. */
	public static void tap(Activity activity, int id) {
		activity.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Fills an edit field of the current screen. */
	public static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Selects a spinner entry and lets the selection reach the listener. */
	public static void choose(Activity activity, int id, int position) {
		((Spinner) activity.findViewById(id)).setSelection(position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The resource a drawable was made from. */
	public static int resourceOf(Drawable drawable) {
		return shadowOf(drawable).getCreatedFromResId();
	}

	/** The title bar of the page a flipper shows. */
	public static String pageTitle(ViewFlipper flipper) {
		return ((TextView) flipper.getCurrentView().findViewById(R.id.titlebar_text)).getText().toString();
	}

	public static <T extends Activity> T selectTab(TabActivity tabs, int index) {
		tabs.getTabHost().setCurrentTab(index);
		shadowOf(Looper.getMainLooper()).idle();
		return currentTab(tabs);
	}
}
