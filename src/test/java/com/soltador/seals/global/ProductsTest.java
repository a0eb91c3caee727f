/*
 * Drives the Products tab, the tab screen's current tab once it opens, through its ViewFlipper
 * pages of product groups, items and details, and its housing example. The tests check rows,
 * titles, images, typefaces, the back stack and how back finishes the tab at its root page. The
 * housing tests check the pins, their balloons and hotspots, the legend that slides mostly out of
 * view after a delay, and drag and pinch zoom on the image. touch builds the multi-pointer events
 * those zoom checks send to the image.
 */
package com.soltador.seals.global;

import static com.soltador.seals.global.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.graphics.Matrix;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTypeface;

import java.time.Duration;

/** The Products tab, its lists, details and the housing example. */
@RunWith(RobolectricTestRunner.class)
public class ProductsTest {
	private TabActivity tabs;
	private Activity products;
	private ViewFlipper flipper;

	@Before
	public void openProducts() throws Exception {
		// The tab screen opens on the Products tab, so no tab needs to be selected.
		tabs = openTabScreen();
		products = currentTab(tabs);
		flipper = products.findViewById(R.id.products_viewflipper);
	}

	private ListView list() {
		return flipper.getCurrentView().findViewById(R.id.skf_listView);
	}

	private View row(int position) {
		// Builds a fresh row from the adapter with no view to recycle, so its contents come from
		// the item alone.
		return list().getAdapter().getView(position, null, list());
	}

	@Test
	public void browseGroupsItemsDetailsAndBack() throws Exception {
		assertEquals("Products", pageTitle(flipper));
		TextView title = row(1).findViewById(R.id.skflist_title_text);
		assertEquals("Rod seals", title.getText().toString());
		// The row title uses the DejaVuSans font loaded from the assets.
		assertEquals("fonts/DejaVuSans.ttf", ((ShadowTypeface) Shadow.extract(title.getTypeface())).getFontDescription().getFamilyName());
		assertEquals(R.drawable.menubild_stangendichtungen, resourceOf(((ImageView) row(1).findViewById(R.id.skflist_thumbnail_image)).getDrawable()));
		// Row 3 has no picture of its own, so its thumbnail falls back to nopic.
		assertEquals(R.drawable.nopic, resourceOf(((ImageView) row(3).findViewById(R.id.skflist_thumbnail_image)).getDrawable()));

		clickRow(list(), 1);
		assertEquals("Rod seals", pageTitle(flipper));
		clickRow(list(), 0);
		assertEquals("Rod seal S01", pageTitle(flipper));
		assertEquals(R.drawable.a01_a, resourceOf(((ImageView) products.findViewById(R.id.products_details_imageview)).getDrawable()));
		assertEquals("Rod seal S01", ((TextView) products.findViewById(R.id.products_details_title)).getText().toString());
		TextView text = products.findViewById(R.id.products_details_text);
		assertEquals(View.VISIBLE, text.getVisibility());
		assertEquals("Single-acting rod seal for hydraulic cylinders.", text.getText().toString());
		assertEquals(View.VISIBLE, products.findViewById(R.id.products_details_rfqbutton).getVisibility());

		products.onBackPressed();
		products.onBackPressed();
		// Two backs pop the item list and the group list, leaving the root page.
		assertEquals(1, flipper.getChildCount());
		assertEquals("Products", pageTitle(flipper));
		assertFalse(products.isFinishing());
		products.onBackPressed();
		// Back on the root page finishes the tab's activity.
		assertTrue(products.isFinishing());
	}

