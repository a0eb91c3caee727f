package com.soltador.seals.global.activities;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.soltador.seals.global.R;
import com.soltador.seals.global.application.AppConfigInterface;
import com.soltador.seals.global.application.SKFApplication;
import com.soltador.seals.global.util.Log;
import com.soltador.seals.global.util.Product;
import com.soltador.seals.global.util.SafeViewFlipper;
import com.soltador.seals.global.util.SkfListArrayAdapter;
import com.soltador.seals.global.util.Utils;
import com.soltador.seals.global.util.WrapMotionEvent;

import java.util.ArrayList;
import java.util.HashMap;

public class ProductActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener, View.OnTouchListener, Animation.AnimationListener, TabHost.OnTabChangeListener {

	private static final String TAG = ProductActivity.class.getSimpleName();
	static final int NONE = 0;
	static final int DRAG = 1;
	static final int ZOOM = 2;
	private static LayoutInflater mInflater;
	private static SafeViewFlipper mViewFlipper;
	private static ImageView mHousingImage;
	private static FrameLayout mHousingLayout;
	private static ImageView[] mPins = new ImageView[8];

	// Base Image
	int mDisplayWidth, mDisplayHeight;
	float mImageHeight, mImageWidth;
	float mImageMinScale;			// Min. Scale the image can have, depending on screen resolution and format
	float mImageOverallScale;		// Purpose to always avoid borders, may no be below mImageMinScale
	static float SCALE = 0.0f;
	float mImageLeftOffset, mImageTopOffset;
	float mVerticalTolerance;
	int horMargin;
	int vertMargin;

	// Mapping of to be shown Balloon for each individual Pin
	/* => PIN    1 2 3 4 5 6 7 8
	 * => BALLOON  1 2 3 4 5       */
	static final int[] PIN_MAPPING = {3, 4, 5, 1, 2, 2, 2, 1};

	// TODO: Determine these values dynamically
	static final float[] POS_PIN_X = { 0.380f, 0.597f, 0.650f, 0.519f, 0.504f, 0.344f, 0.276f, 0.125f };
	static final float[] POS_PIN_Y = { 0.280f, 0.415f, 0.448f, 0.589f, 0.543f, 0.555f, 0.514f, 0.394f };
	static final float[] OFFSET_WITHIN_PIN_X = { 0.500f, 0.678f, 0.068f, 0.075f, 0.920f, 0.470f, 0.780f, 0.420f };
	static final float[] OFFSET_WITHIN_PIN_Y = { 0.950f, 0.975f, 0.950f, 0.050f, 0.050f, 0.050f, 0.050f, 0.050f };
	static final float[] OFFSET_HEAD_WITHIN_PIN_X = { 0.500f, 0.500f, 0.608f, 0.560f, 0.446f, 0.510f, 0.490f, 0.510f };
	static final boolean[] OFFSET_HEAD_WITHIN_PIN_Y_IS_TOP = { true, true, true, false, false, false, false, false };	//Offset referes to TOP or BOTTOM ?

	// Meaning of matrix coords
	// 0 1 2
	// 3 4 5
	// 6 7 8

	private int mVisibleBalloon = -1;

	// for pinch zoom functionality in housing image
	int[] mImageHousingPinWidth = new int[8], mImageHousingPinHeight = new int[8];
	int mImageMode = NONE;
	Matrix mImageMatrix = new Matrix(), mImageSavedMatrix = new Matrix();
	float[] mMatrixValues = new float[9];
	PointF mImageDragStartPoint = new PointF(), mImagePinchMidPoint = new PointF();
	float mImageOldPinchDist = 1f;

