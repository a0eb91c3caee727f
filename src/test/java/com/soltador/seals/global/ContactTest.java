/*
 * Drives the Contact tab, tab index 3 of a tab screen opened with the shipped content parsed,
 * through taps and back presses on its ViewFlipper pages. The tests check page titles, list rows,
 * the intents the screens start, the map's pins, centre and span, and the contact form's
 * validation and reset. The small helpers read views of the flipper's current page, so they are
 * only meaningful after openContactTab has set contact and flipper. tapPin and balloon act on the
 * map directly, finding a tappable pixel that no later pin covers and the balloon view that a tap
 * makes visible.
 */
package com.soltador.seals.global;

import static com.soltador.seals.global.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.soltador.seals.global.activities.LegalTabActivity;
import com.soltador.seals.global.application.AppConfigInterface;
import com.soltador.seals.global.application.SKFApplication;
import com.soltador.seals.global.util.LocationOverlay;
import com.soltador.seals.global.util.LocationListItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The Contact tab, its locations, their actions, the map and the contact form. */
@RunWith(RobolectricTestRunner.class)
public class ContactTest {
	/**
	 * Set by openTabs for each test; contact and flipper are set only by openContactTab.
	 */
	private TabActivity tabs;
	private Activity contact;
	private ViewFlipper flipper;

	@Before
	public void openTabs() throws Exception {
		// The Contact tab is not selected here, so a test can first change the application's data,
		// as withoutHeadquartersOrRegions does, before the tab builds its menu.
		tabs = openTabScreen();
	}

	private void openContactTab() {
		contact = selectTab(tabs, 3);
		flipper = contact.findViewById(R.id.contact_viewflipper);
	}

	private ListView list() {
		// Takes the page's second child as its list, so it holds only for pages whose root has the
		// list at index 1.
		return (ListView) ((ViewGroup) flipper.getCurrentView()).getChildAt(1);
	}

	private String row(int position) {
		// Reads the adapter's item rather than the row view, which with LocationArrayAdapter is
		// the caller's own LocationListItem.
		return ((LocationListItem) list().getAdapter().getItem(position)).getSubtitle();
	}

	private String text(int id) {
		return ((TextView) flipper.getCurrentView().findViewById(id)).getText().toString();
	}

	private int visibility(int id) {
		return flipper.getCurrentView().findViewById(id).getVisibility();
	}

	@Test
	public void headquartersAndLocationsByRegionOpenTheirDetails() throws Exception {
		openContactTab();
		assertEquals(View.VISIBLE, contact.findViewById(R.id.contactMenuHeadquarters).getVisibility());
		tap(contact, R.id.contactMenuHeadquarters);
		assertEquals("Sealing Products GmbH", text(R.id.contact_location_details_title));
		assertEquals("Stuttgart", text(R.id.contact_location_details_subtitle));
		assertEquals("Building A", text(R.id.contact_location_details_address3));
		assertEquals("Germany", text(R.id.contact_location_details_address4));
		assertEquals("+49 711 000 000", text(R.id.contact_location_details_phone));
		assertEquals("stuttgart@vendor.example", text(R.id.contact_location_details_email));
		assertEquals("www.vendor.example", text(R.id.contact_location_details_website));
		contact.onBackPressed();
		// Back from the details pops them and leaves the menu as the flipper's only page.
		assertEquals(1, flipper.getChildCount());

		tap(contact, R.id.contactMenuLocationsList);
		assertEquals("Regions", pageTitle(flipper));
		assertEquals("Europe", row(0));
		assertEquals("Americas", row(1));
		// Europe, row 0, holds three locations, so the next page lists exactly three rows.
		clickRow(list(), 0);
		assertEquals("Locations", pageTitle(flipper));
		assertEquals(3, list().getAdapter().getCount());
		assertEquals("Vienna", row(1));
		clickRow(list(), 1);
		assertEquals("Sealing Products Austria", text(R.id.contact_location_details_title));
		assertEquals("1010 Vienna", text(R.id.contact_location_details_address2));
		assertEquals(View.GONE, visibility(R.id.contact_location_details_address3));
		assertEquals(View.GONE, visibility(R.id.contact_location_details_address4));
		contact.onBackPressed();
		// Back from the details restores the click listener of the locations list below them.
		assertNotNull(list().getOnItemClickListener());

		// Two more backs pop Locations and Regions, returning to the menu where the legal button
		// is.
		contact.onBackPressed();
		contact.onBackPressed();
		tap(contact, R.id.contactMenuLegal);
		Intent legal = nextStarted();
		assertEquals(LegalTabActivity.class.getName(), legal.getComponent().getClassName());
		// The default true is passed, so the check fails unless the extra is present and false.
		assertFalse(legal.getBooleanExtra("showAgree", true));
	}

