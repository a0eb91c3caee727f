package com.soltador.seals.global.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.soltador.seals.global.R;
import com.soltador.seals.global.application.AppConfigInterface;
import com.soltador.seals.global.application.SKFApplication;
import com.soltador.seals.global.util.Location;
import com.soltador.seals.global.util.Log;
import com.soltador.seals.global.util.SafeViewFlipper;
import com.soltador.seals.global.util.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * Request-for-quotation screen shown as one tab of a TabActivity. A SafeViewFlipper holds two
 * pages: the inquiry type selector at index 0 and the form at index 1. A picture inquiry adds a
 * camera or gallery image to the mail.
 */
public class RfqActivity extends Activity implements AdapterView.OnItemSelectedListener,
		View.OnClickListener, DatePickerDialog.OnDateSetListener, TabHost.OnTabChangeListener {

	// TAG for debugging output
	private static final String TAG = RfqActivity.class.getSimpleName();

	// Commands to start third party apps
	private static final int INTENT_REQUEST_GALLERY_IMAGE = 1;
	private static final int INTENT_REQUEST_CAMERA_IMAGE = 2;

	// IDs of dialog boxes
	private static final int DIALOG_DATEPICKER_ID = 0;
	private static final int DIALOG_PICTURE_ID = 1;

	// Flipper page indexes
	private static final int FLIPPER_PAGE_FORM_SELECTOR = 0;
	private static final int FLIPPER_PAGE_FORM = 1;

	// Static references to the UI
	private static SafeViewFlipper mViewFlipper;
	private static Resources mRes;
	private static CheckBox mCheckDev;
	private static CheckBox mCheckTech;
	private static CheckBox mCheckPrice;
	private static CheckBox mCheckDate;
	private static CheckBox mCheckInfo;
	private static Spinner mSpinnerArea;
	private static TextView mTextDetailsTitle;
	private static LinearLayout mDiameterRow;
	private static EditText mEditDiameter;
	private static View mViewDiameterLine;
	private static Button mButtonPictureDelete;
	private static Button mButtonPictureChange;
	private static Button mButtonPictureCamera;
	private static Button mButtonPictureGallery;
	private static TextView mTextPictureTitle;
	private static Button mButtonGeneralRfq;
	private static Button mButtonPictureRfq;
	private static Button mButtonDate;
	private static ViewGroup mLayoutSelector;
	private static ViewGroup mLayoutForm;
	private static ViewGroup mLayoutPicture;
	private static EditText mEditLot;
	private static EditText mEditQuantity;
	private static EditText mEditRemarks;
	private static EditText mEditCompany;
	private static Spinner mSpinnerCivil;
	private static Spinner mSpinnerLocation;
	private static EditText mEditGivenName;
	private static EditText mEditFamilyName;
	private static EditText mEditPhone;
	private static EditText mEditEmail;
	private static Button mButtonSubmit;
	private static Button mButtonReset;

	// Activity status variables
	private int mYear;
	/**
	 * Together with mYear these hold the chosen delivery date. mYear 0 means no date was chosen.
	 * mMonth is zero-based, as DatePicker and Calendar report it.
	 */
	private int mMonth;
	private int mDay;
	private boolean mAttachedPicture;
	private String mSelectedProduct;
	/**
	 * One fixed file that holds either the camera output or the copied gallery image.
	 * mAttachedPicture says whether it goes with the mail.
	 */
	private File mAttachedPictureFile;

	// Intent or other outside generated parameters
	private HashMap<String, String> mRfqParams;

	/**
	 * The parent must be a TabActivity, or the cast fails. Views are found and both pages set up
	 * before saved state is applied. initRfqFormWithParams runs last in both branches, so it sees
	 * the restored params, date and picture flag.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((TabActivity) getParent()).getTabHost().setOnTabChangedListener(this);
		// Get resources
		mRes = getResources();
		// Set our main view
		setContentView(R.layout.rfq_flipper);
		// Find all views of the layout
		findViews();
		// Initiate the RfQ type selection page
		initiateRfqSelector();
		// Initiate the RfQ form page
		initiateRfqForm();
		Log.d(TAG, "Creating or restoring RfQAct");
		// Restore form state if available
		if (savedInstanceState != null) {
			// Restore variables
			mAttachedPictureFile = (File) savedInstanceState
					.getSerializable("mAttachedPictureFile");
			mAttachedPicture = savedInstanceState
					.getBoolean("mAttachedPicture");
			mYear = savedInstanceState.getInt("mYear");
			mMonth = savedInstanceState.getInt("mMonth");
			mDay = savedInstanceState.getInt("mDay");
			mSelectedProduct = savedInstanceState.getString("mSelectedProduct");
			// Restore state of ViewFlipper
			mViewFlipper.setDisplayedChild(savedInstanceState
					.getInt("TAB_NUMBER"));
			// Retrieve Intent params
			mRfqParams = (HashMap<String, String>) savedInstanceState
					.getSerializable("mRfqParams");
		} else {
			// Else show selection page
			showFlipperPage(FLIPPER_PAGE_FORM_SELECTOR, false);
		}
		initRfqFormWithParams();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// setOnTabChangedListener keeps a single listener, so registering on every resume makes
		// this activity the receiver of tab changes again.
		Log.d(TAG, "onResume");
		((TabActivity) getParent()).getTabHost().setOnTabChangedListener(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Save variables
		outState.putSerializable("mAttachedPictureFile", mAttachedPictureFile);
		// These keys must match the ones read in onCreate. TAB_NUMBER stores the flipper child
		// index, not a tab.
		outState.putBoolean("mAttachedPicture", mAttachedPicture);
		outState.putInt("mYear", mYear);
		outState.putInt("mMonth", mMonth);
		outState.putInt("mDay", mDay);
		outState.putString("mSelectedProduct", mSelectedProduct);
		// Save visible child page
		outState.putInt("TAB_NUMBER", mViewFlipper.getDisplayedChild());
		// Save Intent params
		outState.putSerializable("mRfqParams", mRfqParams);
	}

	@Override
	public void onTabChanged(String tabId) {
		Log.d(TAG, "Rfq Tab changed");
		Utils.hideSoftKeyboard(this, getCurrentFocus());
		// Params are handed over through the application object and cleared once taken, so each
		// set opens the form only once. The reset includes the area spinner before showRfQForm
		// locks it to the new area.
		mRfqParams = SKFApplication.getInstance().getRfqParams();
		if (mRfqParams != null) {
			SKFApplication.getInstance().setRfqParams(null);
			resetForm(mLayoutForm, true);
			showRfQForm(false);
		}
	}

	private void initiateRfqSelector() {
		// Set fonts for all controls in the layout
		setViewFonts(mLayoutSelector);
		// Set titlebar text for this view
		setTitleBar(mLayoutSelector, mRes.getString(R.string.rfq_title));
		// Assign onClickListener
		mButtonGeneralRfq.setOnClickListener(this);
		mButtonPictureRfq.setOnClickListener(this);
		mButtonGeneralRfq.setEnabled(true);
		mButtonPictureRfq.setEnabled(true);
		findViewById(R.id.rfqTypeselectPictureProgress).setVisibility(
				View.GONE);
	}

	/**
	 * Each spinner gets a first entry that stands for no choice: an empty civil title, and "please
	 * select" for area and location. validateForm treats position 0 as unselected, and resetForm
	 * selects it.
	 */
	private void initiateRfqForm() {
		// Set fonts for all TextViews in layout
		setViewFonts(mLayoutForm);
		// Configure Civil selection Spinner
		final String[] Civils = new String[] { "",
				mRes.getString(R.string.rfq_civil_mrs),
				mRes.getString(R.string.rfq_civil_ms),
				mRes.getString(R.string.rfq_civil_miss),
				mRes.getString(R.string.rfq_civil_mr) };
		ArrayAdapter<String> adapterCivils = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, Civils);
		adapterCivils
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpinnerCivil.setAdapter(adapterCivils);
		mSpinnerCivil.setOnItemSelectedListener(this);
		mSpinnerArea.setOnItemSelectedListener(this);
		// Assign onClickListeners
		mButtonPictureChange.setOnClickListener(this);
		mButtonPictureDelete.setOnClickListener(this);
		mButtonPictureCamera.setOnClickListener(this);
		mButtonPictureGallery.setOnClickListener(this);
		mButtonDate.setOnClickListener(this);
		mButtonSubmit.setOnClickListener(this);
		mButtonReset.setOnClickListener(this);
		findViewById(R.id.rfqPictureProgress).setVisibility(View.GONE);
		// Initialize area Spinner with the application's areas
		ArrayList<String> areas = new ArrayList<String>();
		areas.add(getString(R.string.rfq_please_select));
		areas.addAll(SKFApplication.getInstance().getAreas());
		ArrayAdapter<String> adapterAreas = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, areas);
		adapterAreas
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpinnerArea.setAdapter(adapterAreas);
		// Initialize location Spinner with the application's locations
		ArrayList<Location> locations = new ArrayList<Location>();
		locations.add(new Location(getString(R.string.rfq_please_select)));
		locations.addAll(SKFApplication.getInstance().getLocations());
		ArrayAdapter<Location> adapterLocations = new ArrayAdapter<Location>(
				this, android.R.layout.simple_spinner_item, locations);
		adapterLocations
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpinnerLocation.setAdapter(adapterLocations);
		mSpinnerLocation.setOnItemSelectedListener(this);
	}

	/**
	 * Reads the "area" and "name" keys of mRfqParams. With params, the area is preselected and
	 * locked and the product name goes into the details title. Without them, the diameter row is
	 * shown and the area stays editable. The title and picture section then follow
	 * mAttachedPicture.
	 */
	private void initRfqFormWithParams() {
		// Set button with the chosen date
		displayDate();
		// If Intent params
		if (mRfqParams != null) {
			// Select the area given by the params
			int sel = 0;
			// Matches by string equality. If nothing matches, sel stays 0 and the placeholder is
			// shown.
			for (int x = 0; x < mSpinnerArea.getAdapter().getCount(); x++) {
				if (((String) mSpinnerArea.getAdapter().getItem(x))
						.equals(mRfqParams.get("area"))) {
					sel = x;
					break;
				}
			}
			mSpinnerArea.setSelection(sel);
			// Disable selection for area
			mSpinnerArea.setEnabled(false);
			// Set detail title if it is a valid product
			String name = mRfqParams.get("name");
			// Names listed in RFQFORM_NAMESNORFQDETAIL keep the plain title and are not stored as
			// mSelectedProduct, so the mail gets no product line for them.
			if (!inStringArray(AppConfigInterface.RFQFORM_NAMESNORFQDETAIL,
					name)) {
				mTextDetailsTitle.setText(mRes
						.getString(R.string.rfq_details) + " - " + name);
				mSelectedProduct = name;
			} else {
				mTextDetailsTitle.setText(mRes.getString(R.string.rfq_details));
			}
		} else {
			// If no Intent params provided: Make diameter row visible
			mDiameterRow.setVisibility(View.VISIBLE);
			mViewDiameterLine.setVisibility(View.VISIBLE);
			mSpinnerArea.setEnabled(true);
			mTextDetailsTitle.setText(mRes.getString(R.string.rfq_details));
		}
		// If picture was attached
		if (mAttachedPicture) {
			// Set ActivityTitle text to picture inquiry text
			setTitleBar(mLayoutForm,
					mRes.getString(R.string.rfq_picture_inquiry));
			// Show picture attached layout
			onPictureAttached();
		} else {
			// Set ActivityTitle to general inquiry
			setTitleBar(mLayoutForm,
					mRes.getString(R.string.rfq_general_inquiry));
			// Set picture attached layout invisible
			mLayoutPicture.setVisibility(View.GONE);
			mTextPictureTitle.setVisibility(View.GONE);
		}
	}

	private void showRfQForm(boolean animateTo) {
		// Prepare the form with the current params
		initRfqFormWithParams();
		// Switch to form page
		showFlipperPage(FLIPPER_PAGE_FORM, animateTo);
	}

	private void showFlipperPage(int child, boolean animateTo) {
		if (animateTo) {
			mViewFlipper.setInAnimation(AnimationUtils.loadAnimation(this,
					R.anim.slide_in_right));
			mViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(this,
					R.anim.slide_out_left));
		} else {
			// Clearing both animations keeps an earlier slide from playing on a switch that should
			// not animate.
			mViewFlipper.setInAnimation(null);
			mViewFlipper.setOutAnimation(null);
		}
		mViewFlipper.setDisplayedChild(child);
	}

	/**
	 * Executed after an image has been loaded
	 */
	private void onPictureAttached() {
		// Show picture layout
		mAttachedPicture = true;
		// Sets the flag itself. Change and delete replace the camera and gallery buttons.
		mLayoutPicture.setVisibility(View.VISIBLE);
		mTextPictureTitle.setVisibility(View.VISIBLE);
		mTextPictureTitle.setText(mRes.getString(R.string.rfq_picture_email));
		mButtonPictureChange.setVisibility(View.VISIBLE);
		mButtonPictureDelete.setVisibility(View.VISIBLE);
		mButtonPictureCamera.setVisibility(View.GONE);
		mButtonPictureGallery.setVisibility(View.GONE);
	}

	/**
	 * Leaves mAttachedPicture unchanged; callers that detach the picture clear it themselves.
	 */
	private void onPictureRemoved() {
		// Show the buttons for picking a picture
		mTextPictureTitle.setText(mRes.getString(R.string.rfq_picture_nopic));
		mButtonPictureChange.setVisibility(View.GONE);
		mButtonPictureDelete.setVisibility(View.GONE);
		mButtonPictureCamera.setVisibility(View.VISIBLE);
		mButtonPictureGallery.setVisibility(View.VISIBLE);
	}

	private void findViews() {
		mViewFlipper = (SafeViewFlipper) findViewById(R.id.rfq_viewflipper);
		mLayoutSelector = (ViewGroup) findViewById(R.id.rfqTypeSelectLayout);
		mButtonGeneralRfq = (Button) findViewById(R.id.rfqTypeselectGeneral);
		mButtonPictureRfq = (Button) findViewById(R.id.rfqTypeselectPicture);
		mLayoutForm = (ViewGroup) findViewById(R.id.rfqFormLayout);
		mLayoutPicture = (ViewGroup) findViewById(R.id.rfqPictureLayout);
		mTextPictureTitle = (TextView) findViewById(R.id.rfqPictureTitle);
		mButtonPictureChange = (Button) findViewById(R.id.rfqPictureChange);
		mButtonPictureDelete = (Button) findViewById(R.id.rfqPictureDelete);
		mButtonPictureCamera = (Button) findViewById(R.id.rfqPictureCamera);
		mButtonPictureGallery = (Button) findViewById(R.id.rfqPictureGallery);
		mEditCompany = (EditText) findViewById(R.id.rfqCompany);
		mSpinnerCivil = (Spinner) findViewById(R.id.rfqCivilSpinner);
		mEditGivenName = (EditText) findViewById(R.id.rfqGivenName);
		mEditFamilyName = (EditText) findViewById(R.id.rfqFamilyName);
		mEditPhone = (EditText) findViewById(R.id.rfqPhone);
		mEditEmail = (EditText) findViewById(R.id.rfqEmail);
		mCheckDev = (CheckBox) findViewById(R.id.rfqCheckboxNewDev);
		mCheckTech = (CheckBox) findViewById(R.id.rfqCheckboxTechImprov);
		mCheckPrice = (CheckBox) findViewById(R.id.rfqCheckboxPrice);
		mCheckDate = (CheckBox) findViewById(R.id.rfqCheckboxDeliveryDate);
		mCheckInfo = (CheckBox) findViewById(R.id.rfqCheckboxGeneralInfo);
		mSpinnerArea = (Spinner) findViewById(R.id.rfqAreaSpinner);
		mTextDetailsTitle = (TextView) findViewById(R.id.rfqDetailsTitle);
		mDiameterRow = (LinearLayout) findViewById(R.id.rfqDiameterRow);
		mEditDiameter = (EditText) findViewById(R.id.rfqDiameter);
		mViewDiameterLine = findViewById(R.id.rfqDiameterLineBelow);
		mEditLot = (EditText) findViewById(R.id.rfqLotSize);
		mEditQuantity = (EditText) findViewById(R.id.rfqAnnualQuantity);
		mButtonDate = (Button) findViewById(R.id.rfqDeliveryDate);
		mEditRemarks = (EditText) findViewById(R.id.rfqRemarks);
		mSpinnerLocation = (Spinner) findViewById(R.id.rfqLocationSpinner);
		mButtonSubmit = (Button) findViewById(R.id.rfqSubmitButton);
		mButtonReset = (Button) findViewById(R.id.rfqResetButton);
	}

	// This function gets a viewgroup and sets the title bar text according to
	// its text
	private void setTitleBar(ViewGroup views, String Text) {
		// The title bar is looked up in the parent of the given group, so that parent must contain
		// titlebar_text.
		TextView titleBarTextView = (TextView) ((ViewGroup) views.getParent())
				.findViewById(R.id.titlebar_text);
		Typeface font = Typeface.createFromAsset(getAssets(), getResources()
				.getString(R.string.font_titlebar));
		titleBarTextView.setTypeface(font);
		titleBarTextView.setText(Text);
	}

	// This function gets a viewgroup and sets all matching child fonts
	private void setViewFonts(ViewGroup views) {
		// Recurses into nested groups. EditText is tested before TextView because it is a TextView
		// subclass and needs the edit font and keyboard handling. When called with a Spinner
		// itself, as onItemSelected does, its item views fall into the TextView branch and get the
		// label font.
		int count = views.getChildCount();
		for (int x = 0; x < count; x++) {
			View v = views.getChildAt(x);
			Typeface font;
			if (v instanceof EditText) {
				font = Typeface.createFromAsset(getAssets(), getResources()
						.getString(R.string.font_rfqformedits));
				((EditText) v).setTypeface(font);
				View.OnFocusChangeListener listener = new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (!hasFocus)
							Utils.hideSoftKeyboard(RfqActivity.this, v);
						else
							Utils.showSoftKeyboard(RfqActivity.this, v);
					}
				};
				((EditText) v).setOnFocusChangeListener(listener);
			} else {
				if (v instanceof TextView) {
					font = Typeface.createFromAsset(getAssets(), getResources()
							.getString(R.string.font_rfqformlabels));
					((TextView) v).setTypeface(font);
				} else if (v instanceof Spinner) {
					// Only item views currently attached to the Spinner are reached. Each is cast
					// to TextView, which the simple_spinner_item layout provides.
					int count2 = ((Spinner) v).getChildCount();
					for (int y = 0; y < count2; y++) {
						font = Typeface.createFromAsset(getAssets(),
								getResources().getString(
										R.string.font_rfqformedits));
						((TextView) ((Spinner) v).getChildAt(y))
								.setTypeface(font);
					}
				} else if (v instanceof ViewGroup) {
					setViewFonts((ViewGroup) v);
				}
			}
		}
	}

	// Validates the current formular entries with the mandatory fields
	private boolean validateForm() {
		// Variable for detecting the first occurring error
		int firstErrorY = -1;
		// The walk goes exactly three levels below the first child of mLayoutForm: segments, then
		// lines, then items. Fields nested at any other depth are not checked. Each mandatory
		// field's label is child 0 of its parent and is recolored orange or grey, so every error
		// is marked. Focus and scrolling go to the first error only.
		View errorView = null;
		boolean errorOccured = false;
		// Overall layout group
		ViewGroup outerlinear = (ViewGroup) mLayoutForm.getChildAt(0);
		int outerlinearchildren = outerlinear.getChildCount();
		// Iterating through all segment boxes
		for (int x = 0; x < outerlinearchildren; x++) {
			View segment = outerlinear.getChildAt(x);
			if (segment instanceof ViewGroup) {
				// Iterating through all lines of a segment
				int segmentlines = ((ViewGroup) segment).getChildCount();
				for (int y = 0; y < segmentlines; y++) {
					View segmentline = ((ViewGroup) segment).getChildAt(y);
					if (segmentline instanceof ViewGroup) {
						// Iterating through all items of a line
						int segmentlineitems = ((ViewGroup) segmentline)
								.getChildCount();
						for (int z = 0; z < segmentlineitems; z++) {
							View segmentlineitem = ((ViewGroup) segmentline)
									.getChildAt(z);
							// If segment line item is a EditText
							if (segmentlineitem instanceof EditText) {
								// An empty field counts only when its row is visible, so a hidden
								// diameter row never blocks submission. A field tagged "email"
								// fails whenever Patterns.EMAIL_ADDRESS rejects its text, whether
								// its row is visible or not.
								EditText edit = (EditText) segmentlineitem;
								// Check if it has a mandatory ID and then if
								// there is input
								if (inIntArray(
										AppConfigInterface.RFQFORM_MANDATORY,
										edit.getId())) {
									// Empty visible field, or an email field
									// with an invalid address
									if ((edit.getText().toString().equals("") && ((View) edit
											.getParent()).getVisibility() == View.VISIBLE)
											|| (edit.getTag() != null
													&& edit.getTag().equals(
															"email") && !Patterns.EMAIL_ADDRESS
													.matcher(
															edit.getText()
																	.toString())
													.matches())) {
										// If it is the first error
										// remember scrolling position and field
										if (firstErrorY == -1) {
											// getTop of the field's grandparent is relative to
											// that segment's own parent. It is used as the scroll
											// offset of mLayoutForm.
											firstErrorY = ((ViewGroup) edit
													.getParent().getParent())
													.getTop();
											errorView = edit;
										}
										// Mark label with the error color
										errorOccured = true;
										((TextView) ((ViewGroup) edit
												.getParent()).getChildAt(0))
												.setTextColor(mRes
														.getColor(R.color.skfOrange));
									} else {
										// Else make the label normal color
										((TextView) ((ViewGroup) edit
												.getParent()).getChildAt(0))
												.setTextColor(mRes
														.getColor(R.color.skfGrey));
									}
								}
								// If a spinner line item is a Spinner
							} else if (segmentlineitem instanceof Spinner
									&& inIntArray(
											AppConfigInterface.RFQFORM_MANDATORY,
											segmentlineitem.getId())) {
								// Cast specific Spinner and is item selected?
								Spinner spinner = (Spinner) segmentlineitem;
								// Index 0 is the placeholder entry added in initiateRfqForm, so it
								// means nothing was chosen.
								if (spinner.getSelectedItemPosition() == 0) {
									// If it is the first error remember
									// scrolling position and field
									if (firstErrorY == -1) {
										firstErrorY = ((ViewGroup) spinner
												.getParent().getParent())
												.getTop();
										errorView = spinner;
									}
									// Mark label with the error color
									errorOccured = true;
									((TextView) ((ViewGroup) spinner
											.getParent()).getChildAt(0))
											.setTextColor(mRes
													.getColor(R.color.skfOrange));
								} else
									// Else make the label normal color
									((TextView) ((ViewGroup) spinner
											.getParent()).getChildAt(0))
											.setTextColor(mRes
													.getColor(R.color.skfGrey));

							}
						}
					}
				}
			}
		}
		// Return based on error occurence + on first error field / label
		// scrolled to view and set focus to field
		if (errorOccured) {
			errorView.requestFocus();
			mLayoutForm.scrollTo(0, firstErrorY);
			Toast.makeText(this, R.string.rfq_mandatoryError,
					Toast.LENGTH_LONG).show();
			return false;
		}
		return true;
	}

	// Small function to check if string is in array
	private boolean inStringArray(String[] array, String search) {
		// Calls array[x].equals(search), so a null search returns false. Elements must not be
		// null.
		for (int x = 0; x < array.length; x++) {
			if (array[x].equals(search)) {
				return true;
			}
		}
		return false;
	}

	// Small function to check if int is in array
	private boolean inIntArray(int[] array, int search) {
		for (int x = 0; x < array.length; x++) {
			if (array[x] == search) {
				return true;
			}
		}
		return false;
	}

	// Reset form to default values, reset label color also
	private void resetForm(ViewGroup outerlinear, boolean overAreaSpinner) {
		// Reset variables. The Reset button (overAreaSpinner false) keeps a locked area, and with it
		// the product of the params.
		if (overAreaSpinner)
			mSelectedProduct = null;
		// Unlike validateForm, this recurses through every ViewGroup level. It clears
		// mAttachedPicture but leaves the picture section views alone; callers follow with
		// onPictureRemoved or onPictureAttached.
		mAttachedPicture = false;
		mYear = 0;
		mMonth = 0;
		mDay = 0;
		// Overall layout group
		int outerlinearchildren = outerlinear.getChildCount();
		// Iterating through all segment boxes
		for (int x = 0; x < outerlinearchildren; x++) {
			View segment = outerlinear.getChildAt(x);
			// Branch order matters. The delivery date button is none of the first three types, so
			// it is matched by id. Its text goes back to the default that sendRfqMail compares
			// against to print "-".
			if (segment instanceof EditText) {
				((EditText) segment).setText("");
				// If the EditText is a mandatory Field
				if (inIntArray(AppConfigInterface.RFQFORM_MANDATORY,
						segment.getId())) {
					((TextView) ((ViewGroup) segment.getParent()).getChildAt(0))
							.setTextColor(mRes.getColor(R.color.skfGrey));
				}
			} else if (segment instanceof Spinner) {
				// A disabled Spinner is the area locked by mRfqParams. It is cleared only when
				// overAreaSpinner is true, so the Reset button keeps a locked area, while leaving
				// the form or starting a new inquiry clears it.
				if (((Spinner) segment).isEnabled() || overAreaSpinner)
					((Spinner) segment).setSelection(0);
				// If the spinner is a mandatory field make label normal color
				if (inIntArray(AppConfigInterface.RFQFORM_MANDATORY,
						segment.getId())) {
					((TextView) ((ViewGroup) segment.getParent()).getChildAt(0))
							.setTextColor(mRes.getColor(R.color.skfGrey));
				}
			} else if (segment instanceof CheckBox) {
				((CheckBox) segment).setChecked(false);
			} else if (segment.getId() == R.id.rfqDeliveryDate) {
				((Button) segment).setText(mRes
						.getString(R.string.rfq_datebutton_default));
			} else if (segment instanceof ViewGroup) {
				resetForm((ViewGroup) segment, overAreaSpinner);
			}
		}
		// Request focus on first input and scroll top
		mEditCompany.requestFocus();
		// This runs at every recursion level. The outermost call finishes last, leaving the
		// company field focused and the form scrolled to the top.
		mLayoutForm.scrollTo(0, 0);
	}

	@Override
	public void onBackPressed() {
		// If form is currently selected
		if (mViewFlipper.getDisplayedChild() != FLIPPER_PAGE_FORM_SELECTOR) {
			// Return to the form selector page
			resetForm(mLayoutForm, true);
			// Dropping the params means the next general inquiry starts with an editable area.
			// showPrevious steps one child back, from the form at 1 to the selector at 0, sliding
			// the other way.
			mRfqParams = null;
			mViewFlipper.setInAnimation(AnimationUtils.loadAnimation(this,
					R.anim.slide_in_left));
			mViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(this,
					R.anim.slide_out_right));
			mViewFlipper.showPrevious();
		} else {
			// Normal exit
			super.onBackPressed();
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// Set the right font
		setViewFonts(parent);
		// Area changed
		if (parent.getId() == R.id.rfqAreaSpinner) {
			// Show / Hide the diameter line depending on if
			// selected item is seal
			if (view != null
					&& ((TextView) view).getText() != null
					&& (((TextView) view).getText().toString()).equals("Seals")) {
				// Compares the displayed text of the selected item with the literal "Seals". A
				// null view hides the row.
				mDiameterRow.setVisibility(View.VISIBLE);
				mViewDiameterLine.setVisibility(View.VISIBLE);
			} else {
				mDiameterRow.setVisibility(View.GONE);
				mViewDiameterLine.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The flag is cleared before the dialog opens and is set again only when a new picture
		// arrives.
		case R.id.rfqPictureChange: {
			mEditCompany.requestFocus();
			// Reset picture attached variable
			mAttachedPicture = false;
			// Show CAMERA/GALLERY dialog
			showDialog(DIALOG_PICTURE_ID);
			break;
		}
		case R.id.rfqPictureDelete: {
			mEditCompany.requestFocus();
			// Reset picture attached variable
			mAttachedPicture = false;
			// Let the layout and elements look like before
			onPictureRemoved();
			break;
		}
		case R.id.rfqPictureCamera: {
			mEditCompany.requestFocus();
			// Start the camera
			getPictureFromCamera();
			break;
		}
		case R.id.rfqPictureGallery: {
			mEditCompany.requestFocus();
			// Open the gallery
			getPictureFromGallery();
			break;
		}
		case R.id.rfqDeliveryDate: {
			// Show DATEPICKER dialog
			showDialog(DIALOG_DATEPICKER_ID);
			break;
		}
		case R.id.rfqSubmitButton: {
			// Submit form: validate and send the email
			submitForm();
			break;
		}
		case R.id.rfqResetButton: {
			// The picture buttons come back first. resetForm with false then keeps a locked area.
			onPictureRemoved();
			// Reset Form to have the default values
			resetForm(mLayoutForm, false);
			break;
		}
		// Selection page / general inquiry was pressed
		case R.id.rfqTypeselectGeneral: {
			// Resets the form, area spinner included, before sliding to it.
			resetForm(mLayoutForm, true);
			showRfQForm(true);
			break;
		}
		// Selection page / picture inquiry was pressed
		case R.id.rfqTypeselectPicture: {
			// The switch to the form happens only once a picture comes back, in onActivityResult
			// or GalleryProcessTask.
			showDialog(DIALOG_PICTURE_ID);
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Initiate an image file
	 */
	private void setPhotoImageFile() {
		// The path is always SKF/RfqPicture.jpg on external storage, so a new picture overwrites
		// the last one. The file stays null when storage is not mounted, which callers check. If
		// creation fails, the error is only logged and the file is still assigned.
		mAttachedPictureFile = null;
		// Check if external storage is mounted
		String storageState = Environment.getExternalStorageState();
		if (storageState.equals(Environment.MEDIA_MOUNTED)) {
			// Set a new temporary file for the picture
			String tmpFile = "" + Environment.getExternalStorageDirectory() + File.separatorChar + "SKF/RfqPicture.jpg";
			File file = new File(tmpFile);
			try {
				// If the file does not exist let's create it
				if (!file.exists()) {
					file.getParentFile().mkdirs();
					file.createNewFile();
				}
			} catch (IOException e) {
				Log.e(TAG, "Could not create file.", e);
			}
			// Set the file where the picture should be saved to
			Log.d(TAG, "Got a file! " + tmpFile);
			mAttachedPictureFile = file;
		} else {
			Log.e(TAG, "External storage (SD card) is required. Current state: " + storageState);
		}
	}

	private void getPictureFromCamera() {
		// Set the image file
		setPhotoImageFile();
		// If the image file has been set
		if (mAttachedPictureFile != null) {
			// Call the camera app
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// The camera saves the full image into this file.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mAttachedPictureFile));
			startActivityForResult(intent, INTENT_REQUEST_CAMERA_IMAGE);
		} else
			Toast.makeText(RfqActivity.this, R.string.rfq_sdcardError, Toast.LENGTH_LONG).show();
	}

	private void getPictureFromGallery() {
		// Set the image file
		setPhotoImageFile();
		// If the image file has been set
		if (mAttachedPictureFile != null) {
			// Call the gallery app
			Intent intent = new Intent();
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_GET_CONTENT);
			// CATEGORY_OPENABLE asks for content that openInputStream can read.
			intent.addCategory(Intent.CATEGORY_OPENABLE);			
			startActivityForResult(intent, INTENT_REQUEST_GALLERY_IMAGE);
		} else
			Toast.makeText(RfqActivity.this, R.string.rfq_sdcardError, Toast.LENGTH_LONG).show();
	}
	
	
	/**
	 * An AsyncTask which will copy a resource input stream to a file output
	 * stream.
	 */
	private class GalleryProcessTask extends AsyncTask<Uri, Integer, Boolean> {

		/**
		 * Hides the controls of whichever page is showing and shows its progress bar;
		 * onPostExecute restores them.
		 */
		@Override
		protected void onPreExecute() {
			// Disable buttons and start progress bar
			if(mViewFlipper.getDisplayedChild() == FLIPPER_PAGE_FORM_SELECTOR) {
				mButtonGeneralRfq.setEnabled(false);
				mButtonPictureRfq.setEnabled(false);
				findViewById(R.id.rfqTypeselectPictureProgress).setVisibility(View.VISIBLE);
			} else {
				mButtonPictureCamera.setVisibility(View.GONE);
				mButtonPictureChange.setVisibility(View.GONE);
				mButtonPictureDelete.setVisibility(View.GONE);
				mButtonPictureGallery.setVisibility(View.GONE);
				findViewById(R.id.rfqPictureProgress).setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected Boolean doInBackground(Uri... params) {
			// at first we copy from the InputStream to a FileOutputStream
			InputStream in = null;
			FileOutputStream out = null;
			try {
				// Open input and output stream
				in = getContentResolver().openInputStream(params[0]);
				out = new FileOutputStream(mAttachedPictureFile);
				// Copy from input to file stream
				byte[] buffer = new byte[1024];
				int len;
				// Copies in 1024-byte chunks. read returns -1 at the end of the stream, which ends
				// the loop.
				while ((len = in.read(buffer)) > 0) {
					out.write(buffer, 0, len);
				}
			} catch (FileNotFoundException e) {
				// Any failure to open or copy yields false, which onPostExecute reports with
				// rfq_imageError.
				return false;
			} catch (IOException e) {
				return false;
			} finally {
				// Errors on close are ignored, so a completed copy still returns true.
				try {
					// Free resources
					if (out != null) {
						out.flush();
						out.close();
					}
					if (in != null) {
						in.close();
					}
				} catch (IOException e) {
				}
			}
			return true;
		}

		/**
		 * Runs on the UI thread after the copy. The view fields are static, so they are checked
		 * before use. On success the form is reset first and onPictureAttached runs after it,
		 * because resetForm clears mAttachedPicture. showRfQForm then rebuilds the form, reads the
		 * flag as true and sets the picture inquiry title. Swapping the first two steps would lose
		 * the attachment.
		 */
		@Override
		protected void onPostExecute(Boolean result) {
			// Restore UI only if the views still exist (orientation change)
			if (mViewFlipper != null && mButtonGeneralRfq != null
					&& mButtonPictureRfq != null && mLayoutForm != null) {
				if (mViewFlipper.getDisplayedChild() == FLIPPER_PAGE_FORM_SELECTOR) {
					mButtonGeneralRfq.setEnabled(true);
					mButtonPictureRfq.setEnabled(true);
					View progress = findViewById(R.id.rfqTypeselectPictureProgress);
					if (progress != null)
						progress.setVisibility(View.GONE);
				} else {
					View progress = findViewById(R.id.rfqPictureProgress);
					if (progress != null)
						progress.setVisibility(View.GONE);
				}
				// If the image exists and has been saved to a file
				if (result) {
					// Reset the form before showing the picture layout
					if (mViewFlipper.getDisplayedChild() == FLIPPER_PAGE_FORM_SELECTOR)
						resetForm(mLayoutForm, true);
					// Executes what happens after the image is successfully
					// loaded
					onPictureAttached();
					// If the form selector was visible, change child
					if (mViewFlipper.getDisplayedChild() == FLIPPER_PAGE_FORM_SELECTOR)
						showRfQForm(true);
				} else {
					// Show the previous layout for picture attachment
					onPictureRemoved();
					// Display error message
					Toast.makeText(RfqActivity.this, R.string.rfq_imageError,
							Toast.LENGTH_LONG).show();
				}
			}
		}
		
		private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		    // Raw height and width of image
		    final int height = options.outHeight;
		    final int width = options.outWidth;
		    int inSampleSize = 1;

		    if (height > reqHeight || width > reqWidth) {
		        if (width > height) {
		            inSampleSize = Math.round((float)height / (float)reqHeight);
		        } else {
		            inSampleSize = Math.round((float)width / (float)reqWidth);
		        }
		    }
		    return inSampleSize;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d(TAG, String.format("requestCode: %s, resultCode: %s", requestCode, resultCode));
		// Cancelled or failed picks are ignored and leave the picture state as it was.
		if (resultCode == Activity.RESULT_OK) {
			try {
				switch (requestCode) {
				case INTENT_REQUEST_GALLERY_IMAGE:
					// Copy the picked image in the background
					new GalleryProcessTask().execute(data.getData());
					break;
				// The camera wrote straight into mAttachedPictureFile through EXTRA_OUTPUT, so
				// data is not read here. The order is reset, then attach, then switch page, as in
				// GalleryProcessTask.onPostExecute, and for the same reason: resetForm clears the
				// picture flag.
				case INTENT_REQUEST_CAMERA_IMAGE:
					// If the form selector is visible, reset the form
					if (mViewFlipper.getDisplayedChild() == FLIPPER_PAGE_FORM_SELECTOR)
						resetForm(mLayoutForm, true);
					// Executes what happens after the image is successfully taken
					onPictureAttached();
					// If the form selector was visible, change child
					if (mViewFlipper.getDisplayedChild() == FLIPPER_PAGE_FORM_SELECTOR)
						showRfQForm(true);
					break;
				}
			} catch (Exception e) {
				// This also catches a gallery result whose data is null.
				Toast.makeText(RfqActivity.this, R.string.rfq_imageError, Toast.LENGTH_LONG).show();
			}
		}
	}


	/********************************** DIALOG METHODS ************************************/

	// Create and initialize dialog boxes
	@Override
	protected Dialog onCreateDialog(int id) {
		// Dialogs opened through showDialog are built here only on first use of each id and then
		// reused, so the date picker starts from the values present when it was first created.
		switch (id) {
		case DIALOG_DATEPICKER_ID: {
			// Use today's date unless a date has been set
			int year, month, day;
			// mYear 0 marks that no date was chosen, so today's date is offered.
			if (mYear == 0) {
				final Calendar c = Calendar.getInstance();
				year = c.get(Calendar.YEAR);
				month = c.get(Calendar.MONTH);
				day = c.get(Calendar.DAY_OF_MONTH);
			} else {
				year = mYear;
				month = mMonth;
				day = mDay;
			}
			// Create a new instance of DatePickerDialog and return it
			return new DatePickerDialog(this, this, year, month, day);
		}
		case DIALOG_PICTURE_ID: {
			// Initialize layout items
			CharSequence[] items = { mRes.getString(R.string.rfq_picture_camera),
					mRes.getString(R.string.rfq_picture_gallery) };
			// Create dialog, set items and onclick listener
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setItems(items, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int item) {
					switch (item) {
					// Indexes follow the items array: 0 is camera, 1 is gallery.
					case 0:
						getPictureFromCamera();
						break;
					case 1:
						getPictureFromGallery();
						break;
					}
				}
			});
			return builder.create();
		}
		}
		return null;
	}

	// Date ready
	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
		mYear = year;
		mMonth = monthOfYear;
		mDay = dayOfMonth;
		displayDate();
	}

	// Format the given date in a simple way and show it in the Button
	private void displayDate() {
		if (mYear != 0) {
			// java.util.Date counts years from 1900 and months from 0, so mYear minus 1900 and the
			// zero-based mMonth are passed as they are. The date is shown in the device's medium
			// format. While mYear is 0, the button keeps its default text.
			Date date = new Date(mYear - 1900, mMonth, mDay);
			mButtonDate.setText(SimpleDateFormat.getDateInstance(SimpleDateFormat.MEDIUM)
					.format(date));
		}
	}

	/**************************** OVERVIEW / MAILING METHODS ******************************/

	private void submitForm() {
		// Validate formular and send it if valid
		if (validateForm()) {
			// Get now selected information and send them in an email
			sendRfqMail();
		}
	}

	private void sendRfqMail() {
		// Build the HTML string for the e-mail object
		StringBuilder sb = new StringBuilder();
		// Heading general request inquiry
		sb.append("<p><b><big>");
		sb.append(mRes.getString(R.string.rfq_mailFormular));
		sb.append("</big></b></p>");
		sb.append("<p>");
		if (mAttachedPicture) {
			sb.append(mRes.getString(R.string.rfq_mailPicture_inquiry));
		} else {
			sb.append(mRes.getString(R.string.rfq_mailGeneral_inquiry));
		}
		sb.append("</p>");
		// Heading contact details
		sb.append("<p><b><big>");
		sb.append(mRes.getString(R.string.rfq_mailContactDetails));
		sb.append("</big></b></p>");
		// Complete contact details
		sb.append("<p>");
		sb.append(mRes.getString(R.string.rfq_mailCompany)).append(": ")
				.append(TextUtils.htmlEncode(mEditCompany.getText().toString())).append("<br>");
		sb.append(mRes.getString(R.string.rfq_mailName))
				.append(": ")
				.append((String) mSpinnerCivil.getSelectedItem())
				.append(" ")
				.append(TextUtils.htmlEncode(mEditGivenName.getText().toString()))
				.append(" ")
				.append(TextUtils.htmlEncode(mEditFamilyName.getText().toString()))
				.append("<br>")
				.append(mRes.getString(R.string.rfq_mailTelephone))
				.append(": ").append(TextUtils.htmlEncode(mEditPhone.getText().toString()))
				.append("<br>")
				.append(mRes.getString(R.string.rfq_mailEmail)).append(": ")
				.append(TextUtils.htmlEncode(mEditEmail.getText().toString()));
		sb.append("</p>");
		// Heading relevant themes
		sb.append("<p><b><big>");
		sb.append(mRes.getString(R.string.rfq_mailRelevantThemes));
		sb.append("</big></b></p>");
		// CheckBox information
		sb.append("<p>");
		sb.append(mRes.getString(R.string.rfq_mailNew_development))
				.append(": ")
				.append(mCheckDev.isChecked() ? mRes
						.getString(R.string.rfq_mailYes) : "-").append("<br>");
		sb.append(mRes.getString(R.string.rfq_mailTech_improvement))
				.append(": ")
				.append(mCheckTech.isChecked() ? mRes
						.getString(R.string.rfq_mailYes) : "-").append("<br>");
		sb.append(mRes.getString(R.string.rfq_mailPrice))
				.append(": ")
				.append(mCheckPrice.isChecked() ? mRes
						.getString(R.string.rfq_mailYes) : "-").append("<br>");
		sb.append(mRes.getString(R.string.rfq_mailDelivery_date))
				.append(": ")
				.append(mCheckDate.isChecked() ? mRes
						.getString(R.string.rfq_mailYes) : "-").append("<br>");
		sb.append(mRes.getString(R.string.rfq_mailGeneral_info))
				.append(": ")
				.append(mCheckInfo.isChecked() ? mRes
						.getString(R.string.rfq_mailYes) : "-");
		sb.append("</p>");
		// Heading product details
		sb.append("<p><b><big>");
		sb.append(mRes.getString(R.string.rfq_mailProductDetails));
		sb.append("</big></b></p>");
		// Area and diameter / lot size
		sb.append("<p>");
		// Area and product
		sb.append(mRes.getString(R.string.rfq_mailArea)).append(": ")
				.append(((String) mSpinnerArea.getSelectedItem()) + "<br>");
		// Present only when a product name came with the params.
		if(mSelectedProduct != null)
			sb.append(mRes.getString(R.string.rfq_mailProduct)).append(": ").append(mSelectedProduct)
					.append("<br>");
		// The diameter is written only while its row is visible; otherwise the value is left
		// empty.
		sb.append(mRes.getString(R.string.rfq_mailPrimary_sealing))
				.append(": ")
				.append(((View) mEditDiameter.getParent()).getVisibility() == View.VISIBLE ? TextUtils.htmlEncode(mEditDiameter
						.getText().toString()) : "")
				.append("<br>");
		sb.append(mRes.getString(R.string.rfq_mailLot_size))
				.append(": ")
				.append(TextUtils.htmlEncode(mEditLot.getText().toString()))
				.append("<br>");
		sb.append(mRes.getString(R.string.rfq_mailAnnual_quantity))
				.append(": ").append(TextUtils.htmlEncode(mEditQuantity.getText().toString()))
				.append("<br>");
		// If the button still shows its default text, no date was chosen and "-" is written.
		String date = mButtonDate.getText().toString();
		sb.append(mRes.getString(R.string.rfq_mailDelivery_date))
				.append(": ")
				.append(date.equals(mRes
						.getString(R.string.rfq_datebutton_default)) ? "-"
						: date);
		sb.append("</p>");
		// Heading remarks
		sb.append("<p><b><big>");
		sb.append(mRes.getString(R.string.rfq_mailRemarks));
		sb.append("</big></b></p>");
		// Remarks message
		sb.append("<p>");
		// The text is escaped so it stays text. HTML collapses line breaks, so newlines become
		// <br /> to keep the remarks' layout.
		String remarks = TextUtils.htmlEncode(mEditRemarks.getText().toString())
				.replace("\n", "<br />");
		sb.append(remarks.equals("") ? "-" : remarks);
		sb.append("</p>");
		// Convert the HTML to styled text
		Spanned mailContent = Html.fromHtml(sb.toString());
		// Send mail
		Intent i = new Intent(Intent.ACTION_SEND);
		// message/rfc822 limits the chooser to mail apps.
		i.setType("message/rfc822");
		// EXTRA_EMAIL takes a String array. The selected Location's address is the recipient, and
		// RFQMAIL_RECIPIENT goes in BCC.
		i.putExtra(Intent.EXTRA_EMAIL, new String[] { ((Location) mSpinnerLocation.getSelectedItem()).getEmail() });
		i.putExtra( Intent.EXTRA_BCC, AppConfigInterface.RFQMAIL_RECIPIENT );
		i.putExtra(Intent.EXTRA_SUBJECT, mRes.getString(R.string.rfq_mailSubject));
		i.putExtra(Intent.EXTRA_TEXT, mailContent);
		// The picture file is attached only while the flag is set.
		if (mAttachedPicture) {
			// Add the image to the email
			i.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(mAttachedPictureFile));
		}
		// Without a mail app, startActivity throws ActivityNotFoundException, which is shown as a
		// short toast.
		try {
			startActivity(i);
		} catch (ActivityNotFoundException ex) {
			Toast.makeText( this, "There are no email clients installed.", Toast.LENGTH_SHORT ).show();
		}

	}

}