	//for legend entrance/exit animation
	boolean mLegendToggle, mLegendAnimate, mLegendShown;
	int mLegendHeight;
	RelativeLayout mLegend;
	Handler mLegendHandler = new Handler();
	private Runnable mLegendAnimateTask = new Runnable() {
		Animation anim;

		@Override
		public void run() {
			mLegend = (RelativeLayout) findViewById(R.id.products_housing_legend_layout);
			if (mLegend != null) {
				mLegendHeight = mLegend.getHeight();
				if (mLegendToggle) {
					anim = AnimationUtils.loadAnimation(ProductActivity.this, R.anim.legend_slide_up);
				} else {
					anim = AnimationUtils.loadAnimation(ProductActivity.this, R.anim.legend_slide_down);
				}
				anim.setAnimationListener(ProductActivity.this);
				// Either way the layout change is applied immediately through onAnimationEnd; the
				// loaded animation is not started here.
				if (mLegendAnimate) {
					onAnimationEnd(null);
				} else {
					onAnimationEnd(null);
				}
			}
		}
    };
    
//* ACTIVITY *********************************************************************************************************

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		((TabActivity) getParent()).getTabHost().setOnTabChangedListener(this);
		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		setContentView(R.layout.products_flipper);
		mViewFlipper = (SafeViewFlipper) findViewById(R.id.products_viewflipper);     // View Flipper is the main layout
		mHousingLayout = (FrameLayout) mInflater.inflate(R.layout.products_housing, null); // Create housingexamplefragment_layout but don't attach to parent yet
		SCALE = getResources().getDisplayMetrics().density;

		ArrayList<Product> products = SKFApplication.getInstance().getProducts();
		// On initial show not coming from parent
		showProductsList(products, getString(R.string.tabtitle_products), false);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops a queued legend task from touching views while the activity is paused.
		mLegendHandler.removeCallbacks(mLegendAnimateTask);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.d(TAG, "onResume");
		((TabActivity) getParent()).getTabHost().setOnTabChangedListener(this);
		// The legend exists only after the housing example has been opened; it is hidden again
		// three seconds after resuming.
		if (mLegend != null) {
			toggleLegend(false, true, true);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.d(TAG, "onStop");
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Log.d(TAG, "onRestart");
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		Log.d(TAG, "onRestore..." + mViewFlipper + "..." + mViewFlipper.getChildCount());
	}

	@Override
    public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// Disable ListView from further clicks, even if list is not yet shown, as user might still press the back key!
		ListView listView = (ListView) mViewFlipper.getChildAt(mViewFlipper.getChildCount() - 1).findViewById(R.id.skf_listView);
		listView.setOnItemClickListener(null);

		// Get chosen item from list adapter
		final Product selectedProduct = (Product) listView.getAdapter().getItem(position);

		mViewFlipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_in_right));
		mViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_out_left));

		if (selectedProduct.isProductList()) {
			Log.d(TAG, "item is product list");
			showProductsList(selectedProduct.getProducts(), selectedProduct.getTitleBarTitle(), true);
    	}
    	else if (selectedProduct.isHousingExample()) {
    		showHousingExample();
    	}
    	else {
    		showProductsDetails(selectedProduct);
    	}
	}

	@Override
	public void onBackPressed() {
		// Handle back button here requires more hassle, but allows for animation
		if (mViewFlipper.getChildCount() != 1) {
			mViewFlipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_in_left));
			mViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_out_right));
			// The previous child is shown first so the slide animation runs from the top view, and
			// only then is that view removed.
			mViewFlipper.showPrevious();
			mViewFlipper.removeViewAt(mViewFlipper.getChildCount() - 1);

			// Re-Enable ListView from further clicks
			ListView listView = (ListView) mViewFlipper.getChildAt(mViewFlipper.getChildCount() - 1).findViewById(R.id.skf_listView);
			if (listView != null) {
				listView.setOnItemClickListener(this);
			}

			// To be sure
			mLegendHandler.removeCallbacks(mLegendAnimateTask);
		}
		// Flipper containes only one view left - quit whole app
		else {
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View v) {

		// Calling from DETAIL screen
		if (v.getId() == R.id.products_details_rfqbutton) {
			// The tag map was built in showProductsDetails with "area" and "name". Tab index 2 is
			// where these parameters are consumed.
			SKFApplication.getInstance().setRfqParams((HashMap<String, String>) v.getTag());
			((AppTabActivity) getParent()).getTabHost().setCurrentTab(2);
		}

		// Calling from HOUSING screen
		else if (v.getId() == R.id.products_housing_legend_header) {
    		removeHousingBalloon();
    		if (mLegendShown) {
    			toggleLegend(false, true, false);
    		} else {
    			toggleLegend(true, true, false);
    		}
		}
		else if (((String) v.getTag()).endsWith("pin")) {
			removeHousingBalloon();
    		// Pin tags start with their 1-based pin number and end with "pin".
    		String itemString = ((String) v.getTag()).substring(0, 1);
    		int pinNumber = Integer.valueOf(itemString) - 1;
    		showBalloon(pinNumber, v);
		}
		// Legend Clicked
		else {
			// Remove any remaining messages for toggling the legend
			mLegendHandler.removeCallbacks(mLegendAnimateTask);

			// Now show integer array
			final int item = Integer.valueOf((String) v.getTag()) - 1;
			Log.d(TAG, "legend " + item + " clicked");
			final Product selectedProduct = mHotspots.get(item);

			if (selectedProduct.isProductList()) {
    			Log.d(TAG, "item is product list");
    			mViewFlipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_in_right));
    			mViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_out_left));
    			showProductsList(selectedProduct.getProducts(), selectedProduct.getTitleBarTitle(), true);
        	}
		}
	}

