/*
 * Shows a help string resource as HTML in a WebView, and an OK button leaves the screen as Back
 * would.
 */
package com.raldeza.walkingobjectslwp.settings;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;

import com.raldeza.walkingobjectslwp.R;

public class HelpActivity extends Activity implements OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.settingsweb);
		WebView view = (WebView)findViewById(R.id.setWeb_web);
		// The string is passed as data with the text/html type, so its markup is rendered rather
		// than shown as plain text.
		view.loadData(getString(R.string.prefs_moonnight_tricks_dialogMessage), "text/html", null);
		view.setPadding(6, 3, 5, 3);
		
		findViewById(R.id.setWeb_btn_ok).setOnClickListener(this);
	}
	/**
	 * Only the OK button registers this listener, so any click here means going back.
	 */
	public void onClick(View v) {
		super.onBackPressed();
	}
}
