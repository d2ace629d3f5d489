/*
 * Shows the about text, a string resource rendered as HTML in a WebView, and its OK button leaves
 * the screen the same way Back does.
 */
package com.raldeza.walkingobjectslwp.settings;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.raldeza.walkingobjectslwp.R;

public class AboutActivity extends Activity implements View.OnClickListener {

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settingsabout);
		
		WebView wv = (WebView) findViewById(R.id.setWeb_web);
		wv.loadData(getString(R.string.prefs_about_dialogMessage), "text/html", null);
		wv.setPadding(6, 3, 5, 3);
		
		findViewById(R.id.setWeb_btn_ok).setOnClickListener(this);
	}
	
	
	public void onClick(View v) {
		super.onBackPressed();		
	}
}