	@Test
	public void backReenablesTheListBelowAndDetailsHideAnEmptyText() throws Exception {
		clickRow(list(), 3);
		assertEquals("Wipers", pageTitle(flipper));
		clickRow(list(), 0);
		assertEquals("Wiper sets", pageTitle(flipper));
		ListView below = list();
		clickRow(below, 0);
		// Opening details clears the click listener of the list below them.
		assertNull(below.getOnItemClickListener());
		products.onBackPressed();
		// Back restores the listener on the same ListView instance, not on a new list.
		assertSame(below, list());
		assertNotNull(below.getOnItemClickListener());
		products.onBackPressed();
		clickRow(list(), 1);
		assertEquals("Wiper W02", pageTitle(flipper));
		// Empty detail text hides the text view, and a missing detail image shows nopic.
		assertEquals(View.GONE, products.findViewById(R.id.products_details_text).getVisibility());
		assertEquals(R.drawable.nopic, resourceOf(((ImageView) products.findViewById(R.id.products_details_imageview)).getDrawable()));
	}

	private FrameLayout openHousing() {
		clickRow(list(), 0);
		return (FrameLayout) flipper.getCurrentView();
	}

	private View visibleBalloon(FrameLayout housing) {
		View found = null;
		for (int i = 0; i < housing.getChildCount(); i++) {
			View v = housing.getChildAt(i);
			if (v.getId() == R.id.housing_balloon_main_layout && v.getVisibility() == View.VISIBLE) {
				// Fails if two balloons are visible at once.
				assertNull("one balloon at a time", found);
				found = v;
			}
		}
		return found;
	}

	private static int legendMargin(FrameLayout housing) {
		// The legend is moved by its bottom margin, so the margin tells how far it has slid.
		return ((FrameLayout.LayoutParams) housing.findViewById(R.id.products_housing_legend_layout).getLayoutParams()).bottomMargin;
	}

