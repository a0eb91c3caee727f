/*
 * Stand-in for the Google Maps add-on's MapView (com.google.android.maps). No map renderer or tile
 * service is rebuilt: this view shows no map, only its overlays, placed by a plain linear
 * projection of the centre and zoom level that its MapController keeps. Level 1 shows 360 degrees
 * of longitude across the view's width, each level halves that, and the latitude shown is in the
 * same proportion to the view's height. A tap is offered to the overlays, topmost first.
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
	private final MapController controller = new MapController(this);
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
		return latitudeSpanAt(controller.getZoomLevel());
	}

	public int getLongitudeSpan() {
		return longitudeSpanAt(controller.getZoomLevel());
	}

	public int getZoomLevel() {
		return controller.getZoomLevel();
	}

	int longitudeSpanAt(int level) {
		return 360000000 >> (level - 1);
	}

	int latitudeSpanAt(int level) {
		return (int) ((long) longitudeSpanAt(level) * getHeight() / Math.max(getWidth(), 1));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		controller.onSizeKnown();
	}

	public Point toPixels(GeoPoint p) {
		GeoPoint c = controller.getCenter();
		int x = getWidth() / 2 + (int) ((long) (p.getLongitudeE6() - c.getLongitudeE6()) * getWidth() / getLongitudeSpan());
		int y = getHeight() / 2 - (int) ((long) (p.getLatitudeE6() - c.getLatitudeE6()) * getHeight() / Math.max(getLatitudeSpan(), 1));
		return new Point(x, y);
	}

	public GeoPoint fromPixels(int x, int y) {
		GeoPoint c = controller.getCenter();
		int lon = c.getLongitudeE6() + (int) ((long) (x - getWidth() / 2) * getLongitudeSpan() / Math.max(getWidth(), 1));
		int lat = c.getLatitudeE6() - (int) ((long) (y - getHeight() / 2) * getLatitudeSpan() / Math.max(getHeight(), 1));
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
