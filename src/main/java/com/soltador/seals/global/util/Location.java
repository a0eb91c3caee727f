/*
 * Holds one contact location and turns it into a map item. toOverlayItem wraps the location in a
 * LocationOverlayItem, which keeps a reference back, so a tapped map item leads to its Location; a
 * "blue" pin color also attaches a custom marker.
 */
package com.soltador.seals.global.util;

import android.graphics.drawable.Drawable;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.OverlayItem;
import com.soltador.seals.global.R;
import com.soltador.seals.global.application.SKFApplication;

import java.io.Serializable;

public class Location implements LocationListItem, Serializable {
	private static final long serialVersionUID = 1L;
	
	private String title = "";
	private String subtitle = "";
	private String address1 = "";
	private String address2 = "";
	private String address3 = "";
	private String address4 = "";
	private String phone = "";
	private String email = "";
	private String web = "";
	/**
	 * Only "blue" changes the marker in toOverlayItem; any other value keeps the overlay's default
	 * pin.
	 */
	private String pinColor = "red";
	
	private double lng;
	private double lat;
	
	private boolean isMain;
	
	/**
	 * Leaves every other string at its empty default, both coordinates at 0.0 and isMain false.
	 */
	public Location(String subTitle) {
		this.subtitle = subTitle;
	}
	
	public Location(String title, String subtitle, String address1, String address2, String address3, 
			String address4, String phone, String email, String web, double lng, double lat, String pinColor, boolean isMain) {
		this.title = title;
		this.subtitle = subtitle;
		this.address1 = address1;
		this.address2 = address2;
		this.address3 = address3;
		this.address4 = address4;
		this.phone = phone;
		this.email = email;
		this.web = web;
		this.lng = lng;
		this.lat = lat;
		this.pinColor = pinColor;
		this.isMain = isMain;		
	}
	
	public String getTitle() {return this.title;}
	public String getSubtitle() {return this.subtitle;}
	public String getAddress1() {return this.address1;}
	public String getAddress2() {return this.address2;}
	public String getAddress3() {return this.address3;}
	public String getAddress4() {return this.address4;}
	public String getPhone() {return this.phone;}
	public String getEmail() {return this.email;}
	public String getWeb() {return this.web;}
	public double getLng() {return this.lng;}
	public double getLat() {return this.lat;}
	public String getPinColor() {return this.pinColor;}
	public boolean isMain() {return this.isMain;}
	
	@Override
	public String toString() {
		return this.subtitle;
	}
	
	public LocationOverlayItem toOverlayItem() {
		// GeoPoint takes microdegrees as ints, so each coordinate is scaled by one million and
		// truncated: a latitude of 48.1234567 becomes 48123456.
		LocationOverlayItem item = new LocationOverlayItem(this, new GeoPoint((int)(this.lat * 1E6),(int) (this.lng * 1E6)), this.title, this.subtitle);

		if (pinColor.equals("blue")) {
			Drawable marker = SKFApplication.getInstance().getResources().getDrawable(R.drawable.map_pin_blue);
			int markerWidth = marker.getIntrinsicWidth();
			int markerHeight = marker.getIntrinsicHeight();
			// Bounds are relative to the map point: for a 50 px wide marker the box runs from -9
			// to 41 horizontally and from minus the height to 0 vertically, so the point sits on
			// the bottom edge, 18% in from the left.
			marker.setBounds((int)(-markerWidth*0.18), -markerHeight, (int)(markerWidth*0.82), 0);
			item.setMarker(marker);
		}

		return item;
	}
	
	public static class LocationOverlayItem extends OverlayItem {
		private Location location;

		public LocationOverlayItem(Location location, GeoPoint gp, String title, String snippet) {
			super(gp, title, snippet);
			this.location = location;
		}

		public Location getLocation() {
			return location;
		}		
	}
}
