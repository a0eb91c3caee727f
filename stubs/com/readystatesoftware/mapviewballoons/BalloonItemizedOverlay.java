/*
 * Small working replacement of the map balloon library (com.readystatesoftware.mapviewballoons),
 * which no registry serves, written from its callers: a tap on an item shows a balloon with the
 * item's title and snippet on the MapView above the point, lifted by the bottom offset; a tap on
 * the balloon calls onBalloonTap(index, item).
 */
package com.readystatesoftware.mapviewballoons;

import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

/**
 * Builds the balloon as a plain white LinearLayout holding two TextViews on the first tap, then
 * reuses it and only moves it by its margins, unlike the library, whose balloon is inflated from
 * its own layout and has a close button.
 */
public abstract class BalloonItemizedOverlay<Item extends OverlayItem> extends ItemizedOverlay<Item> {
	private final MapView mapView;
	private LinearLayout balloonView;
	private TextView title;
	private TextView snippet;
	private int bottomOffset;
	private int currentIndex;

	public BalloonItemizedOverlay(Drawable defaultMarker, MapView mapView) {
		super(defaultMarker);
		this.mapView = mapView;
	}

	public void setBalloonBottomOffset(int pixels) {
		bottomOffset = pixels;
	}

	protected boolean onBalloonTap(int index, Item item) {
		return false;
	}

	@Override
	protected final boolean onTap(int index) {
		currentIndex = index;
		Item item = getItem(index);
		if (balloonView == null) {
			balloonView = new LinearLayout(mapView.getContext());
			balloonView.setOrientation(LinearLayout.VERTICAL);
			balloonView.setBackgroundColor(Color.WHITE);
			title = new TextView(mapView.getContext());
			title.setTextColor(Color.BLACK);
			snippet = new TextView(mapView.getContext());
			snippet.setTextColor(Color.DKGRAY);
			balloonView.addView(title);
			balloonView.addView(snippet);
			balloonView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onBalloonTap(currentIndex, getItem(currentIndex));
				}
			});
		}
		title.setText(item.getTitle());
		snippet.setText(item.getSnippet());
		balloonView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		Point p = mapView.toPixels(item.getPoint());
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT);
		params.leftMargin = p.x - balloonView.getMeasuredWidth() / 2;
		params.topMargin = p.y - bottomOffset - balloonView.getMeasuredHeight();
		if (balloonView.getParent() == null) {
			mapView.addView(balloonView, params);
		} else {
			balloonView.setLayoutParams(params);
		}
		balloonView.setVisibility(View.VISIBLE);
		return true;
	}

	public void hideBalloon() {
		if (balloonView != null) {
			balloonView.setVisibility(View.GONE);
		}
	}
}
