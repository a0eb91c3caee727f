/*
 * Hosts the main screen as four tabs (products, videos, rfq, contact), each running its own
 * activity. It also carries the shared data held by the SKFApplication singleton through activity
 * recreation. onSaveInstanceState writes eight values under fixed keys, and onCreate reads the
 * same keys back into the singleton before any tab is built. onNewIntent switches tabs using the
 * tag passed in the "focus_tab" extra, which must match one of the tags given to addTab here.
 */
package com.soltador.seals.global.activities;

import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.widget.TabHost;

import com.soltador.seals.global.R;
import com.soltador.seals.global.application.SKFApplication;
import com.soltador.seals.global.util.Location;
import com.soltador.seals.global.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

public class AppTabActivity extends TabActivity {

	private static final String TAG = AppTabActivity.class.getSimpleName();
	private TabHost mTabHost;
	private Intent mIntent;
	private Resources mRes;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Only a recreated activity gets a bundle; refilling the singleton before the tabs are
		// added means child activities that read it in onCreate, such as VideosActivity reading
		// getVideos, see restored lists.
		if (savedInstanceState != null) {
			Log.d(TAG, "Restoring from savedInstance");
			// The keys must match those written in onSaveInstanceState; the raw casts trust that
			// each key holds the type its setter expects.
			SKFApplication.getInstance().setProducts((ArrayList) savedInstanceState.getSerializable("mProducts"));
			SKFApplication.getInstance().setHotspots((ArrayList) savedInstanceState.getSerializable("mHotspots"));
			SKFApplication.getInstance().setVideos((ArrayList) savedInstanceState.getSerializable("mVideos"));
			SKFApplication.getInstance().setSalesAreas((ArrayList) savedInstanceState.getSerializable("mSalesAreas"));
			SKFApplication.getInstance().setLocations((ArrayList) savedInstanceState.getSerializable("mLocations"));
			SKFApplication.getInstance().setHeadquarter((Location) savedInstanceState.getSerializable("mHeadquarter"));
			SKFApplication.getInstance().setAreas((ArrayList) savedInstanceState.getSerializable("mAreas"));
			SKFApplication.getInstance().setRfqParams((HashMap) savedInstanceState.getSerializable("mRfqParams"));
		}

		setContentView(R.layout.tab_host);
		// mRes must be set before the first addTab call, which reads labels and icons through it.
		mRes = getResources();
		mTabHost = getTabHost();
		// A new Intent is built for each tab, so reassigning the field leaves the intents of tabs
		// already added unchanged.
		mIntent = new Intent().setClass(this, ProductActivity.class);
		addTab(mTabHost, R.string.tabtitle_products, "products", R.drawable.ic_tab_products, mIntent);

		mIntent = new Intent().setClass(this, VideosActivity.class);
		addTab(mTabHost, R.string.tabtitle_videos, "videos", R.drawable.ic_tab_videos, mIntent);

		mIntent = new Intent().setClass(this, RfqActivity.class);
		addTab(mTabHost, R.string.tabtitle_rfq, "rfq", R.drawable.ic_tab_rfq, mIntent);

		mIntent = new Intent().setClass(this, ContactActivity.class);
		addTab(mTabHost, R.string.tabtitle_contact, "contact", R.drawable.ic_tab_contact, mIntent);

		// Index 0 is the first tab added, so products opens first.
		mTabHost.setCurrentTab(0);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// These are the same eight keys onCreate reads; a key renamed here must be renamed there
		// too.
		outState.putSerializable("mProducts", SKFApplication.getInstance().getProducts());
		outState.putSerializable("mHotspots", SKFApplication.getInstance().getHotspots());
		outState.putSerializable("mVideos", SKFApplication.getInstance().getVideos());
		outState.putSerializable("mSalesAreas", SKFApplication.getInstance().getSalesAreas());
		outState.putSerializable("mLocations", SKFApplication.getInstance().getLocations());
		outState.putSerializable("mHeadquarter", SKFApplication.getInstance().getHeadquarter());
		outState.putSerializable("mAreas", SKFApplication.getInstance().getAreas());
		outState.putSerializable("mRfqParams", SKFApplication.getInstance().getRfqParams());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The tag is one of "products", "videos", "rfq" or "contact", as assigned in onCreate.
		mTabHost.setCurrentTabByTag((String) intent.getExtras().get("focus_tab"));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "Activity destroyed");
	}

	/**
	 * The tag is how onNewIntent finds this tab, and the label and icon are resource ids resolved
	 * through mRes.
	 */
	public void addTab(TabHost tabHost, int labelId, String tag, int drawableId, Intent intent) {
		TabHost.TabSpec spec = tabHost.newTabSpec(tag);
		spec.setContent(intent);
		spec.setIndicator(mRes.getString(labelId), mRes.getDrawable(drawableId));
		tabHost.addTab(spec);
	}

}