	@Test
	public void housingExampleShowsPinsAndALegendThatHidesAgain() throws Exception {
		// The legend shows when the page opens; the page's slide-in animation then moves the clock on.
		long shown = SystemClock.uptimeMillis();
		FrameLayout housing = openHousing();
		assertEquals(R.id.products_housing_layout, housing.getId());
		for (int i = 1; i <= 8; i++) {
			assertEquals(i + "pin", housing.findViewById(context().getResources().getIdentifier("products_housing_pin" + i, "id", context().getPackageName())).getTag());
		}
		String[] legend = {"Rod seals", "Piston seals", "Wipers", "Guide rings", "Static seals"};
		for (int i = 1; i <= 5; i++) {
			TextView no = housing.findViewById(context().getResources().getIdentifier("products_housing_legend_no_" + i, "id", context().getPackageName()));
			TextView title = housing.findViewById(context().getResources().getIdentifier("products_housing_legend_title_" + i, "id", context().getPackageName()));
			assertEquals(String.valueOf(i), no.getText().toString());
			assertEquals(legend[i - 1], title.getText().toString());
		}
		assertEquals(0, legendMargin(housing));
		// Idles until 2.9 s after the legend was shown; the margin is still 0.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(shown + 2900 - SystemClock.uptimeMillis()));
		assertEquals(0, legendMargin(housing));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		int height = housing.findViewById(R.id.products_housing_legend_layout).getHeight();
		assertTrue(height > 0);
		// At 3.1 s the legend has slid down by 80% of its height: with a height of 100 px the
		// margin is -80.
		assertEquals(-(int) (height * 0.8), legendMargin(housing));

		// A click on the legend header shows the legend again, and a second click hides it.
		housing.findViewById(R.id.products_housing_legend_header).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, legendMargin(housing));
		housing.findViewById(R.id.products_housing_legend_header).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(-(int) (height * 0.8), legendMargin(housing));
	}

	@Test
	public void aPinShowsTheBalloonOfItsHotspotAndBalloonOrLegendOpenTheGroup() throws Exception {
		FrameLayout housing = openHousing();
		String[] hotspots = {"Rod seals", "Piston seals", "Wipers", "Guide rings", "Static seals"};
		// The hotspot number of each pin, counted from 1: pin 1 maps to 3, Wipers, and pin 8 to 1,
		// Rod seals.
		int[] mapping = {3, 4, 5, 1, 2, 2, 2, 1};
		for (int pin = 1; pin <= 8; pin++) {
			housing.findViewWithTag(pin + "pin").performClick();
			View balloon = visibleBalloon(housing);
			assertEquals(hotspots[mapping[pin - 1] - 1], ((TextView) balloon.findViewById(R.id.housing_balloon_item_title)).getText().toString());
		}
		// The balloon left from pin 8 opens Rod seals, a group of two items.
		visibleBalloon(housing).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Rod seals", pageTitle(flipper));
		assertEquals(2, list().getAdapter().getCount());

		products.onBackPressed();
		// Legend title 4 opens the fourth hotspot, Guide rings.
		housing.findViewById(R.id.products_housing_legend_title_4).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Guide rings", pageTitle(flipper));
	}

	private static MotionEvent touch(int action, float... xy) {
		// Takes x,y pairs, one per pointer, with pointer ids 0 to n-1; three pairs would make a
		// three-pointer event.
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		long now = SystemClock.uptimeMillis();
		return MotionEvent.obtain(now, now, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	private static float[] matrix(ImageView image) {
		float[] values = new float[9];
		image.getImageMatrix().getValues(values);
		return values;
	}

	@Test
	public void dragAndPinchZoomMoveThePinsAndStayWithinTheScaleRange() throws Exception {
		FrameLayout housing = openHousing();
		ImageView image = housing.findViewById(R.id.products_housing_image);
		// The smallest scale fits the 600 px wide image into the screen width less 40 px.
		float minScale = (context().getResources().getDisplayMetrics().widthPixels - 40) / 600f;
		assertEquals(minScale, matrix(image)[Matrix.MSCALE_X], 1e-4);

		// A second pointer going down, at pointer index 1.
		int pointerDown = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
		image.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
		image.dispatchTouchEvent(touch(pointerDown, 100, 100, 120, 100));
		// The pointers spread from 20 px to 300 px apart, a factor of 15, but the scale stops at
		// 3.5.
		image.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 100, 100, 400, 100));
		assertEquals(3.5f, matrix(image)[Matrix.MSCALE_X], 1e-4);
		image.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 100, 100, 160, 100));
		// A distance of 60 px against the starting 20 px is a factor of 3 on the scale at pinch
		// start, minScale.
		assertEquals(minScale * 3, matrix(image)[Matrix.MSCALE_X], 1e-3);
		image.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 100, 100));

		View pin = housing.findViewWithTag("1pin");
		int pinLeft = ((FrameLayout.LayoutParams) pin.getLayoutParams()).leftMargin;
		int pinTop = ((FrameLayout.LayoutParams) pin.getLayoutParams()).topMargin;
		float[] before = matrix(image);
		image.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 150, 150));
		image.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 130, 140));
		image.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 130, 140));
		float[] after = matrix(image);
		// A drag of (-20, -10) px moves the image by that much and each pin's margins with it, to
		// within 1 px of rounding.
		assertEquals(-20, after[Matrix.MTRANS_X] - before[Matrix.MTRANS_X], 1e-3);
		assertEquals(-10, after[Matrix.MTRANS_Y] - before[Matrix.MTRANS_Y], 1e-3);
		assertEquals(pinLeft - 20, ((FrameLayout.LayoutParams) pin.getLayoutParams()).leftMargin, 1);
		assertEquals(pinTop - 10, ((FrameLayout.LayoutParams) pin.getLayoutParams()).topMargin, 1);

		image.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
		image.dispatchTouchEvent(touch(pointerDown, 100, 100, 300, 100));
		image.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 100, 100, 120, 100));
		// The pinch from 200 px to 20 px apart asks for a tenth of the scale at pinch start, which
		// is below minScale, so the scale stops at minScale.
		assertEquals(minScale, matrix(image)[Matrix.MSCALE_X], 1e-4);
	}
}
