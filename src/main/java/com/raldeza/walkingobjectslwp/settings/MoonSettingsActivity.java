/*
 * Lets the user choose between three moon styles with radio buttons, and an OK button returns as
 * Back would. Each choice is saved at once through the inherited setMoonStyle, so nothing is saved
 * on OK and backing out does not undo a change.
 */
package com.raldeza.walkingobjectslwp.settings;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RadioButton;

import com.raldeza.walkingobjectslwp.R;

/**
 * Handles the settings for the moon.
 */
public class MoonSettingsActivity extends AbstractSettingsActivity implements
		OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.settingsmoon);

		findViewById(R.id.setMoon_btn_ok).setOnClickListener(this);

		// The radio whose string equals the stored style is checked. Any other value leaves all
		// three unchecked. These strings must match the ones onClick writes.
		String moon = getMoonStyle();
		
		RadioButton	radio = (RadioButton)findViewById(R.id.setMoon_radio_full);
		if ("full_moon".equals(moon)) {
			radio.setChecked(true);
		}
		radio.setOnClickListener(this);
		
		radio = (RadioButton)findViewById(R.id.setMoon_radio_off);
		if ("no_moon".equals(moon)) {
			radio.setChecked(true);
		}
		radio.setOnClickListener(this);
		
		radio = (RadioButton)findViewById(R.id.setMoon_radio_phases);
		if ("phases_moon".equals(moon)) {
			radio.setChecked(true);
		}
		radio.setOnClickListener(this);
		
	}

	public void onClick(View v) {

		// Clicks on ids not listed here do nothing.
		switch (v.getId()) {
		case R.id.setMoon_btn_ok:
			super.onBackPressed();
			break;
		case R.id.setMoon_radio_full:
			setMoonStyle("full_moon");
			break;
		case R.id.setMoon_radio_off:
			setMoonStyle("no_moon");
			break;
		case R.id.setMoon_radio_phases:
			setMoonStyle("phases_moon");
			break;
		}
	}

}
