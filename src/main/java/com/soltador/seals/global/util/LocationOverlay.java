/*
 * Collects map items for a balloon overlay and sends balloon taps to the contact screen.
 * addOverlay stores each item, and the base class reads the items back through size and
 * createItem.
 */
package com.soltador.seals.global.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.readystatesoftware.mapviewballoons.BalloonItemizedOverlay;
import com.soltador.seals.global.activities.ContactActivity;

import java.util.ArrayList;

public class LocationOverlay extends BalloonItemizedOverlay<OverlayItem> {
	private ArrayList<OverlayItem> m_overlays = new ArrayList<OverlayItem>();
	private Context mContext;

	public LocationOverlay(Drawable defaultMarker, MapView mapView) {
		super(defaultMarker, mapView);
		mContext = mapView.getContext();
	}

	public void addOverlay(OverlayItem overlay) {
		setBalloonBottomOffset(inPixels(30));
		m_overlays.add(overlay);
		// populate makes the base class re-read size and createItem, so it follows every add.
		populate();
	}
	
	@Override
	public void hideBalloon() {	
		super.hideBalloon();
	}
	
	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) { 
        super.draw(canvas, mapView, false); 
    }

	@Override
	protected OverlayItem createItem(int i) {
		return m_overlays.get(i);
	}

	@Override
	public int size() {
		return m_overlays.size();
	}

	@Override
	protected boolean onBalloonTap(int index, OverlayItem item) {
		// Expects the map's context to be a ContactActivity and the item to come from
		// Location.toOverlayItem.
		ContactActivity act = (ContactActivity) mContext;
		act.showLocationDetails(((Location.LocationOverlayItem)item).getLocation());

		return true;
	}
	
	private int inPixels(float dip) {
		final float SCALE = mContext.getResources().getDisplayMetrics().density;
		// Rounds to nearest: 30 dp at density 1.5 gives 45.5, cast to 45.
		return (int) (dip * SCALE + 0.5f);
	}
}
