/*
 * Covers the launch sequence: SplashActivity as launcher, which forwards to LegalTabActivity until
 * the legal text is accepted; the legal screen's three text tabs and its Agree button; and, once
 * legal is accepted, the splash's content load and hand-off to AppTabActivity. Tests where the
 * gate is not the subject call setLegalAccepted on SKFApplication directly.
 */
package com.soltador.seals.global;

import static com.soltador.seals.global.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TabHost;
import android.widget.TextView;

import com.soltador.seals.global.activities.AppTabActivity;
import com.soltador.seals.global.activities.LegalTabActivity;
import com.soltador.seals.global.activities.LegalTextActivity;
import com.soltador.seals.global.activities.SplashActivity;
import com.soltador.seals.global.application.SKFApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The launcher, the legal gate and the loading of the content. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void firstStartOpensTheLegalScreenAndClosesTheSplash() throws Exception {
		Activity splash = start(launcherIntent());
		assertTrue(splash instanceof SplashActivity);
		// The splash finishes as soon as it has forwarded to the legal screen.
		assertTrue(splash.isFinishing());
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(LegalTabActivity.class.getName(), next.getComponent().getClassName());
		Activity legal = start(next);
		// The Agree button sits in a row whose visibility is switched as a whole.
		View agreeRow = (View) legal.findViewById(R.id.legalAgree).getParent();
		assertEquals(View.VISIBLE, agreeRow.getVisibility());
	}

	@Test
	public void legalScreenShowsItsThreeTextsAndAgreeOpensTheSplash() throws Exception {
		TabActivity legal = start(new Intent(context(), LegalTabActivity.class));
		assertEquals(legal.getString(R.string.legal_title), ((TextView) legal.findViewById(R.id.titlebar_text)).getText().toString());
		TabHost host = legal.getTabHost();
		assertEquals(3, host.getTabWidget().getTabCount());
		String[] assets = {"TC.html", "Privacy.html", "Ownership.html"};
		for (int i = 0; i < 3; i++) {
			Activity text = selectTab(legal, i);
			assertTrue(text instanceof LegalTextActivity);
			WebView web = (WebView) ((ViewGroup) text.findViewById(android.R.id.content)).getChildAt(0);
			assertEquals("file:///android_asset/" + assets[i], shadowOf(web).getLastLoadedUrl());
			assertNotNull(text.getAssets().open(assets[i]));
		}
		// Only the selected tab's indicator shows the active colour.
		for (int i = 0; i < 3; i++) {
			Drawable indicator = host.getTabWidget().getChildTabViewAt(i).getBackground().getCurrent();
			assertEquals(i == 2, ((GradientDrawable) indicator).getColor().getDefaultColor() == legal.getColor(R.color.skfBlue));
		}
		legal.findViewById(R.id.legalAgree).performClick();
		// Agree records acceptance in the application, finishes the legal screen and starts the
		// splash again.
		assertTrue(SKFApplication.getInstance().isLegalAccepted());
		assertTrue(legal.isFinishing());
		assertEquals(SplashActivity.class.getName(), shadowOf((Activity) legal).getNextStartedActivity().getComponent().getClassName());

		// With showAgree false the Agree row is hidden, for when the legal screen only informs.
		Intent fromContact = new Intent(context(), LegalTabActivity.class).putExtra("showAgree", false);
		Activity info = start(fromContact);
		assertEquals(View.GONE, ((View) info.findViewById(R.id.legalAgree).getParent()).getVisibility());
	}

	@Test
	public void acceptedStartParsesTheContentThenOpensTheTabScreen() throws Exception {
		SKFApplication.getInstance().setLegalAccepted();
		long begin = System.currentTimeMillis();
		Activity splash = start(launcherIntent());
		ProgressBar progress = splash.findViewById(R.id.splash_progressBar);
		waitFor(splash::isFinishing);
		// The splash lasts at least 2000 ms, however fast the parsing is.
		assertTrue(System.currentTimeMillis() - begin >= 2000);
		// The bundled content holds 7 products, 2 videos and 5 locations.
		assertEquals(7, SKFApplication.getInstance().getProducts().size());
		assertEquals(2, SKFApplication.getInstance().getVideos().size());
		assertEquals(5, SKFApplication.getInstance().getLocations().size());
		// Progress ends at its maximum of 24, so the bar is full when the tab screen opens.
		assertEquals(24, progress.getMax());
		assertEquals(24, progress.getProgress());
		assertEquals(AppTabActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void leavingAndReturningWhileLoadingOpensTheTabScreenOnce() throws Exception {
		SKFApplication.getInstance().setLegalAccepted();
		ActivityController<Activity> controller = controller(launcherIntent());
		// Pausing and resuming during the load must not start the tab screen twice.
		controller.pause().resume();
		waitFor(() -> controller.get().isFinishing() && !splashIsWaiting());
		assertEquals(AppTabActivity.class.getName(), shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
		// A second started intent would mean the tab screen was opened twice.
		assertNull(shadowOf(controller.get()).getNextStartedActivity());
	}
}
