/*
 * Keeps one process-wide Application object that caches the parsed catalogue data in memory and
 * stores a legal-acceptance flag in private shared preferences. onCreate puts the instance into a
 * static field, so classes without a Context, such as XMLParserTask, can reach it through
 * getInstance. That task calls most of the setters, and each getter returns the stored object
 * itself, not a copy. The version name and code come from the package manager.
 */
package com.soltador.seals.global.application;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.soltador.seals.global.util.Location;
import com.soltador.seals.global.util.Product;
import com.soltador.seals.global.util.SalesArea;
import com.soltador.seals.global.util.Video;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class SKFApplication extends Application {

    /**
     * Null until the framework runs onCreate, so getInstance must not be used before the
     * Application is created.
     */
    private static SKFApplication instance;

    private static final String
            PREFERENCES = "prefsApp",
            PREFERENCES_LEGAL_ACCEPTED = "legal_accepted";


    private ArrayList<SalesArea> mSalesAreas;
    private ArrayList<String> mAreas;
    private ArrayList<Product> mProducts;
    /**
     * Holds the same Product objects that also appear in the product tree, looked up by their id.
     */
    private ArrayList<Product> mHotspots;
    private ArrayList<Location> mLocations;
    /**
     * Stays null until a location marked as main is set.
     */
    private Location mHeadquarter;
    private ArrayList<Video> mVideos;
    private HashMap<String, String> mRfqParams;



    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static SKFApplication getInstance() {
        return instance;
    }

    public void setLegalAccepted() {
        SharedPreferences prefs = getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(PREFERENCES_LEGAL_ACCEPTED, true);
        // commit writes synchronously on the calling thread; nothing in this class clears the flag
        // again.
        editor.commit();
    }

    public boolean isLegalAccepted() {
        SharedPreferences prefs = getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        // Defaults to false when the key was never written, as on a fresh install.
        return prefs.getBoolean(PREFERENCES_LEGAL_ACCEPTED, false);
    }

    public String getVersionName() {
        String versionName = "";

        PackageInfo pInfo;

        // If the lookup of the app's own package fails, this returns the empty string;
        // getVersionCode returns 0 in the same case.
        try {
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return versionName;
        }

        versionName = pInfo.versionName;

        return versionName;
    }

    public int getVersionCode() {
        int versionCode = 0;

        PackageInfo pInfo;

        try {
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return versionCode;
        }

        versionCode = pInfo.versionCode;

        return versionCode;
    }

    public ArrayList<Product> getProducts() {
        return mProducts;
    }

    public void setProducts(ArrayList<Product> products) {
        mProducts = products;
    }

    public ArrayList<Product> getHotspots() {
        return mHotspots;
    }

    public void setHotspots(ArrayList<Product> hotspots) {
        mHotspots = hotspots;
    }


    public ArrayList<Video> getVideos() {
        return mVideos;
    }

    public void setVideos(ArrayList<Video> mVideos) {
        this.mVideos = mVideos;
    }


    public void setRfqParams(HashMap<String, String> rfqParams) {
        mRfqParams = rfqParams;
    }

    public HashMap<String, String> getRfqParams() {
        return mRfqParams;
    }

    public void setAreas(ArrayList<String> mAreas) {
        this.mAreas = mAreas;
    }

    public ArrayList<String> getAreas() {
        return mAreas;
    }

    public void setSalesAreas(ArrayList<SalesArea> mSalesAreas) {
        this.mSalesAreas = mSalesAreas;
    }

    public ArrayList<SalesArea> getSalesAreas() {
        return mSalesAreas;
    }

    public void setLocations(ArrayList<Location> mLocations) {
        // The list is sorted in place by subtitle, so the caller's list object is reordered too
        // and getLocations returns it in that order; a null list makes Collections.sort throw a
        // NullPointerException.
        this.mLocations = mLocations;

        //Sort the results
        Collections.sort(this.mLocations, new Comparator<Location>() {
            @Override
            public int compare(Location entry1, Location entry2) {
                return entry1.getSubtitle().compareTo(entry2.getSubtitle());
            }
        });
    }

    public ArrayList<Location> getLocations() {
        return mLocations;
    }

    public Location getHeadquarter() {
        return mHeadquarter;
    }

    public void setHeadquarter(Location headquarter) {
        mHeadquarter = headquarter;
    }
}
