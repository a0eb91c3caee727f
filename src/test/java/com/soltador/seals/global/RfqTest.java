/*
 * Exercises the request-for-quotation screen under Robolectric by opening the tab screen, reaching
 * the RFQ tab directly or through a product's RFQ button, driving the form with the helpers below
 * and inspecting the mail intent that the submit button starts. The fields tabs, rfq and flipper
 * are shared state: openRfqTab or openDetailsOf must run before any helper that reads rfq or
 * flipper. submit drains earlier started intents, so each test sees only what its own tap started.
 * The picture tests hand results back through the tab host with answer, the way a child activity
 * of a tab screen receives them.
 */
package com.soltador.seals.global;

import static com.soltador.seals.global.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ComponentCaller;
import android.app.DatePickerDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.soltador.seals.global.application.AppConfigInterface;
import com.soltador.seals.global.host.HostShadows;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.text.DateFormat;
import java.util.Arrays;
import java.util.GregorianCalendar;

/** The RFQ tab, its general and picture inquiries, and the products' RFQ button. */
@RunWith(RobolectricTestRunner.class)
public class RfqTest {
	/**
	 * The tab screen, opened anew before each test; the RFQ and Products screens are its child
	 * activities.
	 */
	private TabActivity tabs;
	/**
	 * The RFQ tab's activity, set by openRfqTab or openDetailsOf and null until one of them has
	 * run.
	 */
	private Activity rfq;
	/**
	 * The RFQ pages: child 0 is the inquiry type choice and child 1 the form, as the
	 * getDisplayedChild assertions show.
	 */
	private ViewFlipper flipper;

	@Before
	public void openTabs() throws Exception {
		tabs = openTabScreen();
	}

	private void openRfqTab() {
		// Index 2 is the third of the four tabs Products, Videos, RFQ and Contact.
		rfq = selectTab(tabs, 2);
		flipper = rfq.findViewById(R.id.rfq_viewflipper);
	}

	private String title() {
		return pageTitle(flipper);
	}

	private int orange() {
		// The colour that validation gives the label of a failing field, compared against
		// labelColor.
		return context().getResources().getColor(R.color.skfOrange);
	}

	private int labelColor(int id) {
		// The form marks an invalid field by recolouring its label, so validity is read from the
		// label's text colour.
		return labelOf(rfq.findViewById(id)).getCurrentTextColor();
	}

	/** Fills every mandatory field of the general form validly; the mail goes to Chicago. */
	private void fillForm() {
		type(rfq, R.id.rfqCompany, "Acme");
		// Civil position 4 comes out as "Mr" in the mail body, as the first test checks with
		// "Name: Mr Ann Lee".
		choose(rfq, R.id.rfqCivilSpinner, 4);
		type(rfq, R.id.rfqGivenName, "Ann");
		type(rfq, R.id.rfqFamilyName, "Lee");
		type(rfq, R.id.rfqPhone, "+1 555 0100");
		type(rfq, R.id.rfqEmail, "ann@acme.example");
		// A product's RFQ button disables the area spinner with the product's area chosen, so the
		// area is only chosen when the spinner is enabled, and the locked area stays. Position 1
		// is "Seals", which shows the diameter row.
		if (rfq.findViewById(R.id.rfqAreaSpinner).isEnabled()) choose(rfq, R.id.rfqAreaSpinner, 1);
		type(rfq, R.id.rfqDiameter, "40");
		type(rfq, R.id.rfqLotSize, "100");
		type(rfq, R.id.rfqAnnualQuantity, "1000");
		// Location position 0 is the unselected entry that fails validation, so position 1 is the
		// first real location.
		choose(rfq, R.id.rfqLocationSpinner, 1);
	}

	/** Submits and returns the mail that the form composed, or null. */
	private Intent submit() {
		// Empties the queue of started intents, so the nextStarted after the tap yields the mail
		// of this submit, or null when validation or a missing mail client stopped it.
		while (nextStarted() != null) {
			// only what the submit starts counts
		}
		tap(rfq, R.id.rfqSubmitButton);
		return nextStarted();
	}

	private static String body(Intent mail) {
		// getCharSequenceExtra returns the body whether it was stored as a String or as another
		// CharSequence.
		return mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
	}

