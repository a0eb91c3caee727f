/*
 * Fills list rows for SkfListItem entries, showing each item's menu title in an asset font and its
 * menu image as a thumbnail. The entries are kept in mItems rather than handed to ArrayAdapter, so
 * getCount and getItem are overridden to read from that list.
 */
package com.soltador.seals.global.util;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltador.seals.global.R;

import java.util.ArrayList;

public class SkfListArrayAdapter extends ArrayAdapter<SkfListItem> {
	private int mResource;
	private ArrayList<? extends SkfListItem> mItems;
	private Context mContext;
	/**
	 * Static, so each new adapter replaces the inflater shared by all instances.
	 */
	private static LayoutInflater mInflater;

	public SkfListArrayAdapter(Context context, int resource, int textViewResourceId, ArrayList<? extends SkfListItem> objects) {
		super(context, resource, textViewResourceId);	
		mResource = resource;
		mItems = objects;
		mContext = context;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}


	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			// Reuses a recycled row when the list offers one; otherwise inflates the given layout.
			convertView = mInflater.inflate(mResource, parent, false);
		}

		TextView tv = (TextView) convertView.findViewById(R.id.skflist_title_text);
		tv.setText(mItems.get(position).getMenuTitle());
		Typeface font = Typeface.createFromAsset(mContext.getAssets(), mContext.getResources().getString(R.string.font_skflistitems));
		tv.setTypeface(font);

		// Looks the image up by resource name, which works because Product and Video strip file
		// extensions.
		int image = mContext.getResources().getIdentifier(mItems.get(position).getMenuImage(), "drawable", mContext.getPackageName());
		if (image == 0) image = R.drawable.nopic;//if no drawable with that name exists, show the placeholder
		((ImageView)convertView.findViewById(R.id.skflist_thumbnail_image)).setImageResource(image);

		return convertView;
	} 

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public SkfListItem getItem(int position) {
		return mItems.get(position);
	}
}
