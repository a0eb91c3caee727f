/*
 * Gates entry to the app and loads its data. On each resume it sends the user to LegalTabActivity
 * if the terms are not yet accepted. Otherwise it starts an XMLParserTask and a waiting thread,
 * and that thread opens AppTabActivity once parsing has succeeded. As the parser's delegate, the
 * activity sets the progress bar maximum to the item count on start, updates the bar on progress,
 * and sets the flag the thread polls on success. onPause cancels the running task, and the next
 * resume starts a fresh one.
 */
package com.soltador.seals.global.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.ProgressBar;

import com.soltador.seals.global.R;
import com.soltador.seals.global.application.AppConfigInterface;
import com.soltador.seals.global.application.SKFApplication;
import com.soltador.seals.global.model.ParserDelegate;
import com.soltador.seals.global.model.XMLParserTask;
import com.soltador.seals.global.util.Log;

public class SplashActivity extends Activity implements ParserDelegate {

	private static final String TAG = SplashActivity.class.getSimpleName();
	ProgressBar mProgressBar;
	LayoutInflater mInflater;
	XMLParserTask mParser;
	/**
	 * Volatile because onParserSuccess writes it while the background waiting thread reads it.
	 */
	volatile boolean mXmlParsed = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		mProgressBar = (ProgressBar) findViewById(R.id.splash_progressBar);
		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		initialize();		
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (!SKFApplication.getInstance().isLegalAccepted()) {
			Intent legalintent = new Intent(this, LegalTabActivity.class);
			startActivity(legalintent);
			// Finishing keeps back from the legal screen from returning to an unaccepted splash.
			finish();
		}
		else {
	
			// A new task is created on each resume, since an AsyncTask instance can be executed
			// only once.
			mParser = new XMLParserTask(this);
			mParser.execute();
	
			// Waits at least 2 seconds, then polls every 100 ms until onParserSuccess sets the
			// flag or this task finishes without it. An interrupt ends the wait early.
			final XMLParserTask parser = mParser;
			new Thread(new Runnable() {
				public void run() {
					//Splash screen will be shown for a least 2 seconds
					try {
						Thread.sleep(AppConfigInterface.SPLASHSCREEN_DELAY);
						while (!mXmlParsed && parser.getStatus() != AsyncTask.Status.FINISHED) {
							Thread.sleep(100);
						}
						// A failed parse keeps the splash. A task that onPause cancelled leaves
						// opening the tab screen to the wait of the next resume.
						if (!mXmlParsed || parser.isCancelled()) {
							return;
						}
					}
					catch (InterruptedException e) {
					}

					// Reached after a successful parse or after an interrupt; the splash finishes
					// and the tab screen takes its place.
					runOnUiThread(new Runnable() {
						public void run() {
							finish();
							Intent tabintent = new Intent(SplashActivity.this, AppTabActivity.class);
							startActivity(tabintent);
						}
					});
				}
			}).start();
		}
	}

	/**
	 * The bar starts at 0 with the horizontal drawable; onParserStart later sets its maximum.
	 */
	private void initialize() {
		mProgressBar = (ProgressBar) findViewById(R.id.splash_progressBar);
		mProgressBar.setProgress(0);
		mProgressBar.setProgressDrawable(getResources().getDrawable(R.drawable.progress_horizontal));
	}	

    @Override
	protected void onPause() {
		super.onPause();
    	// mParser is only assigned in the accepted branch of onResume, so it can still be null
    	// here.
    	if (mParser != null) {
    		mParser.cancel(true);
    	}
	}

	public void onParserStart(XMLParserTask task, int overallItems) {
		if (mProgressBar != null) {
			mProgressBar.setMax(overallItems);
		}
	}

	public void onParserProgress(XMLParserTask task, int progress) {
		if (mProgressBar != null) {
			mProgressBar.setProgress(progress);
		}
	}

	public void onParserSuccess(XMLParserTask task) {
		Log.d(TAG, "parse success");
		mXmlParsed = true;
	}

	public void onParserFailure(XMLParserTask task) {
		Log.e(TAG, "parse failed");
	}
}