	@Test
	public void generalInquiryComposesTheMailResetClearsAndBackReturns() throws Exception {
		openRfqTab();
		// The flipper opens on page 0, the inquiry type choice.
		assertEquals(0, flipper.getDisplayedChild());
		tap(rfq, R.id.rfqTypeselectGeneral);
		assertEquals(1, flipper.getDisplayedChild());
		assertEquals("General inquiry", title());
		// The picture row belongs to the picture inquiry only.
		assertEquals(View.GONE, rfq.findViewById(R.id.rfqPictureLayout).getVisibility());
		Spinner area = rfq.findViewById(R.id.rfqAreaSpinner);
		// The list is a placeholder followed by four areas; position 0, "Please select", counts as
		// no choice.
		assertEquals(Arrays.asList("Please select", "Seals", "Guide rings", "Static seals", "Large diameter seals"),
				Arrays.asList(area.getAdapter().getItem(0), area.getAdapter().getItem(1), area.getAdapter().getItem(2), area.getAdapter().getItem(3), area.getAdapter().getItem(4)));

		fillForm();
		assertEquals(View.VISIBLE, rfq.findViewById(R.id.rfqDiameterRow).getVisibility());
		type(rfq, R.id.rfqRemarks, "Two\nlines");
		// The delivery date opens a DatePickerDialog; its positive button sets the date, and
		// idling the main looper runs the posted work before the text is read. Month 2 is March,
		// because Calendar months start at 0.
		rfq.findViewById(R.id.rfqDeliveryDate).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(2027, 2, 15);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The expected text uses the default locale's medium date format, so the check holds in
		// any locale.
		String date = DateFormat.getDateInstance(DateFormat.MEDIUM).format(new GregorianCalendar(2027, 2, 15).getTime());
		assertEquals(date, ((TextView) rfq.findViewById(R.id.rfqDeliveryDate)).getText().toString());

		Intent mail = submit();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("message/rfc822", mail.getType());
		// The To address follows the chosen location, and the configured RFQ recipients go in Bcc.
		assertArrayEquals(new String[] {"chicago@vendor.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertArrayEquals(AppConfigInterface.RFQMAIL_RECIPIENT, mail.getStringArrayExtra(Intent.EXTRA_BCC));
		assertEquals("Request for quotation", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		String body = body(mail);
		assertTrue(body, body.contains("General inquiry"));
		assertTrue(body, body.contains("Name: Mr Ann Lee"));
		assertTrue(body, body.contains("E-mail: ann@acme.example"));
		assertTrue(body, body.contains("Area: Seals"));
		// There is no Product line because the form was not opened from a product.
		assertFalse(body, body.contains("Product:"));
		assertTrue(body, body.contains("Primary sealing diameter: 40"));
		assertTrue(body, body.contains("Delivery date: " + date));
		assertTrue(body, body.contains("Two\nlines"));
		// Without a picture the mail carries no attachment stream.
		assertNull(mail.getParcelableExtra(Intent.EXTRA_STREAM));

		// Reset empties the text fields, returns the spinners to position 0 and restores the date
		// placeholder.
		tap(rfq, R.id.rfqResetButton);
		assertEquals("", ((TextView) rfq.findViewById(R.id.rfqGivenName)).getText().toString());
		assertEquals(0, area.getSelectedItemPosition());
		assertEquals("Choose a date", ((TextView) rfq.findViewById(R.id.rfqDeliveryDate)).getText().toString());
		rfq.onBackPressed();
		assertEquals(0, flipper.getDisplayedChild());
	}

	@Test
	public void eachValidationFailureMarksItsLabelAndShowsTheToast() throws Exception {
		openRfqTab();
		tap(rfq, R.id.rfqTypeselectGeneral);
		fillForm();
		// Three failures at once: an empty given name, an address with nothing after the @, and no
		// location.
		type(rfq, R.id.rfqGivenName, "");
		type(rfq, R.id.rfqEmail, "ann@");
		choose(rfq, R.id.rfqLocationSpinner, 0);
		// A null result means the submit started nothing.
		assertNull(submit());
		assertEquals("Please fill in the fields marked in orange.", ShadowToast.getTextOfLatestToast());
		assertEquals(orange(), labelColor(R.id.rfqGivenName));
		assertEquals(orange(), labelColor(R.id.rfqEmail));
		assertEquals(orange(), labelColor(R.id.rfqLocationSpinner));
		assertNotEquals(orange(), labelColor(R.id.rfqFamilyName));
		// Focus goes to the given name, the first failing field on the form.
		assertTrue(rfq.findViewById(R.id.rfqGivenName).isFocused());

		// Refilling clears the earlier markings, as the given-name label check below shows.
		fillForm();
		choose(rfq, R.id.rfqAreaSpinner, 0);
		assertNull(submit());
		assertEquals(orange(), labelColor(R.id.rfqAreaSpinner));
		assertNotEquals(orange(), labelColor(R.id.rfqGivenName));

		// Outside "Seals" the diameter row is hidden, and its empty field is not required.
		choose(rfq, R.id.rfqAreaSpinner, 2);
		// Area position 2 is "Guide rings", which hides the row.
		assertEquals(View.GONE, rfq.findViewById(R.id.rfqDiameterRow).getVisibility());
		type(rfq, R.id.rfqDiameter, "");
		Intent mail = submit();
		assertNotNull(mail);
		// The empty diameter still appears as a line with nothing after the colon.
		assertTrue(body(mail).contains("Primary sealing diameter: \n"));
		// With no delivery date chosen the body prints "-".
		assertTrue(body(mail).contains("Annual quantity: 1000\nDelivery date: -\n"));
		// Empty remarks also print "-", and the body ends with a blank line.
		assertTrue(body(mail).endsWith("Remarks\n\n-\n\n"));

		// checkActivities(true) makes Robolectric resolve each started intent against installed
		// activities; no mail client is installed, so the start fails and the app shows its toast
		// instead.
		shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).checkActivities(true);
		assertNull(submit());
		assertEquals("There are no email clients installed.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void focusingAnEditShowsTheKeyboardAndLeavingItOrTheTabHidesIt() throws Exception {
		openRfqTab();
		tap(rfq, R.id.rfqTypeselectGeneral);
		InputMethodManager keyboard = (InputMethodManager) context().getSystemService(Context.INPUT_METHOD_SERVICE);
		rfq.findViewById(R.id.rfqGivenName).requestFocus();
		assertTrue(shadowOf(keyboard).isSoftInputVisible());
		rfq.findViewById(R.id.rfqCompany).requestFocus();
		assertTrue(shadowOf(keyboard).isSoftInputVisible());
		// The delivery date takes focus by touch but is not a text edit, so the keyboard hides.
		rfq.findViewById(R.id.rfqDeliveryDate).requestFocusFromTouch();
		assertFalse(shadowOf(keyboard).isSoftInputVisible());
		rfq.findViewById(R.id.rfqFamilyName).requestFocus();
		assertTrue(shadowOf(keyboard).isSoftInputVisible());
		// Switching to the Videos tab hides the keyboard too.
		selectTab(tabs, 1);
		assertFalse(shadowOf(keyboard).isSoftInputVisible());
	}

	/**
	 * Opens the details of an item in one product group and taps its RFQ button, which switches
	 * the tab host to the RFQ tab; rfq and flipper are then read from the new current tab.
	 */
	private void openDetailsOf(int group, int item) {
		Activity products = selectTab(tabs, 0);
		clickRow(products.findViewById(R.id.skf_listView), group);
		ViewFlipper pages = products.findViewById(R.id.products_viewflipper);
		clickRow((ListView) pages.getCurrentView().findViewById(R.id.skf_listView), item);
		products.findViewById(R.id.products_details_rfqbutton).performClick();
		// Idling lets the tab switch posted to the main looper happen before the current tab is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		rfq = currentTab(tabs);
		flipper = rfq.findViewById(R.id.rfq_viewflipper);
	}

	@Test
	public void productRfqButtonOpensTheFormWithItsAreaLockedAndAProductLine() throws Exception {
		openDetailsOf(1, 0);
		assertEquals("rfq", tabs.getTabHost().getCurrentTabTag());
		assertEquals(1, flipper.getDisplayedChild());
		Spinner area = rfq.findViewById(R.id.rfqAreaSpinner);
		assertEquals("Seals", area.getSelectedItem());
		// Because the spinner is disabled, fillForm keeps the product's area.
		assertFalse(area.isEnabled());
		// The details title is "Product details - " followed by the product's name, and that name
		// becomes the mail's Product line.
		assertEquals("Product details - Rod seal S01", ((TextView) rfq.findViewById(R.id.rfqDetailsTitle)).getText().toString());
		fillForm();
		assertTrue(body(submit()).contains("Product: Rod seal S01"));
		// Reset keeps the locked area and the title, and so the product line.
		rfq.findViewById(R.id.rfqResetButton).performClick();
		fillForm();
		assertTrue(body(submit()).contains("Product: Rod seal S01"));
	}

	@Test
	public void resetKeepsALockedAreaBackClearsItAndListedNamesKeepThePlainTitle() throws Exception {
		// The product in group 6 leaves the plain "Product details" title, so its mail gets no
		// Product line.
		openDetailsOf(6, 0);
		Spinner area = rfq.findViewById(R.id.rfqAreaSpinner);
		assertEquals("Large diameter seals", area.getSelectedItem());
		assertEquals("Product details", ((TextView) rfq.findViewById(R.id.rfqDetailsTitle)).getText().toString());
		fillForm();
		assertFalse(body(submit()).contains("Product:"));

		rfq.findViewById(R.id.rfqResetButton).performClick();
		assertEquals("Large diameter seals", area.getSelectedItem());
		assertFalse(area.isEnabled());
		// Back clears the lock: the area returns to position 0 and the next general inquiry finds
		// the spinner enabled.
		rfq.onBackPressed();
		assertEquals(0, flipper.getDisplayedChild());
		assertEquals(0, area.getSelectedItemPosition());
		rfq.findViewById(R.id.rfqTypeselectGeneral).performClick();
		assertTrue(area.isEnabled());
	}

	/** Hands the picker's answer back to the RFQ tab as the platform does for a tab's activity. */
	private void answer(Intent data) {
		// A child of a TabActivity starts activities for result through its parent, so the request
		// code is recorded on tabs; dispatchActivityResult with the id "rfq" then routes the
		// result to the embedded RFQ activity.
		int requestCode = shadowOf((Activity) tabs).getNextStartedActivityForResult().requestCode;
		ReflectionHelpers.callInstanceMethod(Activity.class, tabs, "dispatchActivityResult",
				ClassParameter.from(String.class, "rfq"), ClassParameter.from(int.class, requestCode),
				ClassParameter.from(int.class, Activity.RESULT_OK), ClassParameter.from(Intent.class, data),
				ClassParameter.from(ComponentCaller.class, null), ClassParameter.from(String.class, "ACTIVITY_RESULT"));
	}

	private void pick(int item) {
		// Tapping the picture inquiry opens a chooser; item 0 is the camera and item 1 the
		// gallery, and idling runs the work the choice posts.
		rfq.findViewById(R.id.rfqTypeselectPicture).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(dialog).clickOnItem(item);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void pictureInquiryFromCameraOrGalleryGoesWithTheMail() throws Exception {
		// The HostShadows media store provider is installed under MediaStore's authority so that
		// the camera path gets an output URI.
		Robolectric.setupContentProvider(HostShadows.MediaStoreHost.class, MediaStore.AUTHORITY);
		// The camera path needs mounted external storage, as the next test shows.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File picture = new File(Environment.getExternalStorageDirectory(), "SKF/RfqPicture.jpg");
		openRfqTab();
		pick(0);
		Intent camera = shadowOf((Activity) tabs).peekNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera is asked to write to content URI 1 of external files.
		assertEquals(MediaStore.Files.getContentUri("external", 1), camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		// The picture file exists before the camera answers.
		assertTrue(picture.exists());
		// The camera's result carries no data, and the form shows the file that was already
		// prepared.
		answer(null);
		assertEquals(1, flipper.getDisplayedChild());
		assertEquals("Picture inquiry", title());
		assertEquals(View.VISIBLE, rfq.findViewById(R.id.rfqPictureLayout).getVisibility());
		assertEquals(View.VISIBLE, rfq.findViewById(R.id.rfqPictureDelete).getVisibility());
		fillForm();
		Intent mail = submit();
		// The picture goes with the mail as a file URI.
		assertEquals(Uri.fromFile(picture), mail.getParcelableExtra(Intent.EXTRA_STREAM));
		assertTrue(body(mail).contains("Picture inquiry"));

		// Deleting the picture drops the attachment from the next mail.
		rfq.findViewById(R.id.rfqPictureDelete).performClick();
		assertNull(submit().getParcelableExtra(Intent.EXTRA_STREAM));

		rfq.onBackPressed();
		pick(1);
		Intent gallery = shadowOf((Activity) tabs).peekNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		assertEquals("image/*", gallery.getType());
		Uri chosen = Uri.parse("content://media/external/images/7");
		// The content resolver serves these four bytes for the chosen URI.
		shadowOf(context().getContentResolver()).registerInputStream(chosen, new ByteArrayInputStream(new byte[] {1, 2, 3, 4}));
		answer(new Intent().setData(chosen));
		// The copy finishes asynchronously, so waitFor polls until the form is shown.
		waitFor(() -> flipper.getDisplayedChild() == 1);
		// The gallery image is copied into the same file that the camera path uses.
		assertArrayEquals(new byte[] {1, 2, 3, 4}, Files.readAllBytes(picture.toPath()));
		assertEquals("Picture inquiry", title());
		fillForm();
		assertEquals(Uri.fromFile(picture), submit().getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void unmountedStorageAndAFailedCopyShowTheirToasts() throws Exception {
		openRfqTab();
		// With storage removed, the camera choice shows a toast and starts nothing.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		pick(0);
		assertEquals("The picture needs a mounted SD card.", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf((Activity) tabs).getNextStartedActivityForResult());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		pick(1);
		Uri broken = Uri.parse("content://media/external/images/8");
		// Every read throws, so copying the chosen image fails.
		shadowOf(context().getContentResolver()).registerInputStream(broken, new InputStream() {
			@Override
			public int read() throws IOException {
				throw new IOException("unreadable");
			}
		});
		answer(new Intent().setData(broken));
		waitFor(() -> "The picture could not be loaded.".equals(ShadowToast.getTextOfLatestToast()));
		// After the failed copy the screen stays on the type choice, and the picture inquiry is
		// enabled again.
		assertEquals(0, flipper.getDisplayedChild());
		assertTrue(rfq.findViewById(R.id.rfqTypeselectPicture).isEnabled());
	}
}