	@Test
	public void withoutHeadquartersOrRegionsTheButtonHidesAndTheListIsFlat() throws Exception {
		// With no headquarters and no sales areas, the menu hides its button and the locations
		// button opens the flat list.
		SKFApplication.getInstance().setHeadquarter(null);
		SKFApplication.getInstance().setSalesAreas(null);
		openContactTab();
		assertEquals(View.GONE, contact.findViewById(R.id.contactMenuHeadquarters).getVisibility());
		tap(contact, R.id.contactMenuLocationsList);
		assertEquals("Locations", pageTitle(flipper));
		// All five locations in one list, sorted by subtitle, so Chicago comes first.
		assertEquals(5, list().getAdapter().getCount());
		assertEquals("Chicago", row(0));
	}

	private void openDetailsOfStuttgart() {
		openContactTab();
		tap(contact, R.id.contactMenuHeadquarters);
	}

	@Test
	public void locationRowsDialMailBrowseAndRoute() throws Exception {
		openDetailsOfStuttgart();
		tap(contact, R.id.contact_location_details_phone_row);
		Intent dial = nextStarted();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// The phone text goes into a tel: URI unchanged, spaces included.
		assertEquals("tel:+49 711 000 000", dial.getDataString());

		tap(contact, R.id.contact_location_details_email_row);
		Intent mail = nextStarted();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("message/rfc822", mail.getType());
		assertArrayEquals(new String[] {"stuttgart@vendor.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

		tap(contact, R.id.contact_location_details_website_row);
		Intent web = nextStarted();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://www.vendor.example", web.getDataString());

		tap(contact, R.id.contactDetailsRouteButton);
		Intent route = nextStarted();
		assertEquals(Intent.ACTION_VIEW, route.getAction());
		// The route uses the location's latitude and longitude as daddr and is aimed at the maps
		// app's package.
		assertEquals("http://maps.google.com/maps?daddr=48.7758,9.1829", route.getDataString());
		assertEquals("com.google.android.apps.maps", route.getComponent().getPackageName());

		tap(contact, R.id.contact_location_details_address_row);
		MapView map = contact.findViewById(R.id.mapview);
		// The map page is pushed onto the flipper, holding one pin for Stuttgart.
		assertSame(map.getParent(), flipper.getCurrentView());
		LocationOverlay overlay = (LocationOverlay) map.getOverlays().get(0);
		assertEquals(1, overlay.size());
		assertEquals("Stuttgart", overlay.getItem(0).getSnippet());
		// Microdegrees: 48.7758 degrees times 1,000,000 is 48775800.
		assertEquals(48775800, map.getMapCenter().getLatitudeE6());
		assertEquals(9182900, map.getMapCenter().getLongitudeE6());
		// The level that holds the 2 degrees the app asks for at least: 360 degrees / 2^7.
		assertEquals(2812500, map.getLongitudeSpan());
	}

	/** The 32 x 48 pins as the map places them: the tip on the point, 18% in from the left edge. */
	private static final Rect PIN = new Rect(-5, -48, 26, 0);

	/** Taps the map on the point nearest the tip of pin index that no pin drawn after it covers. */
	private static void tapPin(MapView map, LocationOverlay overlay, int index) {
		// Scans pin index's area from its bottom row up and left to right, as offsets from the
		// pin's point. For each pixel it checks every pin of higher index, which is drawn on top,
		// by moving the pixel into that pin's offsets: a pixel 3 px right of pin i's point, with
		// pin j 10 px to the right of pin i, lies at x = 3 - 10 = -7 from pin j, outside PIN's
		// left edge of -5.
		Point at = map.toPixels(overlay.getItem(index).getPoint());
		// Rect.contains excludes the bottom edge, so the lowest row inside the pin is PIN.bottom -
		// 1, here -1.
		for (int y = PIN.bottom - 1; y >= PIN.top; y--) {
			for (int x = PIN.left; x < PIN.right; x++) {
				boolean covered = false;
				for (int j = index + 1; j < overlay.size(); j++) {
					Point other = map.toPixels(overlay.getItem(j).getPoint());
					covered |= PIN.contains(at.x + x - other.x, at.y + y - other.y);
				}
				if (!covered) {
					long now = SystemClock.uptimeMillis();
					// A down and an up at the same spot and time, so the map sees a tap and not a
					// drag.
					for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
						map.dispatchTouchEvent(MotionEvent.obtain(now, now, action, at.x + x, at.y + y, 0));
					}
					shadowOf(Looper.getMainLooper()).idle();
					return;
				}
			}
		}
		// Reached only when every pixel of the pin lies under a later pin.
		fail("pin " + index + " is covered");
	}

	private static String balloonLine(MapView map, int line) {
		return ((TextView) ((ViewGroup) balloon(map)).getChildAt(line)).getText().toString();
	}

	private static View balloon(MapView map) {
		// After a pin tap the balloon is taken to be the first visible child view of the map.
		for (int i = 0; i < map.getChildCount(); i++) {
			if (map.getChildAt(i).getVisibility() == View.VISIBLE) return map.getChildAt(i);
		}
		return null;
	}

	@Test
	public void mapShowsEveryLocationAndABalloonTapOpensItsDetailsWithBackToTheFullMap() throws Exception {
		openContactTab();
		tap(contact, R.id.contactMenuLocationsMap);
		MapView map = contact.findViewById(R.id.mapview);
		// The map must have been laid out, since toPixels and the bounds check below use its size.
		assertTrue(map.getWidth() > 0);
		LocationOverlay overlay = (LocationOverlay) map.getOverlays().get(0);
		assertEquals(5, overlay.size());
		for (int i = 0; i < 5; i++) {
			OverlayItem item = overlay.getItem(i);
			// Only Stuttgart, the headquarters, carries a marker of its own, drawn from
			// map_pin_blue; the other items have none.
			boolean blue = item.getSnippet().equals("Stuttgart");
			assertEquals(blue, item.getMarker(0) != null);
			if (blue) assertEquals(R.drawable.map_pin_blue, resourceOf(item.getMarker(0)));
		}
		// The app asks for 100 degrees, its clamp: level 2, 180 degrees, is the closest that holds it.
		assertEquals(180000000, map.getLongitudeSpan());
		// The centre is the midpoint of the two bounding values: latitude (57708900 + (-23550500))
		// / 2 = 17079200 microdegrees.
		assertEquals((57708900 - 23550500) / 2, map.getMapCenter().getLatitudeE6());
		assertEquals((16373800 - 87629800) / 2, map.getMapCenter().getLongitudeE6());

		for (int i = 0; i < 5; i++) {
			Point p = map.toPixels(overlay.getItem(i).getPoint());
			// Each pin must lie on screen before it is tapped, or the tap could not reach it.
			assertTrue(p + " outside", p.x >= 0 && p.x < map.getWidth() && p.y >= 0 && p.y < map.getHeight());
			tapPin(map, overlay, i);
			assertEquals(overlay.getItem(i).getSnippet(), balloonLine(map, 1));
		}
		// Tapping pin 0 again after the others shows that a balloon follows the last tap.
		tapPin(map, overlay, 0);
		assertEquals("Sealing Products Inc.", balloonLine(map, 0));
		assertEquals("Chicago", balloonLine(map, 1));
		// A click on the balloon opens that location's details page.
		balloon(map).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Sealing Products Inc.", text(R.id.contact_location_details_title));

		tap(contact, R.id.contactDetailsMapButton);
		assertSame(map.getParent(), flipper.getCurrentView());
		// The details' map button shows a map with this one location only.
		assertEquals(1, ((LocationOverlay) map.getOverlays().get(0)).size());
		contact.onBackPressed();
		assertEquals("Chicago", text(R.id.contact_location_details_subtitle));
		contact.onBackPressed();
		assertSame(map.getParent(), flipper.getCurrentView());
		assertEquals(5, ((LocationOverlay) map.getOverlays().get(0)).size());
		// Back from the single-location map and then from the details returns to the five-pin map,
		// leaving the menu and map pages.
		assertEquals(2, flipper.getChildCount());
	}

	@Test
	public void contactFormValidatesThenMailsTheChosenLocationAndResets() throws Exception {
		openContactTab();
		tap(contact, R.id.contactMenuContactForm);
		assertEquals("Contact form", pageTitle(flipper));
		// The label colour before validation, used to check that a valid field keeps it.
		int normal = labelOf(contact.findViewById(R.id.contactGivenName)).getCurrentTextColor();
		type(contact, R.id.contactGivenName, "Ann");
		type(contact, R.id.contactEmail, "not-an-address");
		tap(contact, R.id.contactSubmitButton);
		// An invalid form starts no mail intent and only shows a toast.
		assertNull(nextStarted());
		assertEquals("Please fill in the fields marked in orange.", ShadowToast.getTextOfLatestToast());
		int orange = context().getResources().getColor(R.color.skfOrange);
		// The missing family name and the malformed email turn their labels orange, the filled
		// given name does not, and focus moves to the family name.
		assertEquals(orange, labelOf(contact.findViewById(R.id.contactFamilyName)).getCurrentTextColor());
		assertEquals(orange, labelOf(contact.findViewById(R.id.contactEmail)).getCurrentTextColor());
		assertEquals(normal, labelOf(contact.findViewById(R.id.contactGivenName)).getCurrentTextColor());
		assertTrue(contact.findViewById(R.id.contactFamilyName).isFocused());

		type(contact, R.id.contactFamilyName, "Lee");
		type(contact, R.id.contactPhone, "+1 555 0100");
		type(contact, R.id.contactEmail, "ann@acme.example");
		type(contact, R.id.contactRemarks, "Call me");
		tap(contact, R.id.contactSubmitButton);
		assertNull(nextStarted());
		// With every text field valid, the location spinner, still on entry 0, is the one field
		// flagged.
		assertEquals(orange, labelOf(contact.findViewById(R.id.contactLocationSpinner)).getCurrentTextColor());
		// Entry 5 is Vienna, whose address becomes the mail's recipient.
		choose(contact, R.id.contactLocationSpinner, 5);
		tap(contact, R.id.contactCheckboxPrice);
		tap(contact, R.id.contactSubmitButton);
		Intent mail = nextStarted();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] {"vienna@vendor.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		// Each request also goes in blind copy to the configured RFQ recipients.
		assertArrayEquals(AppConfigInterface.RFQMAIL_RECIPIENT, mail.getStringArrayExtra(Intent.EXTRA_BCC));
		String body = mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
		assertTrue(body, body.contains("Contact request"));
		assertTrue(body, body.contains("Price: yes"));
		assertTrue(body, body.contains("Call me"));

		// Reset empties the text fields, puts the spinner back on entry 0 and clears the
		// checkboxes.
		tap(contact, R.id.contactResetButton);
		assertEquals("", ((TextView) contact.findViewById(R.id.contactFamilyName)).getText().toString());
		assertEquals(0, ((Spinner) contact.findViewById(R.id.contactLocationSpinner)).getSelectedItemPosition());
		assertFalse(((CheckBox) contact.findViewById(R.id.contactCheckboxPrice)).isChecked());
	}
}
