/*
 * Stand-in for the Google Maps add-on (com.google.android.maps): keeps the centre and the zoom level
 * of the map it belongs to.
 */
package com.google.android.maps;

public class MapController {
	private static final int MAX_ZOOM_LEVEL = 21;

	private final MapView mapView;
	private GeoPoint center = new GeoPoint(0, 0);
	private int zoomLevel = 1;
	/** A span asked for before the map had its size; zoomed to once it has one. */
	private int[] pendingSpan;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void setCenter(GeoPoint point) {
		center = point;
	}

	/**
	 * Picks the highest level at which the map still holds at least the given spans in both
	 * directions.
	 */
	public void zoomToSpan(int latSpanE6, int lonSpanE6) {
		if (mapView.getWidth() == 0 || mapView.getHeight() == 0) {
			pendingSpan = new int[] {latSpanE6, lonSpanE6};
			return;
		}
		pendingSpan = null;
		int level = 1;
		while (level < MAX_ZOOM_LEVEL && mapView.longitudeSpanAt(level + 1) >= lonSpanE6
				&& mapView.latitudeSpanAt(level + 1) >= latSpanE6) {
			level++;
		}
		zoomLevel = level;
	}

	void onSizeKnown() {
		if (pendingSpan != null) {
			zoomToSpan(pendingSpan[0], pendingSpan[1]);
		}
	}

	GeoPoint getCenter() {
		return center;
	}

	int getZoomLevel() {
		return zoomLevel;
	}
}
