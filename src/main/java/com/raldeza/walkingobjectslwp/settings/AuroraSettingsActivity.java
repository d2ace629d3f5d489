/*
 * Lets the user switch the aurora on or off with one checkbox, and an OK button leaves the screen
 * as Back would. Turning it on needs a purchased donation; otherwise the box is unchecked again
 * and the support screen opens. When it is enabled, the current moon style, weather and weather
 * mode are copied to backup keys and then replaced with "no_moon", "cloudless" and "static".
 * Disabling writes those backup values back. Every change is committed at once, and the OK button
 * saves nothing.
 */
package com.raldeza.walkingobjectslwp.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.Toast;

import com.raldeza.walkingobjectslwp.R;
import com.raldeza.walkingobjectslwp.support.SupportActivity;

/**
 * Handles the settings for aurora.
 */
public class AuroraSettingsActivity extends AbstractSettingsActivity implements
		OnClickListener {

	/**
	 * Kept as a field because the click handlers read and reset its checked state after onCreate.
	 */
	private CheckBox chkEnableAurora;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.settingsaurora);

		chkEnableAurora = (CheckBox) findViewById(R.id.setAurora_chk_enableAurora);

		// The box starts from the stored flag. It shares this activity as click listener with the
		// OK button, and onClick tells them apart by view id.
		boolean auroraEnabled = isAuroraEnabled();
		chkEnableAurora.setChecked(auroraEnabled);
		chkEnableAurora.setOnClickListener(this);

		findViewById(R.id.setAurora_btn_ok).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.setAurora_chk_enableAurora) {
			processCheckAurora();
		} else if (v.getId() == R.id.setAurora_btn_ok) {
			onBackPressed();
		}
	}

	private void processCheckAurora() {

		// When the click listener runs, the CheckBox has already toggled, so isChecked gives the
		// state the user just asked for.
		if (chkEnableAurora.isChecked()) {
			enableAurora();
		} else {
			disableAurora();
		}
	}

	private void enableAurora() {

		// make sure it was donated before
		if (isDonationPurchased()) {
			// make sure they know what this is about
			Toast.makeText(this, R.string.prefs_warning_enablingaurora,
					Toast.LENGTH_LONG).show();
			prefs.edit().putBoolean("moonnight.aurora", true).commit();
			
			// backup current values
			String moon = getCurrentMoon();
			String weather = getCurrentWeather();
			String weatherMode = getWeatherMode();
			
			// back them up
			prefs.edit().putString("moonnight.moonStyleBak", moon).commit();
			prefs.edit().putString("moonnight.weatherBak", weather).commit();
			prefs.edit().putString("weatherModeBak", weatherMode).commit();

			prefs.edit().putString("moonnight.moonStyle", "no_moon").commit();
			prefs.edit().putString("moonnight.weather", "cloudless").commit();
			setWeatherMode("static");
			
		} else {
			// Undoes the toggle so the box does not show the aurora as enabled when no donation
			// was made.
			chkEnableAurora.setChecked(false);
			Intent intent = new Intent(this, SupportActivity.class);
			startActivity(intent);
		}
	}

	private void disableAurora() {
		prefs.edit().putBoolean("moonnight.aurora", false).commit();
		// The backup readers come from the base class. If no backup was ever written, the weather
		// mode falls back to "static" in getBackupWeatherMode.
		String moon = getBackupMoon(prefs);
		String weather = getBackupWeather(prefs);
		String weatherMode = getBackupWeatherMode();
		
		prefs.edit().putString("moonnight.moonStyle", moon).commit();
		prefs.edit().putString("moonnight.weather", weather).commit();
		setWeatherMode(weatherMode);
	}

	private String getBackupWeatherMode() {
		// Returns "static" when enabling never stored a backup mode.
		return prefs.getString("weatherModeBak", "static");
	}
}
