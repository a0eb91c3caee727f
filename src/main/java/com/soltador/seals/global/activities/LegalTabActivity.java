/*
 * Shows three legal texts as tabs, and optionally an agree button. Each tab is a LegalTextActivity
 * told which HTML asset to show through the "asset" extra. If the launching intent sets showAgree
 * to false, the button's container is hidden and the screen only displays the texts. Otherwise,
 * tapping agree records acceptance in the application and starts SplashActivity again, which
 * checks that flag on resume.
 */
package com.soltador.seals.global.activities;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TabHost;
import android.widget.TextView;

import com.soltador.seals.global.R;
import com.soltador.seals.global.application.SKFApplication;

public class LegalTabActivity extends TabActivity {

    private static final String TAG = LegalTabActivity.class.getSimpleName();
    /**
     * Read with a default of true, so only an explicit false hides the agree row; a missing extra
     * or missing extras bundle shows it.
     */
    public static final String EXTRA_SHOWAGREE = "showAgree";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_host_legal);

		TabHost tabHost = getTabHost();

		addTabSpec(tabHost, R.string.legal_tc, LegalTextActivity.class, "TC.html");
		addTabSpec(tabHost, R.string.legal_privacy, LegalTextActivity.class, "Privacy.html");
		addTabSpec(tabHost, R.string.legal_ownership, LegalTextActivity.class, "Ownership.html");
		
		tabHost.setCurrentTab(0);

		setTitleBar(getString(R.string.legal_title));
		final Button buttonAgree = (Button) findViewById(R.id.legalAgree);

		// Hiding the button's parent view removes the whole container the button sits in, not just
		// the button.
		if ((getIntent().getExtras() != null) && (!getIntent().getExtras().getBoolean(EXTRA_SHOWAGREE, true))) {
			((View)buttonAgree.getParent()).setVisibility(View.GONE);
		}
		else {
			Typeface font = Typeface.createFromAsset(getAssets(),
					getResources().getString(R.string.font_legalAcceptButton));
			buttonAgree.setTypeface(font);
			buttonAgree.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Acceptance is stored before SplashActivity starts, so its onResume check
					// passes instead of routing back here. finish then drops this screen from the
					// back stack.
					SKFApplication.getInstance().setLegalAccepted();
					Intent intent = new Intent(LegalTabActivity.this, SplashActivity.class);
					startActivity(intent);
					finish();
				}
			});
		}

	}

	private void setTitleBar(String title) {
		TextView titleBarTextView = (TextView) findViewById(R.id.titlebar_text);
		Typeface font = Typeface.createFromAsset(getAssets(),
				getResources().getString(R.string.font_titlebar));
		titleBarTextView.setTypeface(font);
		titleBarTextView.setText(title);
	}

	
	private void addTabSpec(TabHost tabHost, int labelStringResId, Class<?> activityClass, String asset){
		String label = getString(labelStringResId);
		// The tab tag is the localized label, so tags differ between languages.
		TabHost.TabSpec tabSpec = tabHost.newTabSpec(label);
		Intent intent = new Intent(this, activityClass);
		intent.putExtra("asset", asset);
		tabSpec.setContent(intent);		
		// A custom indicator view replaces the default text indicator so the tab label can use its
		// own font.
		tabSpec.setIndicator(prepareTabView(tabHost.getContext(), labelStringResId));
		tabHost.addTab(tabSpec);
	}

    private View prepareTabView(Context context, int textId) {
        // Inflated with no parent; the layout's root must be a TextView, as the cast requires.
        TextView view = (TextView) LayoutInflater.from(context).inflate(
                R.layout.tab_layout_legal, null);
        String shownText = getResources().getString(textId);
        view.setText(shownText);
        Typeface font = Typeface.createFromAsset(getAssets(),
        		getResources().getString(R.string.font_legalTabWidget));
        view.setTypeface(font);
        return view;
    }   
}
