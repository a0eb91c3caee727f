/*
 * Groups a titled list of Location entries; getSubtitle returns the title so an area can share a
 * LocationListItem list with single locations. The empty constructor leaves locations null.
 */
package com.soltador.seals.global.util;

import java.io.Serializable;
import java.util.ArrayList;

public class SalesArea implements LocationListItem, Serializable {
	private static final long serialVersionUID = 1L;

	private String title = "";
	private ArrayList<Location> locations;

	public SalesArea() {}
	
	public SalesArea(String title, ArrayList<Location> locations) {
		this.title = title;
		this.locations = locations;
	}

	public String getSubtitle() {
		return this.title;
	}

	public ArrayList<Location> getLocations() {
		return this.locations;
	}
}