//*******************************************************************************************************************

	private void showBalloon(int pinNumber, View pinView) {
		View balloon = mBalloons[pinNumber];

		// Change visibility and correctly position it
		balloon.setVisibility(View.VISIBLE);
		FrameLayout.LayoutParams pinParams = (FrameLayout.LayoutParams) pinView.getLayoutParams();

		// this will define the bounding box
		FrameLayout.LayoutParams balloonParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT);
		// Width and height are the balloon's last laid-out size. They are used to centre it
		// horizontally on the pin head and vertically above it.
		int balloonWidth = balloon.getWidth();
		int balloonHeight = balloon.getHeight();
		Log.d(TAG, "BalloonWidth: " + balloonWidth);
		Log.d(TAG, "balloonHeight: " + balloonHeight);
		// TODO: Hardcoded offset
		int balloonLeft = pinParams.leftMargin
				+ Math.round(mImageHousingPinWidth[pinNumber] * OFFSET_HEAD_WITHIN_PIN_X[pinNumber])
				- (balloonWidth / 2);
		int topMargin = pinParams.topMargin;
		// The head offset depends on whether the pin head is at the top or the bottom of its
		// drawable, as given by OFFSET_HEAD_WITHIN_PIN_Y_IS_TOP.
		int balloonTop = (OFFSET_HEAD_WITHIN_PIN_Y_IS_TOP[pinNumber] ? inPixels(6.0f) : mImageHousingPinHeight[pinNumber] - inPixels(32.0f))
				+ topMargin - inPixels(20.0f) - balloonHeight / 2;

		// fit it in between RIGHT and TOP
		balloonParams.setMargins(balloonLeft, balloonTop, -100, -100);
		balloon.setLayoutParams(balloonParams);
		// Remembered so removeHousingBalloon can hide exactly this balloon on the next touch or
		// click.
		mVisibleBalloon = pinNumber;
	}

	private void showProductsList(ArrayList<Product> products, String titleText, boolean animate) {

		// Inflate a list layout and add it to the flipper as child
		View listLayout = mInflater.inflate(R.layout.skf_list, null);
    	mViewFlipper.addView(listLayout);
    	ListView listView = (ListView) mViewFlipper.getChildAt(mViewFlipper.getChildCount() - 1).findViewById(R.id.skf_listView);

    	// Set adapter and click listener
    	SkfListArrayAdapter productsArrayAdapter = new SkfListArrayAdapter(this, R.layout.skf_listitem, R.id.skflist_title_text, products);
    	listView.setAdapter(productsArrayAdapter);
		listView.setOnItemClickListener(this);

		// Apply MenuTitle to window title customized font
    	TextView titleBarTextView = (TextView) mViewFlipper.getChildAt(mViewFlipper.getChildCount() - 1).findViewById(R.id.titlebar_text);
    	titleBarTextView.setText(titleText);
    	Typeface font = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font_titlebar));
		titleBarTextView.setTypeface(font);

		// Depending on entrance animation -> show new view
		if (animate) {
			// New views are appended as the flipper's last child, so showNext always reveals the
			// one just added.
			mViewFlipper.showNext();
		}
	}

	private void showProductsDetails(Product selectedProduct) {
		// Add details screen, which will be shown as next view
		View detailLayout = mInflater.inflate(R.layout.products_details, null);
		mViewFlipper.addView(detailLayout);
		TextView titleBarTextView = (TextView) mViewFlipper.getChildAt(mViewFlipper.getChildCount() - 1).findViewById(R.id.titlebar_text);

		// Populate Widgets
		ImageView detailImage = (ImageView) findViewById(R.id.products_details_imageview);
		TextView detailTitle = (TextView) findViewById(R.id.products_details_title);
		TextView detailText = (TextView) findViewById(R.id.products_details_text);
		Button detailRfqButton = (Button) findViewById(R.id.products_details_rfqbutton);

		// Initialize fonts
		Typeface font = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font_productdetailtitle));
		detailTitle.setTypeface(font);
		font = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font_productdetailtext));
		detailText.setTypeface(font);
		font = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font_productdetailrfqbutton));
		detailRfqButton.setTypeface(font);
		font = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font_titlebar));
		titleBarTextView.setTypeface(font);

		// Set texts
		titleBarTextView.setText(selectedProduct.getTitleBarTitle());
		int image = getResources().getIdentifier(selectedProduct.getDetailImage(), "drawable", getPackageName());
		// getIdentifier returns 0 when no drawable has that name, so the placeholder image is used
		// instead.
		if (image == 0) {
			image = R.drawable.nopic;
		}
		detailImage.setImageResource(image);
		detailTitle.setText(selectedProduct.getDetailTitle());
		// The detail text view keeps its layout-defined visibility unless the product has
		// non-empty detail text.
		if (!selectedProduct.getDetailText().equals("")) {
			detailText.setText(selectedProduct.getDetailText());
			detailText.setVisibility(View.VISIBLE);
		}
		detailRfqButton.setText(getResources().getString(R.string.products_details_rfqbutton));
		HashMap<String, String> tags = new HashMap<String, String>(2);
		tags.put("area", selectedProduct.getArea());
		tags.put("name", selectedProduct.getTitleBarTitle());
		detailRfqButton.setTag(tags);
		detailRfqButton.setOnClickListener(this);
		mViewFlipper.showNext();
	}

	ArrayList<Product> mHotspots;
	private View[] mBalloons;

	private void showHousingExample() {
		// Set pattern background
    	BitmapDrawable housingBg = (BitmapDrawable) getResources().getDrawable(R.drawable.background_pattern_housing);
    	housingBg.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
    	mHousingLayout.setBackgroundDrawable(housingBg);

    	// Get hotspots data from app instance
    	mHotspots = SKFApplication.getInstance().getHotspots();

		// Add housingexamplefragment_layout to view flipper
		mViewFlipper.addView(mHousingLayout);

		// Initially show legend, it is hidden again after a delay
		toggleLegend(true, false, false);
		removeHousingBalloon();

		mHousingImage = (ImageView) findViewById(R.id.products_housing_image);
		mHousingImage.setOnTouchListener(this);

		horMargin = inPixels(40.0f);
		vertMargin = inPixels(40.0f);

		// Acquire pin objects and their tags and their height (for position correction)
		int i;
		for (i = 0; i < 8; i++) {
			String pinId = "products_housing_pin" + (i + 1);
			// Pins are looked up by the id names products_housing_pin1 to products_housing_pin8,
			// so the layout must define all eight.
			int resId = getResources().getIdentifier(pinId, "id", getPackageName());
			ImageView pin = (ImageView) mHousingLayout.findViewById(resId);
			pin.setOnClickListener(this);
			// Intrinsic pin sizes are recorded because they drive both pin anchoring and balloon
			// placement.
			mImageHousingPinWidth[i] = pin.getDrawable().getIntrinsicWidth();
			mImageHousingPinHeight[i] = pin.getDrawable().getIntrinsicHeight();
			mPins[i] = pin;
		}

		// Dynamically generate balloons for each pin
		generateBalloons();

		// This will rsize imageview depending on base screen resolution, sothat custom pinch zooming can be based upon this!
		// Determine screen dimensions first - dependent on orientation
		mDisplayWidth = getResources().getDisplayMetrics().widthPixels;
		mDisplayHeight = getResources().getDisplayMetrics().heightPixels;

		// Dimension of image can be also based upon original drwable, as it's maxdimension
		mImageWidth = mHousingImage.getDrawable().getIntrinsicWidth();
		mImageHeight = mHousingImage.getDrawable().getIntrinsicHeight();

		// Establish Minium Restrictions
		mImageMinScale = (mDisplayWidth - horMargin) / mImageWidth;
		mImageOverallScale = mImageMinScale;
		mImageMatrix.setScale(mImageMinScale, mImageMinScale);
		mHousingImage.setImageMatrix(mImageMatrix);
		correctPanning();

		// Reposition pins absoltuely on screen
		repositionHousingPins();

		// Legend - initial state is visible, but will be hidden after 3 seconds
		mLegendShown = false;

		// Assign fonts
		Typeface font = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font_producthousinglegend));
		TextView legendHeader = (TextView) findViewById(R.id.products_housing_legend_header);
		legendHeader.setTypeface(font);
		legendHeader.setOnClickListener(this);

		// Set up a legend entry for each hotspot
		for (i = 0; i < mHotspots.size(); i++) {
			String legendId = "products_housing_legend_no_" + (i + 1);
			// One numbered legend id and one title id are needed per hotspot; the loop runs over
			// mHotspots.size().
			int resId = getResources().getIdentifier(legendId, "id", getPackageName());
			TextView legendNo = (TextView) findViewById(resId);
			legendNo.setText(String.valueOf(i + 1));
			legendNo.setTypeface(font);
			legendNo.setTag(String.valueOf(i + 1));
			legendNo.setOnClickListener(this);
			legendId = "products_housing_legend_title_" + (i + 1);
			resId = getResources().getIdentifier(legendId, "id", getPackageName());
			TextView legendTitle = (TextView) findViewById(resId);
			legendTitle.setText(mHotspots.get(i).getMenuTitle());
			legendTitle.setTypeface(font);
			legendTitle.setTag(String.valueOf(i + 1));
			legendTitle.setOnClickListener(this);
		}

		mViewFlipper.showNext();
		Log.d(TAG, "mImageHeight: " + mImageHeight + "mImageWidth" + mImageWidth + "vert: " + mVerticalTolerance);
	}

	private void generateBalloons() {
		mBalloons = new View[8];
		for (int i = 0; i < 8; i++) {
    		ImageView pinView = mPins[i];
    		// Only the first character of the pin tag is read as the 1-based pin number, so tags
    		// must start with a single digit 1 to 8.
    		String itemString = ((String) pinView.getTag()).substring(0, 1);
    		int pinNumber = Integer.valueOf(itemString) - 1;
    		// PIN_MAPPING holds 1-based hotspot numbers; mHotspots must have at least as many
    		// entries as the largest mapped value.
    		int hotspotNumber = PIN_MAPPING[pinNumber] - 1;
    		Product selectedProduct = mHotspots.get(hotspotNumber);

			// this will define the bounding box
			FrameLayout.LayoutParams balloonParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT);

			// ...... dynamically define margin values for correct centering inside housing layout .......
			balloonParams.setMargins(-300, -300, -100, -100);

			// Balloons are created only for product-list hotspots. For other hotspots, the
			// mBalloons entries stay null.
			if (selectedProduct.isProductList()) {
				// .... add overlay balloon
				View balloon = mInflater.inflate(R.layout.housing_balloon_overlay, null);
				balloon.setLayoutParams(balloonParams);
				TextView balloonText = (TextView) balloon.findViewById(R.id.housing_balloon_item_title);
				balloonText.setText(selectedProduct.getMenuTitle());
				Typeface font = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font_producthousinglegend));
				balloonText.setTypeface(font);
				// The tag is the 1-based hotspot number, the same form as the legend tags, so
				// onClick handles balloon taps through its legend branch.
				balloon.setTag(String.valueOf(hotspotNumber + 1));
				balloon.setOnClickListener(this);
				balloon.setVisibility(View.INVISIBLE);
				mBalloons[i] = balloon;
				mHousingLayout.addView(balloon);
			}
		}
	}

	private void removeHousingBalloon() {
		if (mVisibleBalloon != -1) {
			mBalloons[mVisibleBalloon].setVisibility(View.INVISIBLE);
			mVisibleBalloon = -1;
		}
	}

	private void repositionHousingPins() {
		// Reposition pins absoltuely on screen
		for (int i = 0; i < 8; i++) {
			FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

			// Space left right top bottom
			int marginLeft = Math.round(mImageWidth * mImageOverallScale * POS_PIN_X[i] - mImageHousingPinWidth[i] * OFFSET_WITHIN_PIN_X[i] - mImageLeftOffset);
			int marginRight = mHousingImage.getWidth() - marginLeft - mImageHousingPinWidth[i];
			int marginTop = Math.round(mImageHeight * mImageOverallScale * POS_PIN_Y[i] - mImageHousingPinHeight[i] * OFFSET_WITHIN_PIN_Y[i] - mImageTopOffset);
			int marginBottom = mHousingImage.getHeight() - marginTop - mImageHousingPinHeight[i];

			Log.d(TAG, marginLeft + ", " + marginRight + ", " + marginTop + ", " + marginBottom);
			lparams.setMargins(marginLeft, marginTop, marginRight, marginBottom);
			lparams.gravity = (Gravity.TOP|Gravity.LEFT);
			mPins[i].setLayoutParams(lparams);
			mPins[i].requestLayout();
			mHousingLayout.requestLayout();
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent rawEvent) {

		removeHousingBalloon();

		// For independence of phone models with different SDK version
		// Implement here change between SingleTouch for SDK 1.x and MultiTouch for SDK 2+
		WrapMotionEvent event = WrapMotionEvent.wrap(rawEvent);

		// Handle touch events here...
		ImageView view = (ImageView) v;
		// ACTION_MASK strips the pointer index bits, so secondary-finger down and up events match
		// ACTION_POINTER_DOWN and ACTION_POINTER_UP.
		switch (event.getAction() & MotionEvent.ACTION_MASK)
		{
			case MotionEvent.ACTION_DOWN:
				// The matrix is saved at touch-down. Each move rebuilds from this copy plus the
				// total delta since the start point, so deltas never pile up across move events.
				mImageSavedMatrix.set(mImageMatrix);
				mImageDragStartPoint.set(event.getX(), event.getY());
				Log.d(TAG, "mImageMode=DRAG");
				mImageMode = DRAG;
				break;
			case MotionEvent.ACTION_POINTER_UP:
			case MotionEvent.ACTION_UP:
				mImageMode = NONE;
				Log.d(TAG, "mImageMode=NONE");
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				mImageOldPinchDist = spacing(event);
				// Two fingers closer than 10 px are ignored, which keeps the later newDist /
				// mImageOldPinchDist ratio away from a tiny divisor.
				if (mImageOldPinchDist > 10f)
				{
					mImageSavedMatrix.set(mImageMatrix);
					midPoint(mImagePinchMidPoint, event);
					mImageMode = ZOOM;
					Log.d(TAG, "mImageMode=ZOOM");
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (mImageMode == DRAG)
				{
					// Limit Dragging Area - and adjust accordingly
					mImageMatrix.set(mImageSavedMatrix);
					mImageMatrix.getValues(mMatrixValues);

					float translateX = event.getX() - mImageDragStartPoint.x;
					float translateY = event.getY() - mImageDragStartPoint.y;

					// Translate on top of last matrix!
					mImageMatrix.postTranslate(translateX, translateY);

					correctPanning();
					mImageMatrix.getValues(mMatrixValues);
				}
				else if (mImageMode == ZOOM)
				{
					float newDist = spacing(event);
					if (newDist > 10f)
					{
						// Calculate new scaling information
						mImageMatrix.set(mImageSavedMatrix);
						float scale = (newDist / mImageOldPinchDist);
						mImageMatrix.getValues(mMatrixValues);

						float currentScale = mMatrixValues[0];

						// The scale is clamped to the range from mImageMinScale to MAXHOUSINGZOOM. Example:
						// currentScale 2 and a pinch ratio of 2 would give 4, so the ratio becomes
						// 1.75.
						if (scale * currentScale > AppConfigInterface.MAXHOUSINGZOOM) {
				    		scale = AppConfigInterface.MAXHOUSINGZOOM / currentScale;
				    	}
				    	else if (scale * currentScale < mImageMinScale) {
				    		scale = mImageMinScale / currentScale;
				    	}

				    	mImageMatrix.postScale(scale, scale, mImagePinchMidPoint.x, mImagePinchMidPoint.y);
						correctPanning();
					}
				}
				break;
		}
		// Runs for every touch action, so the pins follow the image during both drag and zoom.
		view.setImageMatrix(mImageMatrix);
		repositionHousingPins();
    	return true;
	}

	private void correctPanning() {
		// Vertical tolerance may differ in few pixels
		mVerticalTolerance = mHousingImage.getHeight() - vertMargin - mImageHeight * mImageMinScale;

		// When freegoing the matrix takes care that the correct values exists for top,bottom,left,right, but here it should not be zoomed into neigboring space!
		mImageMatrix.getValues(mMatrixValues);
		Log.d(TAG, "Pre Scale Matrix: " + mMatrixValues[0] + " , " + mMatrixValues[4] + " , " + mMatrixValues[2] + " , " + mMatrixValues[5] + " , ");

		// This are the 9 values: scaleX, skewX, transX, sksqY, scaleY, transY, 0, 0,1
		// Translate is the offset -> when translating correct the offsetwithin the clippingbox

		// LEFT BOUNDARY !
		if (mMatrixValues[2] > horMargin) {
			mMatrixValues[2] = horMargin; // there is value left from empty border
			Log.d(TAG, " LIMIT 1");
		}

		// TOP BOUNDARY ! this is different
		if (mMatrixValues[5] > vertMargin) {
			mMatrixValues[5] = vertMargin;
		}
		// RIGHT BOUNDARY === MAX RIGHT MoVEMENT
		if (mMatrixValues[2] < mDisplayWidth - mImageWidth * mMatrixValues[0]) {
			mMatrixValues[2] = mDisplayWidth - mImageWidth * mMatrixValues[0];
			Log.d(TAG, " LIMIT 2");
		}
		// BOTTOM BOUNDARY === MAX BOTTOM
		Log.d(TAG, "vtol " + mVerticalTolerance + " mImageHeight " + mImageHeight);
		if (mMatrixValues[5] < mHousingImage.getHeight() - mVerticalTolerance - mImageHeight * mMatrixValues[4]) {
			mMatrixValues[5] = mHousingImage.getHeight() - mVerticalTolerance - mImageHeight * mMatrixValues[4];
		}
		Log.d(TAG, "mHousingImage.getHeight()" + mHousingImage.getHeight());
		Log.d(TAG, "Post Scale Matrix: " + mMatrixValues[0] + " , " + mMatrixValues[4] + " , " + mMatrixValues[2] + " , " + mMatrixValues[5] + " , ");

		mImageMatrix.setValues(mMatrixValues);
		// These three values feed repositionHousingPins, so correctPanning must run before it
		// whenever the matrix changes.
		mImageOverallScale = mMatrixValues[0];
		mImageLeftOffset = - mMatrixValues[2];
		mImageTopOffset = - mMatrixValues[5];
		mHousingImage.setImageMatrix(mImageMatrix);
		mHousingImage.requestLayout();
	}

	// Determine the space between the first two fingers
	private float spacing(WrapMotionEvent event) {
		// The distance between the first two pointers. Example: offsets of 3 and 4 give 5.
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	// Calculate the mid point of the first two fingers
	private void midPoint(PointF point, WrapMotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	/**
	 * Any pending legend task is removed first, so at most one is ever queued. A delay means
	 * LEGEND_FADEOUT_DELAY.
	 */
	private void toggleLegend(boolean toggle, boolean animate, boolean delay) {
		mLegendToggle = toggle;
		mLegendAnimate = animate;
		mLegendHandler.removeCallbacks(mLegendAnimateTask);
		if (delay) {
			mLegendHandler.postDelayed(mLegendAnimateTask, AppConfigInterface.LEGEND_FADEOUT_DELAY);
		} else {
			mLegendHandler.post(mLegendAnimateTask);
		}
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, inPixels(200.0f));
		Log.d(TAG, "Legendheight: " + mLegendHeight);
		// The flag follows the state applied here, so a repeated hide keeps it hidden.
		mLegendShown = mLegendToggle;
		int marginBottom;
		// Showing the legend schedules its own hide three seconds later.
		if (mLegendToggle) {
			marginBottom = 0;
			toggleLegend(false, true, true);
		} else {
			// When hidden, 20 percent of the legend stays visible as a tab. Example: height 300
			// gives a margin of -240, leaving 60 px showing.
			marginBottom = - (int) (mLegendHeight * 0.8);
		}
		lparams.setMargins(0, 0, 0, marginBottom);
		lparams.gravity = (Gravity.BOTTOM);
		mLegend.setLayoutParams(lparams);
		mLegend.requestLayout();
	}

	private int inPixels(float dip) {
		// SCALE is the display density set in onCreate, and +0.5f rounds to the nearest pixel.
		// Example: density 1.5 and 40 dip give 60.5, which becomes 60.
		return ((int) (SCALE * dip + 0.5f));
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onTabChanged(String tabId) {
		Log.d(ProductActivity.TAG, tabId + "Prod Tab changed");
		Utils.hideSoftKeyboard(this, getCurrentFocus());
    }
}
