/*
 * Shows a caller-owned list of LocationListItem as rows, each row an inflated mResource layout
 * whose mTextViewResourceId text view holds the item's subtitle. The superclass is built without
 * objects, so getCount, getItem and getView all read mItems instead, and the caller's list decides
 * both what is shown and what a click returns.
 */
package com.soltador.seals.global.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Lists sales areas or locations by their subtitle. Like SkfListArrayAdapter, rows come from the
 * caller's list, and getItem returns the list's own item.
 */
public class LocationArrayAdapter extends ArrayAdapter<LocationListItem> {
	private int mResource;
	private int mTextViewResourceId;
	/**
	 * The caller's list itself, held by reference; the superclass's own array stays empty.
	 */
	private ArrayList<? extends LocationListItem> mItems;
	private LayoutInflater mInflater;

	public LocationArrayAdapter(Context context, int resource, int textViewResourceId, ArrayList<? extends LocationListItem> objects) {
		super(context, resource, textViewResourceId);
		mResource = resource;
		mTextViewResourceId = textViewResourceId;
		mItems = objects;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row keeps its layout, and only its text is set again below.
		if (convertView == null) {
			convertView = mInflater.inflate(mResource, parent, false);
		}
		((TextView) convertView.findViewById(mTextViewResourceId)).setText(mItems.get(position).getSubtitle());
		return convertView;
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public LocationListItem getItem(int position) {
		return mItems.get(position);
	}
}
