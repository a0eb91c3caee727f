/*
 * Checks AppTabActivity: its four labelled tabs with icons, Products first, a new intent whose
 * focus_tab extra selects a tab, and rebuilding the parsed content lists from saved instance state
 * after they were cleared from the application.
 */
package com.soltador.seals.global;

import static com.soltador.seals.global.AppTestSupport.*;
import static org.junit.Assert.*;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabWidget;
import android.widget.TextView;

import com.soltador.seals.global.activities.AppTabActivity;
import com.soltador.seals.global.activities.ProductActivity;
import com.soltador.seals.global.application.SKFApplication;
import com.soltador.seals.global.util.Location;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

/** The tab screen. */
@RunWith(RobolectricTestRunner.class)
public class TabScreenTest {

	@Test
	public void fourTabsWithProductsFirstRestoredListsAndFocusTab() throws Exception {
		SKFApplication app = SKFApplication.getInstance();
		app.setLegalAccepted();
		// The content is loaded before the tab screen builds its tabs from it.
		loadContent();
		ActivityController<AppTabActivity> controller = controller(new Intent(context(), AppTabActivity.class));
		TabActivity tabs = controller.get();
		TabWidget widget = tabs.getTabHost().getTabWidget();
		String[] labels = {"Products", "Videos", "RFQ", "Contact"};
		assertEquals(4, widget.getTabCount());
		for (int i = 0; i < 4; i++) {
			assertEquals(labels[i], ((TextView) widget.getChildTabViewAt(i).findViewById(android.R.id.title)).getText().toString());
			assertNotNull(((ImageView) widget.getChildTabViewAt(i).findViewById(android.R.id.icon)).getDrawable());
		}
		assertEquals("products", tabs.getTabHost().getCurrentTabTag());
		assertTrue(currentTab(tabs) instanceof ProductActivity);

		// A new intent with focus_tab "rfq" switches the running tab screen to the RFQ tab.
		controller.newIntent(new Intent(context(), AppTabActivity.class).putExtra("focus_tab", "rfq"));
		assertEquals("rfq", tabs.getTabHost().getCurrentTabTag());

		// The process is gone: only the saved state still holds the parsed lists.
		Bundle saved = new Bundle();
		// State is saved before destruction; afterwards every list held by the application is
		// cleared, the locations to an empty list.
		controller.saveInstanceState(saved).pause().stop().destroy();
		app.setProducts(null);
		app.setHotspots(null);
		app.setVideos(null);
		app.setSalesAreas(null);
		app.setLocations(new ArrayList<Location>());
		app.setHeadquarter(null);
		app.setAreas(null);
		// Built from the saved bundle, the screen puts every list back with its parsed size and
		// keeps the RFQ tab selected.
		TabActivity again = org.robolectric.Robolectric.buildActivity(AppTabActivity.class).setup(saved).get();
		assertEquals(7, app.getProducts().size());
		assertEquals(5, app.getHotspots().size());
		assertEquals(2, app.getVideos().size());
		assertEquals(2, app.getSalesAreas().size());
		assertEquals(5, app.getLocations().size());
		assertEquals("Stuttgart", app.getHeadquarter().getSubtitle());
		assertEquals(4, app.getAreas().size());
		assertEquals("rfq", again.getTabHost().getCurrentTabTag());
		ListView list = selectTab(again, 0).findViewById(R.id.skf_listView);
		// The Products list is rebuilt from the restored products.
		assertEquals(7, list.getAdapter().getCount());
	}
}
