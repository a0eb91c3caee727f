package com.soltador.seals.global.activities;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * Content of one legal tab: shows the HTML asset named by the "asset" extra.
 */
public class LegalTextActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		webView.loadUrl("file:///android_asset/" + getIntent().getStringExtra("asset"));
		setContentView(webView);
	}
}
