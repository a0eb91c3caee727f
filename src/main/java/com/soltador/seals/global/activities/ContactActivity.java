/*
 * Drives the contact tab inside a parent TabActivity by treating a SafeViewFlipper as a stack of
 * screens. The first child is the menu; each action inflates a screen, appends it and calls
 * showNext, and onBackPressed shows the second-to-last child and removes the last. Menu buttons
 * lead to headquarters details, a sales-area or location list, a map of locations, a contact form
 * and a separate legal activity, while list items lead on to location details whose rows and
 * buttons start map, dial, mail, browser and route intents. A single map layout is inflated once
 * in onCreate and moved in and out of the stack, so showMap and onBackPressed must keep it from
 * having two parents. The form's views are bound to static fields when the form is shown, then
 * read by validateForm, resetForm and sendContactMail, which hands an HTML-built mail to an app
 * accepting ACTION_SEND of type message/rfc822.
 */
package com.soltador.seals.global.activities;

import android.app.TabActivity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.soltador.seals.global.R;
import com.soltador.seals.global.application.AppConfigInterface;
import com.soltador.seals.global.application.SKFApplication;
import com.soltador.seals.global.util.Location;
import com.soltador.seals.global.util.LocationArrayAdapter;
import com.soltador.seals.global.util.LocationOverlay;
import com.soltador.seals.global.util.Log;
import com.soltador.seals.global.util.SafeViewFlipper;
import com.soltador.seals.global.util.SalesArea;
import com.soltador.seals.global.util.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * This <code>ContactActivity</code> implements the contact tab: headquarters, location list and map,
 * contact form and legal information.
 */
