/*
 * Loads the shipped content with the app's own parser and checks what it leaves in SKFApplication:
 * the product tree, the hotspots, the areas inherited by items, the sales areas, the sorted
 * locations and the headquarters. The last test swaps in an application whose raw content is
 * cut-off XML and checks that the splash logs the failure and stays open with no products.
 */
package com.soltador.seals.global;

import static com.soltador.seals.global.AppTestSupport.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.res.Resources;

import com.soltador.seals.global.application.SKFApplication;
import com.soltador.seals.global.util.Location;
import com.soltador.seals.global.util.Product;
import com.soltador.seals.global.util.SalesArea;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

/** The rules of XMLParserTask that loading the content rests on, on the shipped data. */
@RunWith(RobolectricTestRunner.class)
public class ParserRulesTest {

	/**
	 * Depth-first search by menu title, descending into product lists; the first match in tree
	 * order is returned, or null when none matches.
	 */
	private static Product find(ArrayList<Product> products, String title) {
		for (Product p : products) {
			if (p.getMenuTitle().equals(title)) return p;
			if (p.isProductList()) {
				Product inner = find(p.getProducts(), title);
				if (inner != null) return inner;
			}
		}
		return null;
	}

	@Test
	public void hotspotsResolveToGroupsDefinedAfterTheHousingExample() throws Exception {
		loadContent();
		ArrayList<Product> products = SKFApplication.getInstance().getProducts();
		assertTrue(products.get(0).isHousingExample());
		ArrayList<Product> hotspots = SKFApplication.getInstance().getHotspots();
		String[] groups = {"Rod seals", "Piston seals", "Wipers", "Guide rings", "Static seals"};
		assertEquals(groups.length, hotspots.size());
		for (int i = 0; i < groups.length; i++) {
			// assertSame shows that each hotspot is the group object of the product tree itself,
			// found although the groups come after the housing example at index 0.
			assertSame(find(products, groups[i]), hotspots.get(i));
			assertTrue(hotspots.get(i).isProductList());
		}
	}

	@Test
	public void anItemWithoutAreaTakesTheAreaLastSeen() throws Exception {
		loadContent();
		ArrayList<Product> products = SKFApplication.getInstance().getProducts();
		assertEquals("Seals", find(products, "Rod seal S01").getArea());
		// S02, K02 and W01 name no area of their own, so each takes Seals, the last area the
		// parser read before them.
		assertEquals("Seals", find(products, "Rod seal S02").getArea());
		assertEquals("Seals", find(products, "Piston seal K02").getArea());
		assertEquals("Seals", find(products, "Wiper set W01").getArea());
		assertEquals("Guide rings", find(products, "Guide ring F01").getArea());
		assertEquals(Arrays.asList("Seals", "Guide rings", "Static seals", "Large diameter seals"), SKFApplication.getInstance().getAreas());
		// An item without detail text gets an empty string rather than null.
		assertEquals("", find(products, "Rod seal S02").getDetailText());
		assertEquals("a01_a", find(products, "Rod seal S01").getDetailImage());
	}

	@Test
	public void regionsGiveSalesAreasAFlatSortedListAndTheHeadquarters() throws Exception {
		loadContent();
		ArrayList<SalesArea> areas = SKFApplication.getInstance().getSalesAreas();
		assertEquals("Europe", areas.get(0).getSubtitle());
		assertEquals(3, areas.get(0).getLocations().size());
		assertEquals("Americas", areas.get(1).getSubtitle());
		assertEquals(2, areas.get(1).getLocations().size());
		ArrayList<String> subtitles = new ArrayList<String>();
		for (Location l : SKFApplication.getInstance().getLocations()) subtitles.add(l.getSubtitle());
		// The flat list holds every location of every region, sorted by subtitle.
		assertEquals(Arrays.asList("Chicago", "Gothenburg", "Sao Paulo", "Stuttgart", "Vienna"), subtitles);
		Location hq = SKFApplication.getInstance().getHeadquarter();
		assertEquals("Stuttgart", hq.getSubtitle());
		assertTrue(hq.isMain());
		// The headquarters gets a blue pin, while ordinary locations such as Chicago get red.
		assertEquals("blue", hq.getPinColor());
		assertEquals(48.7758, hq.getLat(), 1e-9);
		assertEquals("red", SKFApplication.getInstance().getLocations().get(0).getPinColor());
	}

	/** An application whose raw content cannot be parsed. */
	public static class BrokenContentApplication extends SKFApplication {
		@Override
		public Resources getResources() {
			Resources real = super.getResources();
			// A Resources over the real assets, display and configuration, so only openRawResource
			// changes.
			return new Resources(real.getAssets(), real.getDisplayMetrics(), real.getConfiguration()) {
				@Override
				public InputStream openRawResource(int id) {
					// Every raw resource opens as this document, whose elements are never closed,
					// so parsing fails.
					return new ByteArrayInputStream("<products><product type=\"item\">".getBytes());
				}
			};
		}
	}

	@Test
	@Config(application = BrokenContentApplication.class)
	public void aParseFailureIsLoggedAndTheSplashStays() throws Exception {
		SKFApplication.getInstance().setLegalAccepted();
		Activity splash = start(launcherIntent());
		waitFor(() -> !ShadowLog.getLogsForTag("SplashActivity").isEmpty());
		assertEquals("parse failed", ShadowLog.getLogsForTag("SplashActivity").get(0).msg);
		// Waits in real time, then until no thread runs SplashActivity code, so that a late finish
		// call would show in isFinishing.
		Thread.sleep(2300);
		waitFor(() -> !splashIsWaiting());
		assertFalse(splash.isFinishing());
		// After a failed parse the product list stays null.
		assertNull(SKFApplication.getInstance().getProducts());
	}
}
