/*
 * Collects app-wide constants as interface fields that can be read without a Context: a log level,
 * two delays, a zoom limit, the view ids of the request and contact forms, and strings for the
 * request form.
 */
package com.soltador.seals.global.application;

import com.soltador.seals.global.R;

/**
 * Interface to be able to access app config info from static context
 */
public interface AppConfigInterface {
    public static final int LOG_LEVEL = android.util.Log.ERROR;

    /**
     * Delays in milliseconds.
     */
    public static final int
            SPLASHSCREEN_DELAY = 2000,
            LEGEND_FADEOUT_DELAY = 3 * 1000;

    public static final float
            MAXHOUSINGZOOM = 3.5F;

    public static final String[]
            RFQFORM_NAMESNORFQDETAIL = {"Advanced Engineered Plastic Parts (AEPP)", "Large diameter seals"};

    /**
     * Entries are view ids from the generated R class, so renaming one of these views in a layout
     * means changing this array too.
     */
    public static final int[] RFQFORM_MANDATORY = {R.id.rfqGivenName, R.id.rfqFamilyName,
            R.id.rfqPhone, R.id.rfqEmail,
            R.id.rfqDiameter, R.id.rfqLotSize, R.id.rfqAnnualQuantity,
            R.id.rfqAreaSpinner, R.id.rfqLocationSpinner};

    public static final int[] CONTACTFORM_MANDATORY = {R.id.contactGivenName, R.id.contactFamilyName,
            R.id.contactPhone, R.id.contactEmail, R.id.contactLocationSpinner};

    public static final String[] RFQMAIL_RECIPIENT = {"rfq@vendor.example"};
}
