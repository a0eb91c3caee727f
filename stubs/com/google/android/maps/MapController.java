/*
 * Stand-in for the Google Maps add-on (com.google.android.maps): keeps the centre and the span that
 * the map shows.
 */
package com.google.android.maps;

public class MapController {
	private GeoPoint center = new GeoPoint(0, 0);
	private int latitudeSpanE6 = 180000000;
	private int longitudeSpanE6 = 360000000;

	public void setCenter(GeoPoint point) {
		center = point;
	}

	public void zoomToSpan(int latSpanE6, int lonSpanE6) {
		latitudeSpanE6 = latSpanE6;
		longitudeSpanE6 = lonSpanE6;
	}

	GeoPoint getCenter() {
		return center;
	}

	int getLatitudeSpan() {
		return latitudeSpanE6;
	}

	int getLongitudeSpan() {
		return longitudeSpanE6;
	}
}