public class ContactActivity extends MapActivity implements 
	AdapterView.OnItemClickListener, View.OnClickListener,
	TabHost.OnTabChangeListener, AdapterView.OnItemSelectedListener {
	
	private static final String TAG = ContactActivity.class.getSimpleName();
	
	/**
	 * Form views, bound by findFormViews each time the form screen is shown; being static, they
	 * are shared by every instance of this activity and keep pointing at the last form inflated.
	 */
	private static ViewGroup mLayoutForm;
	private static EditText mEditCompany;
	private static EditText mEditFamilyName;
	private static EditText mEditGivenName;
	private static EditText mEditPhone;
	private static EditText mEditEmail;
	private static CheckBox mCheckDev;
	private static CheckBox mCheckTech;
	private static CheckBox mCheckPrice;
	private static CheckBox mCheckDate;
	private static CheckBox mCheckInfo;
	private static EditText mEditRemarks;
	private static Spinner mSpinnerCivil;
	private static Spinner mSpinnerLocation;
	private static Button mButtonSubmit;
	private static Button mButtonReset;

	/**
	 * Set in onCreate; every show method uses it to inflate screens with no parent, which addView
	 * then attaches to the flipper.
	 */
	private static LayoutInflater mInflater;

	/**
	 * Activity resources, cached in onCreate for title strings, spinner labels, label colours and
	 * mail text.
	 */
	private static Resources mRes;

    /**
     * True while the headquarters details screen, opened straight from the menu, is on the stack;
     * onBackPressed checks it so leaving that screen does not put the map back, and clears it when
     * only the menu and one screen remain.
     */
    private boolean mHeadquarterShown = false;

	/**
	 * The one map screen: mapLayout is inflated once in onCreate, mapView is the MapView inside
	 * it, and mapController zooms and centres it in displayMapContent.
	 */
	private static MapView mapView;
	private static LinearLayout mapLayout;
	private static MapController mapController;

	/**
	 * The screen stack; after each push or pop the last child is the screen shown.
	 */
	private static SafeViewFlipper mViewFlipper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// After the base setup, the next line registers for tab changes on the parent's TabHost so
		// the keyboard is hidden on tab switches; the cast requires a TabActivity parent.
		super.onCreate(savedInstanceState);
		((TabActivity)getParent()).getTabHost().setOnTabChangedListener(this);
		mInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		mRes = getResources();
		// The flipper in this layout starts with the menu screen, the one child onBackPressed
		// never removes.
		setContentView(R.layout.contact_flipper);

		mViewFlipper = (SafeViewFlipper)findViewById(R.id.contact_viewflipper);
		
		// Applies the contact font to every TextView already in the flipper, including the menu
		// buttons, which are TextView subclasses.
		setViewFonts(mViewFlipper);
		setTitleBar(mViewFlipper, mRes.getString(R.string.tabtitle_contact));

		final Button headquartersButton = (Button)findViewById(R.id.contactMenuHeadquarters);
		headquartersButton.setOnClickListener(this);

		// The headquarters button is shown only when the application has a headquarters location.
		if (SKFApplication.getInstance().getHeadquarter() == null) {
			headquartersButton.setVisibility(View.GONE);
		} else {
			headquartersButton.setVisibility(View.VISIBLE);
		}
		final Button locationListButton = (Button)findViewById(R.id.contactMenuLocationsList);
		locationListButton.setOnClickListener(this);

		final Button locationMapButton = (Button)findViewById(R.id.contactMenuLocationsMap);
		locationMapButton.setOnClickListener(this);

		final Button contactFormButton = (Button)findViewById(R.id.contactMenuContactForm);
		contactFormButton.setOnClickListener(this);

		final Button legalButton = (Button)findViewById(R.id.contactMenuLegal);
		legalButton.setOnClickListener(this);


		// Inflated without a parent and kept for the activity's life, so every map screen reuses
		// the same MapView and controller.
		mapLayout = (LinearLayout)mInflater.inflate(R.layout.contact_map, null);
		mapView = (MapView)mapLayout.findViewById(R.id.mapview);
		mapController = mapView.getController();
		mapView.setBuiltInZoomControls(true);
	}

	@Override
	protected void onResume() {
		// Registers again on resume, because TabHost keeps a single tab-change listener and
		// another tab's activity may have replaced it.
		super.onResume();
		Log.d(TAG,"onResume");
		((TabActivity)getParent()).getTabHost().setOnTabChangedListener(this);
	}

	@Override
	public void onTabChanged(String tabId) {
		// Hides the soft keyboard on a tab switch, for example while typing in the contact form.
		Log.d(TAG,"Contact Tab changed");
		Utils.hideSoftKeyboard(this, getCurrentFocus());
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Screens pushed from a list slide in from the right.
		mViewFlipper.setInAnimation(AnimationUtils.loadAnimation(this,R.anim.slide_in_right));
		mViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(this,R.anim.slide_out_left));
		// Dispatches by the list's id; the tapped list's click listener is removed before pushing
		// so further taps cannot push extra screens, and onBackPressed sets it again once that
		// list is back on top.
		switch (parent.getId()) {
		case R.id.contact_area_list:
			final ListView listView = (ListView)findViewById(R.id.contact_area_list);
			listView.setOnItemClickListener(null);
			// A sales area opens a list of its own locations; a location opens its details screen.
			final SalesArea selSalesArea = (SalesArea)parent.getAdapter().getItem(position);
			final ArrayList<Location> selLocations = selSalesArea.getLocations();
			showLocations(selLocations);
			break;
		case R.id.contact_location_list:
			final ListView locationsList = (ListView)findViewById(R.id.contact_location_list);
			locationsList.setOnItemClickListener(null);
			final Location selLocation = (Location)parent.getAdapter().getItem(position);
			showLocationDetails(selLocation);
			break;
		default:
			break;		
		}
	}

	@Override
	public void onBackPressed() {
		// With only the menu left, the default back behaviour runs; otherwise the top screen is
		// popped with a slide to the right.
		if (mViewFlipper.getChildCount() != 1) {
			mViewFlipper.setInAnimation(AnimationUtils.loadAnimation(this,R.anim.slide_in_left));
			mViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(this,R.anim.slide_out_right));
			// A details screen directly above the menu that was not opened as headquarters is
			// treated as opened from the map, so the map is put back beneath it with all
			// locations. Example: map, a pin's details, then its map button gives [menu, details,
			// map]; back gives [menu, details], and back again inserts the map to get [menu, map,
			// details] before the pop leaves [menu, map].
			if (mViewFlipper.getChildCount()  > 1 && mViewFlipper.getChildAt(mViewFlipper.getChildCount()-1).getTag() instanceof Location && 
					mViewFlipper.getChildAt(mViewFlipper.getChildCount()-2).getId()==R.id.contactMenuLayout && !mHeadquarterShown) {
				mViewFlipper.addView(mapLayout,mViewFlipper.getChildCount()-1);
				final ArrayList<Location> locations = SKFApplication.getInstance().getLocations();
				displayMapContent(locations);
			}

			// Two children means the screen being popped sits on the menu, so the headquarters
			// flag is cleared before returning there.
			if (mViewFlipper.getChildCount() == 2) {
				mHeadquarterShown = false;
			}

			// Shows the screen below first, then removes the old top screen.
			mViewFlipper.setDisplayedChild(mViewFlipper.getChildCount()-2);
			mViewFlipper.removeViewAt(mViewFlipper.getChildCount()-1);
			// If the new top screen is an area or location list, its click listener, removed in
			// onItemClick, is set again.
			ListView listView = (ListView)mViewFlipper.getChildAt(mViewFlipper.getChildCount()-1).findViewById(R.id.contact_area_list);
			if (listView==null) {
				listView = (ListView)mViewFlipper.getChildAt(mViewFlipper.getChildCount()-1).findViewById(R.id.contact_location_list);
			}
			if (listView!=null) {
				listView.setOnItemClickListener(this);
			}
		}
		else {
			super.onBackPressed();
		}
	}

	/**
	 * Every button and row registered with this activity lands here; the slide direction is set up
	 * front for the screens pushed below, even for actions that push nothing.
	 */
	public void onClick(View v) {
		mViewFlipper.setInAnimation(AnimationUtils.loadAnimation(this,R.anim.slide_in_right));
		mViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(this,R.anim.slide_out_left));
		switch(v.getId()) {
		case R.id.contactSubmitButton:
			submitForm();
			break;
		case R.id.contactResetButton:
			resetForm(mLayoutForm);
			break;
		// The address row and map button both show the location stored as the tag of the top
		// screen, which showLocationDetails set on the details screen.
		case R.id.contact_location_details_address_row:
		case R.id.contactDetailsMapButton:
			final Location selectedLocation = (Location)mViewFlipper.getChildAt(mViewFlipper.getChildCount()-1).getTag();
			final ArrayList<Location> locArray = new ArrayList<Location>();
			locArray.add(selectedLocation);
			showMap(locArray);
			break;
		// The phone, email and website rows read their value from the row's second child, the
		// TextView filled in showLocationDetails; the first child is the label.
		case R.id.contact_location_details_phone_row:
			callNumber(((TextView)((ViewGroup)v).getChildAt(1)).getText().toString());
			break;

		case R.id.contact_location_details_email_row:
			sendMail(((TextView)((ViewGroup)v).getChildAt(1)).getText().toString());
			break;

		case R.id.contact_location_details_website_row:
			final Uri uri = Uri.parse("http://" + ((TextView)((ViewGroup)v).getChildAt(1)).getText().toString());
			startActivity(new Intent(Intent.ACTION_VIEW, uri));
			break;

		// Builds a directions URL with the location's coordinates as destination (daddr=lat,lng)
		// and targets the Google Maps app by package and class name.
		case R.id.contactDetailsRouteButton:
			final Location selectedRouteLocation = (Location)mViewFlipper.getChildAt(mViewFlipper.getChildCount()-1).getTag();
			final Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?daddr=" + selectedRouteLocation.getLat() + "," + selectedRouteLocation.getLng()));
			intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
			startActivity(intent);
			break;
		// Headquarters is checked again because the button's visibility was decided once in
		// onCreate; the flag tells onBackPressed not to restore the map.
		case R.id.contactMenuHeadquarters:
			if (SKFApplication.getInstance().getHeadquarter() != null) {
				mHeadquarterShown = true;
				showLocationDetails(SKFApplication.getInstance().getHeadquarter());
			}
			break;
		// Sales areas are preferred; when the application returns null for them, the flat location
		// list is shown instead.
		case R.id.contactMenuLocationsList:
			final ArrayList<SalesArea> salesAreas = SKFApplication.getInstance().getSalesAreas();
			if (salesAreas != null) {
				showSalesAreas(salesAreas);
			}
			else {
				final ArrayList<Location> locations = SKFApplication.getInstance().getLocations();
				showLocations(locations);
			}
			break;
		case R.id.contactMenuLocationsMap:
			final ArrayList<Location> locations = SKFApplication.getInstance().getLocations();
			showMap(locations);
			break;
		case R.id.contactMenuContactForm:
			showContactForm();
			break;
		case R.id.contactMenuLegal:
			showLegal();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
		// Reapplies the contact font to the spinner's child views after each selection so the
		// shown item keeps the custom font; this also covers the form spinners, whose items have
		// no font yet when setFormViewFonts runs.
		setViewFonts(parent);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	/**
	 * Walks the view tree depth-first: TextView subclasses such as Button and EditText get the
	 * contact font, other ViewGroups are descended into, and each match loads its own Typeface
	 * from assets.
	 */
	private void setViewFonts(ViewGroup views) {
		final int count = views.getChildCount();
		for (int i=0; i<count; i++) {
			View v = views.getChildAt(i);
			if (v instanceof TextView) {
				Typeface font = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font_contactTexts));
				((TextView)v).setTypeface(font);
			}
			else if (v instanceof ViewGroup) {
				setViewFonts((ViewGroup)v);
			}
		}
	}

	private void setTitleBar(ViewGroup views, String title) {
		// The title bar is looked up in the flipper's parent, so this sets the bar around the
		// flipper, not one inside a pushed screen.
		final TextView titleBarTextView = (TextView)((ViewGroup)views.getParent()).findViewById(R.id.titlebar_text);
		final Typeface font = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font_titlebar));
		titleBarTextView.setTypeface(font);
		titleBarTextView.setText(title);
	}

	/**
	 * Pushes a list of sales areas. The list is found through the activity only after addView,
	 * since the inflated view joins the window then, and the title bar is looked up inside the new
	 * screen, which carries its own.
	 */
	private void showSalesAreas(ArrayList<SalesArea> salesAreas) {
		final View listLayout = mInflater.inflate(R.layout.contact_arealist,null);
		mViewFlipper.addView(listLayout);
		final ListView listView = (ListView)findViewById(R.id.contact_area_list);
		final TextView titleBarTextView = (TextView)mViewFlipper.getChildAt(mViewFlipper.getChildCount()-1).findViewById(R.id.titlebar_text);

		final LocationArrayAdapter listArrayAdapter = new LocationArrayAdapter(this, R.layout.contact_listitem, R.id.contact_list_title, salesAreas);
		listView.setAdapter(listArrayAdapter);
		listView.setOnItemClickListener(this);

		titleBarTextView.setText(getResources().getString(R.string.contact_salesareas_tabtitle));

		final Typeface font = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font_titlebar));
		titleBarTextView.setTypeface(font);
		// showNext moves from the previous top screen to the one just appended.
		mViewFlipper.showNext();
	}

	/**
	 * Same flow as showSalesAreas for a list of locations; tapping an item opens its details
	 * through onItemClick.
	 */
	private void showLocations(ArrayList<Location> locations) {
		final View listLayout = mInflater.inflate(R.layout.contact_locationlist,null);
		mViewFlipper.addView(listLayout);
		final ListView listView = (ListView)findViewById(R.id.contact_location_list);
		final TextView titleBarTextView = (TextView)mViewFlipper.getChildAt(mViewFlipper.getChildCount()-1).findViewById(R.id.titlebar_text);

		final LocationArrayAdapter listArrayAdapter = new LocationArrayAdapter(this, R.layout.contact_listitem, R.id.contact_list_title, locations);
		listView.setAdapter(listArrayAdapter);
		listView.setOnItemClickListener(this);

		titleBarTextView.setText(getResources().getString(R.string.contact_locations_tabtitle));

		final Typeface font = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font_titlebar));
		titleBarTextView.setTypeface(font);
		mViewFlipper.showNext();
	}

	/**
	 * Pushes a details screen for any Location and stores the location as the screen's tag.
	 * onClick reads that tag for the map and route buttons, and onBackPressed and showMap test it
	 * to recognise a details screen.
	 */
	public void showLocationDetails(Location selectedLocation) {
		final View detailLayout = mInflater.inflate(R.layout.contact_location_details,null);
		detailLayout.setTag(selectedLocation);
		mViewFlipper.addView(detailLayout);

		final TextView detailTitle = (TextView)detailLayout.findViewById(R.id.contact_location_details_title);
		final TextView detailSubtitle = (TextView)detailLayout.findViewById(R.id.contact_location_details_subtitle);
		final ViewGroup detailAddressRow = (ViewGroup)detailLayout.findViewById(R.id.contact_location_details_address_row);
		final TextView detailAddressLabel = (TextView)detailLayout.findViewById(R.id.contact_location_details_addresslabel);
		final TextView detailAddress1 = (TextView)detailLayout.findViewById(R.id.contact_location_details_address1);
		final TextView detailAddress2 = (TextView)detailLayout.findViewById(R.id.contact_location_details_address2);
		final TextView detailAddress3 = (TextView)detailLayout.findViewById(R.id.contact_location_details_address3);
		final TextView detailAddress4 = (TextView)detailLayout.findViewById(R.id.contact_location_details_address4);

		final ViewGroup detailPhoneRow = (ViewGroup)detailLayout.findViewById(R.id.contact_location_details_phone_row);
		final TextView detailPhoneLabel = (TextView)detailLayout.findViewById(R.id.contact_location_details_phonelabel);
		final TextView detailPhone = (TextView)detailLayout.findViewById(R.id.contact_location_details_phone);

		final ViewGroup detailEmailRow = (ViewGroup)detailLayout.findViewById(R.id.contact_location_details_email_row);
		final TextView detailEmailLabel = (TextView)detailLayout.findViewById(R.id.contact_location_details_emaillabel);
		final TextView detailEmail = (TextView)detailLayout.findViewById(R.id.contact_location_details_email);

		final ViewGroup detailWebsiteRow = (ViewGroup)detailLayout.findViewById(R.id.contact_location_details_website_row);
		final TextView detailWebsiteLabel = (TextView)detailLayout.findViewById(R.id.contact_location_details_websitelabel);
		final TextView detailWebsite = (TextView)detailLayout.findViewById(R.id.contact_location_details_website);

		final Button detailButtonMap = (Button)detailLayout.findViewById(R.id.contactDetailsMapButton);
		final Button detailButtonRoute = (Button)detailLayout.findViewById(R.id.contactDetailsRouteButton);

		detailAddressRow.setOnClickListener(this);
		detailPhoneRow.setOnClickListener(this);
		detailEmailRow.setOnClickListener(this);
		detailWebsiteRow.setOnClickListener(this);

		Typeface font = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font_contactlocationdetailtitle));
		detailTitle.setTypeface(font);
		detailTitle.setText(selectedLocation.getTitle());
		font = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font_contactlocationdetailsubtitle));
		detailSubtitle.setTypeface(font);
		detailSubtitle.setText(selectedLocation.getSubtitle());

		font = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font_contactlocationdetaillabel));
		detailAddressLabel.setTypeface(font);
		detailPhoneLabel.setTypeface(font);
		detailEmailLabel.setTypeface(font);
		detailWebsiteLabel.setTypeface(font);

		font = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font_contactlocationdetailcontent));
		detailAddress1.setTypeface(font);
		detailAddress1.setText(selectedLocation.getAddress1());
		detailAddress2.setTypeface(font);
		detailAddress2.setText(selectedLocation.getAddress2());
		// The third and fourth address lines are hidden when empty; these getters must not return
		// null, since equals is called on the result.
		if (selectedLocation.getAddress3().equals("")) {
			detailAddress3.setVisibility(View.GONE);
		}
		else {
			detailAddress3.setVisibility(View.VISIBLE);
			detailAddress3.setTypeface(font);
			detailAddress3.setText(selectedLocation.getAddress3());
		}
		if (selectedLocation.getAddress4().equals("")) {
			detailAddress4.setVisibility(View.GONE);
		}
		else {
			detailAddress4.setVisibility(View.VISIBLE);
			detailAddress4.setTypeface(font);
			detailAddress4.setText(selectedLocation.getAddress4());
		}
		detailPhone.setTypeface(font);
		detailPhone.setText(selectedLocation.getPhone());
		detailEmail.setTypeface(font);
		detailEmail.setText(selectedLocation.getEmail());
		detailWebsite.setTypeface(font);
		detailWebsite.setText(selectedLocation.getWeb());

		font = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font_contactlocationdetailbuttons));
		detailButtonMap.setTypeface(font);
		detailButtonMap.setOnClickListener(this);
		detailButtonRoute.setTypeface(font);
		detailButtonRoute.setOnClickListener(this);

		// Sets the slide-in animations itself rather than relying on the caller to have set them.
		mViewFlipper.setInAnimation(AnimationUtils.loadAnimation(this,R.anim.slide_in_right));
		mViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(this,R.anim.slide_out_left));
		mViewFlipper.showNext();
	}

	private void showMap(ArrayList<Location> locations) {
		// mapLayout is a single view, and Android throws when a view that already has a parent is
		// added again, so earlier map and details screens are dropped first. For example, [menu,
		// map, details] becomes [menu, details] and then [menu, details, map]; [menu, list,
		// details] keeps its list.
		if (mViewFlipper.getChildCount()>2 && (mViewFlipper.getChildAt(mViewFlipper.getChildCount()-3).getTag() instanceof Location)) {
			mViewFlipper.removeViewAt(mViewFlipper.getChildCount()-3);
			mViewFlipper.removeViewAt(mViewFlipper.getChildCount()-2);
		}
		else if (mViewFlipper.getChildCount()>2 && (mViewFlipper.getChildAt(mViewFlipper.getChildCount()-3).getId()==R.id.contactMenuLayout)
				&& mViewFlipper.getChildAt(mViewFlipper.getChildCount()-2) == mapLayout) {
			mViewFlipper.removeViewAt(mViewFlipper.getChildCount()-2);
		}
		// The map is appended as the new top screen unconditionally, then filled and shown.
		mViewFlipper.addView(mapLayout);

		displayMapContent(locations);
		mViewFlipper.showNext();
	}

	/**
	 * Replaces the map's overlays with one LocationOverlay holding a pin per location, then zooms
	 * and centres on their bounding box in microdegrees (E6 units).
	 */
	private void displayMapContent(ArrayList<Location> locations) {
		int minLat = Integer.MAX_VALUE;
		int maxLat = Integer.MIN_VALUE;
		int minLon = Integer.MAX_VALUE;
		int maxLon = Integer.MIN_VALUE;

		final List<Overlay> mapOverlays = mapView.getOverlays();
		// Removed overlays are cast to LocationOverlay so their open balloon can be hidden before
		// removal.
		for (int i=0; i<mapOverlays.size(); i++) {
			((LocationOverlay)mapOverlays.get(mapOverlays.size()-1)).hideBalloon();
			mapOverlays.remove(mapOverlays.size()-1);
		}
		final int numberOfItems = locations.size();

		final Drawable defaultDrawable = getResources().getDrawable(R.drawable.map_pin_red);
		final int w = defaultDrawable.getIntrinsicWidth();
		final int h = defaultDrawable.getIntrinsicHeight();
		// Anchors the pin so its bottom edge is on the point and the point lies 18% in from its
		// left edge; for example, a 50-pixel-wide pin gets horizontal bounds -9 to 41 and vertical
		// bounds -h to 0.
		defaultDrawable.setBounds((int) (-w * 0.18), -h, (int) (w * 0.82), 0);

		final LocationOverlay itemizedOverlay = new LocationOverlay(defaultDrawable, mapView);

		for (int i=0; i<numberOfItems; i++) {
			// Each location becomes an overlay item, and its E6 latitude and longitude widen the
			// running minimum and maximum.
			final Location.LocationOverlayItem currentLocation = locations.get(i).toOverlayItem();
			itemizedOverlay.addOverlay(currentLocation);
			final int lat = currentLocation.getPoint().getLatitudeE6();
			final int lon = currentLocation.getPoint().getLongitudeE6();
			maxLat = Math.max(lat, maxLat);
			minLat = Math.min(lat, minLat);
			maxLon = Math.max(lon, maxLon);
			minLon = Math.min(lon, minLon);	        	
		}
		mapOverlays.add(itemizedOverlay);

		// The longitude span is clamped to between 2,000,000 (2 degrees) and 100,000,000 (100
		// degrees); the latitude span is not. A single pin gives yspan 0 and xspan 2,000,000, so
		// it still gets a 2-degree-wide view.
		final int yspan = Math.abs(maxLat - minLat);
		int xspan = Math.abs(maxLon - minLon);

		Log.d(TAG,"x-span: " + xspan);
		if (xspan > 100000000) xspan = 100000000; //no "whole earth" zoom
		if (xspan < 2000000) xspan = 2000000;

		mapController.zoomToSpan(yspan, xspan);
		// The centre is the box midpoint, and E6 sums stay within int range (at most 360,000,000
		// for longitude). With an empty list, min and max keep their start values. The latitude
		// span comes out as 1 through int overflow, the longitude span is raised to 2,000,000, and
		// the centre is (0, 0), since (MIN_VALUE + MAX_VALUE) / 2 is -1 / 2, which truncates to 0.
		mapController.setCenter(new GeoPoint( (maxLat + minLat)/2, (maxLon + minLon)/2 ));
		Log.d(TAG, "MapZoom: " + mapView.getZoomLevel());
	}

	/**
	 * Opens the legal screens as a separate activity, passing false for
	 * LegalTabActivity.EXTRA_SHOWAGREE.
	 */
	private void showLegal() {
		final Intent i = new Intent(this, LegalTabActivity.class);
		i.putExtra(LegalTabActivity.EXTRA_SHOWAGREE, false);
		startActivity(i);
	}
	
	/**
	 * Shows the imprint inside the flipper instead. The Impressum.html asset is read whole and
	 * passed to String.format with the application version name as its argument, so format
	 * specifiers in the file receive the version and a literal percent sign must be written twice.
	 * On IOException the page stays empty.
	 */
	private void showLegalOld() {
		final View aboutLayout = mInflater.inflate(R.layout.contact_aboutus,null);
		mViewFlipper.addView(aboutLayout);
		final WebView webView = (WebView)findViewById(R.id.webview);
		String prompt = "";
		final AssetManager assets = getResources().getAssets();
		try {
			final InputStream inputStream = assets.open("Impressum.html");
			final byte[] b = new byte[inputStream.available()];
			inputStream.read(b);
			prompt = String.format(new String(b), SKFApplication.getInstance().getVersionName());
			inputStream.close();
		} catch (IOException e) {
			Log.e(TAG, "Imprint not found", e);
		}
		// The base URL points at the asset folder so relative links and images in the page resolve
		// from assets.
		webView.loadDataWithBaseURL("file:///android_asset/", prompt, "text/html", "UTF-8",null);

		final TextView titleBarTextView = (TextView)mViewFlipper.getChildAt(mViewFlipper.getChildCount()-1).findViewById(R.id.titlebar_text);

		titleBarTextView.setText(getResources().getString(R.string.contact_aboutus_tabtitle));

		final Typeface font = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font_titlebar));
		titleBarTextView.setTypeface(font);
		mViewFlipper.showNext();
	}

	/**
	 * Pushes the contact form; findFormViews must run after addView, because it searches the
	 * activity's window, which only holds the form once attached.
	 */
	private void showContactForm() {
		final ViewGroup formLayout = (ViewGroup)mInflater.inflate(R.layout.contact_form,null);
		mViewFlipper.addView(formLayout);

		findFormViews();
		setFormViewFonts(formLayout);

		// Entry 0 of both spinners is a placeholder: an empty title here and a please-select
		// Location below. validateForm treats it as no choice when the spinner is mandatory.
		final String[] civils = new String[] { "", mRes.getString(R.string.rfq_civil_mrs), 
				mRes.getString(R.string.rfq_civil_ms), 
				mRes.getString(R.string.rfq_civil_miss),
				mRes.getString(R.string.rfq_civil_mr) };

		final ArrayAdapter<String> civilAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, civils);
		civilAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpinnerCivil.setAdapter(civilAdapter);
		mSpinnerCivil.setOnItemSelectedListener(this);

		mButtonSubmit.setOnClickListener(this);
		mButtonReset.setOnClickListener(this);

		final ArrayList<Location> locs = new ArrayList<Location>();
		// Options are the placeholder followed by all application locations; the chosen Location's
		// email becomes the mail recipient in sendContactMail.
		locs.add(new Location(getString(R.string.rfq_please_select)));
		locs.addAll(SKFApplication.getInstance().getLocations());

		final ArrayAdapter<Location> locSpinnerAdapter = new ArrayAdapter<Location>(this, android.R.layout.simple_spinner_item, locs);
		locSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		mSpinnerLocation.setAdapter(locSpinnerAdapter);
		mSpinnerLocation.setOnItemSelectedListener(this);

		final TextView titleBarTextView = (TextView)mViewFlipper.getChildAt(mViewFlipper.getChildCount()-1).findViewById(R.id.titlebar_text);

		titleBarTextView.setText(getResources().getString(R.string.contact_form_tabtitle));

		final Typeface font = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font_titlebar));
		titleBarTextView.setTypeface(font);
		mViewFlipper.showNext();
	}

	/**
	 * Binds the static form fields from the attached form; validateForm, resetForm and
	 * sendContactMail read these fields.
	 */
	private void findFormViews() {
		mLayoutForm = (ViewGroup)findViewById(R.id.contactFormLayout);
		mEditCompany = (EditText)findViewById(R.id.contactCompany);
		mSpinnerCivil = (Spinner)findViewById(R.id.contactCivilSpinner);
		mEditGivenName = (EditText)findViewById(R.id.contactGivenName);
		mEditFamilyName = (EditText)findViewById(R.id.contactFamilyName);
		mEditPhone = (EditText)findViewById(R.id.contactPhone);
		mEditEmail = (EditText)findViewById(R.id.contactEmail);
		mCheckDev = (CheckBox)findViewById(R.id.contactCheckboxNewDev);
		mCheckTech = (CheckBox)findViewById(R.id.contactCheckboxTechImprov);
		mCheckPrice = (CheckBox)findViewById(R.id.contactCheckboxPrice);
		mCheckDate = (CheckBox)findViewById(R.id.contactCheckboxDeliveryDate);
		mCheckInfo = (CheckBox)findViewById(R.id.contactCheckboxGeneralInfo);
		mEditRemarks = (EditText)findViewById(R.id.contactRemarks);
		mSpinnerLocation = (Spinner)findViewById(R.id.contactLocationSpinner);
		mButtonSubmit = (Button)findViewById(R.id.contactSubmitButton);
		mButtonReset = (Button)findViewById(R.id.contactResetButton);
	}

	/**
	 * Like setViewFonts but for the form. EditText is tested before TextView because it is a
	 * subclass; edits get the edit font and a focus listener that shows the keyboard on focus and
	 * hides it on blur, while other TextViews get the label font.
	 */
	private void setFormViewFonts(ViewGroup views) {
		final int count = views.getChildCount();
		for (int i=0; i<count; i++) {
			View v = views.getChildAt(i);
			if (v instanceof EditText) {
				Typeface font = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font_rfqformedits));
				((EditText)v).setTypeface(font);
				final View.OnFocusChangeListener listener = 
					new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (!hasFocus) {
							Utils.hideSoftKeyboard(ContactActivity.this, v);
						}
						else {
							Utils.showSoftKeyboard(ContactActivity.this, v);
						}
					}
				};
				((EditText)v).setOnFocusChangeListener(listener);		        	
			}
			else if (v instanceof TextView) {
				Typeface font = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font_rfqformlabels));
				((TextView)v).setTypeface(font);
			}
			else if (v instanceof Spinner) {
				// Spinner items are cast to TextView; when called from showContactForm the
				// adapters are not set yet, so the spinners have no item views and this loop finds
				// none there.
				final int spinnerCount = ((Spinner)v).getChildCount();
				for (int j=0; j<spinnerCount; j++) {
					Typeface font = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font_rfqformedits));
					((TextView)((Spinner)v).getChildAt(j)).setTypeface(font);
				}
			}
			else if (v instanceof ViewGroup) {
				setFormViewFonts((ViewGroup)v);
			}
		}

	}

	/**
	 * Checks mandatory fields by walking exactly three levels below the form's first child
	 * (segments, lines, items) and expects each field's label to be child 0 of its line. An
	 * EditText whose id is in CONTACTFORM_MANDATORY fails when empty inside a visible line, or, if
	 * tagged email, when it does not match Patterns.EMAIL_ADDRESS; a mandatory Spinner fails on
	 * position 0. Failing labels turn orange and passing ones grey; the first failure gets focus
	 * and its segment's top is scrolled to.
	 */
	private boolean validateForm() {
		int firstErrorY = -1;
		View errorView = null;
		boolean errorOccured = false;
		View segment;
		View segmentLine;
		View segmentLineItem;
		EditText edit;
		final ViewGroup outerLinear = (ViewGroup)mLayoutForm.getChildAt(0);
		final int childCounti = outerLinear.getChildCount();
		for (int i=0; i<childCounti; i++) {
			segment = outerLinear.getChildAt(i);
			if (segment instanceof ViewGroup) {
				final int childCountj = ((ViewGroup)segment).getChildCount();
				for (int j=0; j<childCountj; j++) {
					segmentLine = ((ViewGroup)segment).getChildAt(j);
					if (segmentLine instanceof ViewGroup) {
						final int childCountk = ((ViewGroup)segmentLine).getChildCount();
						for (int k=0; k<childCountk; k++) {
							segmentLineItem = ((ViewGroup)segmentLine).getChildAt(k);
							if (segmentLineItem instanceof EditText) {
								edit = (EditText)segmentLineItem;
								if (inIntArray(AppConfigInterface.CONTACTFORM_MANDATORY, edit.getId())) {
									// && binds before ||, so the test is (empty and visible) or
									// (tagged email and not a valid address); the email check
									// applies even inside a hidden line.
									if(edit.getText().toString().equals("") && ((View)edit.getParent()).getVisibility() == View.VISIBLE
											|| 
											(edit.getTag() != null && edit.getTag().equals("email") && !Patterns.EMAIL_ADDRESS.matcher(edit.getText().toString()).matches())) {
										// Only the first failure in walk order sets the focus
										// target and scroll offset; later failures just colour
										// their labels.
										if (firstErrorY == -1) {
											firstErrorY = ((ViewGroup)edit.getParent().getParent()).getTop();
											errorView = edit;
										}
										errorOccured = true;
										((TextView)((ViewGroup)edit.getParent()).getChildAt(0)).setTextColor(mRes.getColor(R.color.skfOrange));
									}
									else {
										((TextView)((ViewGroup)edit.getParent()).getChildAt(0)).setTextColor(mRes.getColor(R.color.skfGrey));
									}
								}
							}
							else if (segmentLineItem instanceof Spinner && inIntArray(AppConfigInterface.CONTACTFORM_MANDATORY, segmentLineItem.getId())) {
								// Entry 0 is the prompt placeholder, so it means nothing was chosen.
								if (((Spinner)segmentLineItem).getSelectedItemPosition() == 0) {
									if (firstErrorY == -1) {
										firstErrorY = ((ViewGroup)segmentLineItem.getParent().getParent()).getTop();
										errorView = segmentLineItem;
									}
									errorOccured = true;
									((TextView)((ViewGroup)segmentLineItem.getParent()).getChildAt(0)).setTextColor(mRes.getColor(R.color.skfOrange));
								}
								else {
									((TextView)((ViewGroup)segmentLineItem.getParent()).getChildAt(0)).setTextColor(mRes.getColor(R.color.skfGrey));
								}
							}
						}
					}
				}
			}
		}
		// errorView is set whenever errorOccured is, since the first failure sets both.
		if (errorOccured) {
			errorView.requestFocus();
			mLayoutForm.scrollTo(0, firstErrorY);
			Toast.makeText(this, R.string.rfq_mandatoryError, Toast.LENGTH_LONG).show();
			return false;
		}
		else {
			return true;
		}
	}

	/**
	 * Linear search; an empty array yields false.
	 */
	private boolean inIntArray(int[] array, int item) {
		for (int i=0; i<array.length; i++) {
			if (array[i] == item) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Clears the form recursively: edits are emptied, enabled spinners go back to placeholder 0,
	 * check boxes are unchecked and mandatory labels turn grey again. The focus and scroll reset
	 * at the end runs at every recursion level, so the outermost call runs it last.
	 */
	private void resetForm(ViewGroup layout) {
		final int childCount = layout.getChildCount();
		for (int i=0; i<childCount; i ++ ) {
			View v = layout.getChildAt(i);
			if (v instanceof EditText) {
				((EditText)v).setText("");
				if (inIntArray(AppConfigInterface.CONTACTFORM_MANDATORY,v.getId())) {
					((TextView)((ViewGroup)v.getParent()).getChildAt(0)).setTextColor(mRes.getColor(R.color.skfGrey));
				}
			}
			else if (v instanceof Spinner) {
				// Disabled spinners keep their selection.
				if (((Spinner)v).isEnabled()) {
					((Spinner)v).setSelection(0);
				}
				if (inIntArray(AppConfigInterface.CONTACTFORM_MANDATORY,v.getId())) {
					((TextView)((ViewGroup)v.getParent()).getChildAt(0)).setTextColor(mRes.getColor(R.color.skfGrey));
				}
			}
			else if (v instanceof CheckBox) {
				((CheckBox)v).setChecked(false);
			}
			else if (v instanceof ViewGroup) {
				resetForm((ViewGroup)v);
			}			
		}
		mEditCompany.requestFocus();
		mLayoutForm.scrollTo(0, 0);
	}

	/**
	 * Starts Mail with specified recipient
	 * @param recipient destination address
	 */
	private void sendMail(String recipient) {
		// Requests a mail-type send for the given address; if no app can handle it, a toast is
		// shown instead.
		final Intent i = new Intent(Intent.ACTION_SEND);
		i.setType("message/rfc822");
		i.putExtra(Intent.EXTRA_EMAIL, new String[] {recipient});
		try {
			startActivity(i);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this,"There are no email clients installed.",Toast.LENGTH_SHORT).show();
		}
	}

	private void callNumber(String number) {
		// ACTION_DIAL opens the dialer with the trimmed number filled in and leaves placing the
		// call to the user.
		final String uri = "tel:" + number.trim();
		final Intent intent = new Intent(Intent.ACTION_DIAL);
		intent.setData(Uri.parse(uri));
		startActivity(intent);		
	}

	/**
	 * Required by MapActivity; returns false because the map shows pins but no route.
	 */
	protected boolean isRouteDisplayed() {
		return false;
	}

	/**
	 * Mail is composed only when validation passes; otherwise validateForm has already marked the
	 * errors and shown its toast.
	 */
	private void submitForm() {
		if (this.validateForm()) {
			this.sendContactMail();
		}
	}

	/**
	 * Builds the request as HTML in sections (intro, contact details, themes, remarks), converts
	 * it with Html.fromHtml and sends it to the chosen location's email with
	 * AppConfigInterface.RFQMAIL_RECIPIENT as BCC. Typed text goes through TextUtils.htmlEncode;
	 * the civil title comes from resources and is appended as is.
	 */
	private void sendContactMail() {
		final StringBuilder sb = new StringBuilder();
		String value;

		sb.append("<p><b><big>").append(mRes.getString(R.string.rfq_mailFormular)).append("</big></b></p>");

		sb.append("<p>");
		sb.append(mRes.getString(R.string.contact_form_mail_title));
		sb.append("</p>");

		sb.append("<p><b><big>").append(mRes.getString(R.string.rfq_mailContactDetails)).append("</big></b></p>")
		.append("<p>").append(mRes.getString(R.string.rfq_mailCompany)).append(": ").append(TextUtils.htmlEncode(mEditCompany.getText().toString())).append("<br>")
		.append(mRes.getString(R.string.rfq_mailName)).append(": ").append((String)mSpinnerCivil.getSelectedItem()).append(" ").append(TextUtils.htmlEncode(mEditGivenName.getText().toString())).append(" ").append(TextUtils.htmlEncode(mEditFamilyName.getText().toString())).append("<br>")
		.append(mRes.getString(R.string.rfq_mailTelephone)).append(": ").append(TextUtils.htmlEncode(mEditPhone.getText().toString())).append("<br>")
		.append(mRes.getString(R.string.rfq_mailEmail)).append(": ").append(TextUtils.htmlEncode(mEditEmail.getText().toString())).append("</p>");

		sb.append("<p><b><big>").append(mRes.getString(R.string.rfq_mailRelevantThemes)).append("</big></b></p>")
		.append("<p>").append(mRes.getString(R.string.rfq_mailNew_development)).append(": ");

		// Each theme check box writes the localised yes string when checked and "-" otherwise,
		// followed by the next theme's label.
		value = mCheckDev.isChecked() ? mRes.getString(R.string.rfq_mailYes) : "-";
		sb.append(value).append("<br>").append(mRes.getString(R.string.rfq_mailTech_improvement)).append(": ");

		value = mCheckTech.isChecked() ? mRes.getString(R.string.rfq_mailYes) : "-";
		sb.append(value).append("<br>").append(mRes.getString(R.string.rfq_mailPrice)).append(": ");

		value = mCheckPrice.isChecked() ? mRes.getString(R.string.rfq_mailYes) : "-";
		sb.append(value).append("<br>").append(mRes.getString(R.string.rfq_mailDelivery_date)).append(": ");

		value = mCheckDate.isChecked() ? mRes.getString(R.string.rfq_mailYes) : "-";
		sb.append(value).append("<br>").append(mRes.getString(R.string.rfq_mailGeneral_info)).append(": ");

		value = mCheckInfo.isChecked() ? mRes.getString(R.string.rfq_mailYes) : "-";
		sb.append(value).append("</p>");

		sb.append("<p><b><big>").append(mRes.getString(R.string.rfq_mailRemarks)).append("</big></b></p>").append("<p>");

		// The text is escaped so it stays text, and newlines become HTML breaks because
		// Html.fromHtml collapses plain newlines. Empty remarks are written as "-".
		String remarks = TextUtils.htmlEncode(mEditRemarks.getText().toString()).replace("\n", "<br />");
		value = remarks.equals("") ? "-" : remarks;
		sb.append(value).append("</p>");

		// The Spanned keeps bold and big styling in EXTRA_TEXT for mail apps that read styled
		// text.
		final Spanned mailContent = Html.fromHtml(sb.toString());

		final Intent i = new Intent(Intent.ACTION_SEND);
		i.setType("message/rfc822");
		// Index 0 of the location spinner is a Location built only from the please-select text;
		// validateForm rejects it only if the spinner's id is in CONTACTFORM_MANDATORY.
		i.putExtra(Intent.EXTRA_EMAIL, new String[] {((Location)mSpinnerLocation.getSelectedItem()).getEmail()});
		i.putExtra(Intent.EXTRA_BCC, AppConfigInterface.RFQMAIL_RECIPIENT);
		i.putExtra(Intent.EXTRA_SUBJECT, mRes.getString(R.string.rfq_mailSubject));
		i.putExtra(Intent.EXTRA_TEXT, mailContent);

		try {
			startActivity(i);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this,"There are no email clients installed.",Toast.LENGTH_SHORT).show();
		}
	}
}
