/*
 * Prints each screen of a first start: the launcher activity, the legal tab screen, the tap on
 * Agree, the second splash run that loads the content, and the tab screen with its Products rows.
 * Each step starts the intent that the previous screen started, read through Robolectric's next
 * started activity, so the steps follow the app's own hand-offs.
 */
package com.soltador.seals.global;

import static com.soltador.seals.global.AppTestSupport.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TabWidget;
import android.widget.TextView;

import com.soltador.seals.global.util.SkfListItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as a user does, under Robolectric as its host: the launcher activity from the
 * manifest, Agree on the legal screen, the splash, and the tab screen it opens. Each screen is
 * printed. Run by the README's start command; the test suite leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void run() throws Exception {
		Intent intent = launcherIntent();
		System.out.println("Launcher activity: " + intent.getComponent().getClassName());
		// The legal text is not yet accepted, so the splash starts the legal screen.
		Activity splash = start(intent);
		Intent next = shadowOf(splash).getNextStartedActivity();
		System.out.println("The splash, legal not yet accepted, opens: " + next.getComponent().getClassName());

		TabActivity legal = start(next);
		// The current legal text activity's "asset" extra names the asset it shows.
		System.out.println("Screen: " + legal.getClass().getSimpleName() + " \"" + title(legal) + "\", tabs: " + tabs(legal.getTabHost().getTabWidget())
				+ "; showing " + legal.getLocalActivityManager().getCurrentActivity().getIntent().getStringExtra("asset"));
		System.out.println("Tapping Agree");
		legal.findViewById(R.id.legalAgree).performClick();
		next = shadowOf((Activity) legal).getNextStartedActivity();

		splash = start(next);
		System.out.println("Screen: " + splash.getClass().getSimpleName() + ", loading the content");
		final Activity loading = splash;
		// The splash loads the content in the background; waitFor polls until it finishes before
		// its next intent is read.
		waitFor(loading::isFinishing);
		next = shadowOf(splash).getNextStartedActivity();
		System.out.println("The splash hands on to: " + next.getComponent().getClassName());

		TabActivity tabs = start(next);
		System.out.println("Screen: " + tabs.getClass().getSimpleName() + ", tabs: " + tabs(tabs.getTabHost().getTabWidget()));
		Activity products = currentTab(tabs);
		ListView list = products.findViewById(R.id.skf_listView);
		StringBuilder rows = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each row is printed by its SkfListItem menu title.
			rows.append(i == 0 ? "" : ", ").append(((SkfListItem) list.getAdapter().getItem(i)).getMenuTitle());
		}
		System.out.println("Current tab: " + products.getClass().getSimpleName() + " \"" + title(products) + "\": " + rows);
	}

	private static String title(Activity activity) {
		return ((TextView) activity.findViewById(R.id.titlebar_text)).getText().toString();
	}

	private static String tabs(TabWidget widget) {
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < widget.getTabCount(); i++) {
			// A tab indicator is either a TextView itself or a layout that holds the label under
			// android.R.id.title; both are handled.
			TextView label = widget.getChildTabViewAt(i) instanceof TextView ? (TextView) widget.getChildTabViewAt(i)
					: (TextView) widget.getChildTabViewAt(i).findViewById(android.R.id.title);
			names.append(i == 0 ? "" : ", ").append(label.getText());
		}
		return names.toString();
	}
}
