/*
 * Stand-in for the Google Maps add-on's MapView (com.google.android.maps). No map renderer or tile
 * service is rebuilt: this view shows no map, only its overlays, placed by a plain linear
 * projection of the centre and span that its MapController keeps. A tap is offered to the
 * overlays, topmost first.
 */
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {
	private final MapController controller = new MapController();
	private final List<Overlay> overlays = new ArrayList<Overlay>();

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MapController getController() {
		return controller;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public void setBuiltInZoomControls(boolean on) {
	}

	public GeoPoint getMapCenter() {
		return controller.getCenter();
	}

	public int getLatitudeSpan() {
		return controller.getLatitudeSpan();
	}

	public int getLongitudeSpan() {
		return controller.getLongitudeSpan();
	}

	/**
	 * 1 shows the whole earth's 360 degrees of longitude; each level halves the span, up to 21.
	 */
	public int getZoomLevel() {
		int level = 1;
		long span = 360000000L;
		while (level < 21 && span / 2 >= controller.getLongitudeSpan()) {
			span /= 2;
			level++;
		}
		return level;
	}

	private int latitudeSpan() {
		// A single point has no latitude span: the map's proportions give it one.
		int span = controller.getLatitudeSpan();
		return span > 0 ? span : (int) ((long) controller.getLongitudeSpan() * Math.max(getHeight(), 1) / Math.max(getWidth(), 1));
	}

	public Point toPixels(GeoPoint p) {
		GeoPoint c = controller.getCenter();
		int x = getWidth() / 2 + (int) ((long) (p.getLongitudeE6() - c.getLongitudeE6()) * getWidth() / controller.getLongitudeSpan());
		int y = getHeight() / 2 - (int) ((long) (p.getLatitudeE6() - c.getLatitudeE6()) * getHeight() / latitudeSpan());
		return new Point(x, y);
	}

	public GeoPoint fromPixels(int x, int y) {
		GeoPoint c = controller.getCenter();
		int lon = c.getLongitudeE6() + (int) ((long) (x - getWidth() / 2) * controller.getLongitudeSpan() / Math.max(getWidth(), 1));
		int lat = c.getLatitudeE6() - (int) ((long) (y - getHeight() / 2) * latitudeSpan() / Math.max(getHeight(), 1));
		return new GeoPoint(lat, lon);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		for (Overlay overlay : new ArrayList<Overlay>(overlays)) {
			overlay.draw(canvas, this, false);
		}
		super.dispatchDraw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			GeoPoint p = fromPixels((int) event.getX(), (int) event.getY());
			for (int i = overlays.size() - 1; i >= 0; i--) {
				if (overlays.get(i).onTap(p, this)) return true;
			}
		}
		return true;
	}
}
