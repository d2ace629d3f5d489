/*
 * Settings screen for animated extras. Each checkbox is loaded from its preference in onCreate and
 * written back immediately on click, so there is no separate save step. Two spinners convert
 * lightning and shooting-star frequency strings to list positions and back. prefs is set by the
 * superclass onCreate, so every read here depends on that call running first.
 */
package com.raldeza.walkingobjectslwp.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.raldeza.walkingobjectslwp.R;

public class AnimationSettingsActivity extends AbstractSettingsActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener {

	private CheckBox chkFireflies;

	private CheckBox chkWOWitch;
	private CheckBox chkWOBats;
	private CheckBox chkWOAndroid;
	private CheckBox chkWOSanta;
	private CheckBox chkWOBike;
	private CheckBox chkWOUfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run first because it initializes prefs.
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.settingsanimations);

		findViewById(R.id.setAnimations_btn_ok).setOnClickListener(this);

		chkFireflies = (CheckBox) findViewById(R.id.setAnimations_chk_fireflies);
		// Fireflies default to off through the inherited helper.
		chkFireflies.setChecked(areFirefliesEnabled());
		chkFireflies.setOnClickListener(this);

		chkWOWitch = (CheckBox) findViewById(R.id.setAnimations_chk_fo_witch);
		// The walking objects default to on when never stored.
		chkWOWitch.setChecked(prefs.getBoolean("prefs_moonnight_wo_witch", true));
		chkWOWitch.setOnClickListener(this);
		
		chkWOAndroid = (CheckBox) findViewById(R.id.setAnimations_chk_fo_android);
		chkWOAndroid.setChecked(prefs.getBoolean("prefs_moonnight_wo_android", true));
		chkWOAndroid.setOnClickListener(this);

		chkWOBats = (CheckBox) findViewById(R.id.setAnimations_chk_fo_bats);
		// Bats use the "common.bats" key, unlike the other walking objects.
		chkWOBats.setChecked(prefs.getBoolean("common.bats", true));
		chkWOBats.setOnClickListener(this);

		chkWOBike = (CheckBox) findViewById(R.id.setAnimations_chk_fo_bike);
		chkWOBike.setChecked(prefs.getBoolean("prefs_moonnight_wo_bike", true));
		chkWOBike.setOnClickListener(this);

		chkWOSanta = (CheckBox) findViewById(R.id.setAnimations_chk_fo_santa);
		chkWOSanta.setChecked(prefs.getBoolean("prefs_moonnight_wo_santa", true));
		chkWOSanta.setOnClickListener(this);

		chkWOUfo = (CheckBox) findViewById(R.id.setAnimations_chk_fo_ufo);
		chkWOUfo.setChecked(prefs.getBoolean("prefs_moonnight_wo_ufo", true));
		chkWOUfo.setOnClickListener(this);

		Spinner spnLigtnings = (Spinner) findViewById(R.id.setAnimations_spn_lightningsFreq);
		String lightningsFreq = prefs.getString("moonnight.lightnings", "lightnings_normal");
		
		// Positions: high 0, normal 1, low 2; any other stored value shows as normal.
		int pos = 1;
		if ("lightnings_high".equals(lightningsFreq)) pos = 0;
		else if ("lightnings_low".equals(lightningsFreq)) pos = 2;
		spnLigtnings.setSelection(pos);
		spnLigtnings.setOnItemSelectedListener(this);
		
		Spinner spnShootingStars = (Spinner) findViewById(R.id.setAnimations_spn_shootingStarsFreq);
		
		String ssFreq = prefs.getString("moonnight.shootingstars", "sstars_normal");
		// Shooting stars add a fourth position, 3, for "sstars_off".
		pos = 1;
		if ("sstars_high".equals(ssFreq)) pos = 0;
		else if ("sstars_low".equals(ssFreq)) pos = 2;
		else if ("sstars_off".equals(ssFreq)) pos = 3;
		spnShootingStars.setSelection(pos);
		spnShootingStars.setOnItemSelectedListener(this);
		
	}

	public void onClick(View v) {
	
		// Each checkbox commits its own key at once; the view id selects which one.
		switch (v.getId()) {
		// The OK button only closes the screen, since changes are already saved.
		case R.id.setAnimations_btn_ok: onBackPressed(); break;
		case R.id.setAnimations_chk_fireflies: setFirefliesEnabled(chkFireflies.isChecked()); break;
		case R.id.setAnimations_chk_fo_witch:
			prefs.edit().putBoolean("prefs_moonnight_wo_witch", chkWOWitch.isChecked()).commit(); break;
		case R.id.setAnimations_chk_fo_ufo:
			prefs.edit().putBoolean("prefs_moonnight_wo_ufo", chkWOUfo.isChecked()).commit(); break;
		case R.id.setAnimations_chk_fo_bike:
			prefs.edit().putBoolean("prefs_moonnight_wo_bike", chkWOBike.isChecked()).commit(); break;
		case R.id.setAnimations_chk_fo_android:
			prefs.edit().putBoolean("prefs_moonnight_wo_android", chkWOAndroid.isChecked()).commit(); break;
		case R.id.setAnimations_chk_fo_santa:
			prefs.edit().putBoolean("prefs_moonnight_wo_santa", chkWOSanta.isChecked()).commit(); break;
		case R.id.setAnimations_chk_fo_bats:
			prefs.edit().putBoolean("common.bats", chkWOBats.isChecked()).commit(); break;
		}
	}

	public void onItemSelected(AdapterView<?> parent, View v, int pos, long id) {
		// The two spinners share this listener and are told apart by their view id.
		if (parent.getId() == R.id.setAnimations_spn_lightningsFreq) {
			
			String freq = "lightnings_normal";
			// Any position other than 0 or 2, including 1, stores "lightnings_normal".
			switch (pos) {
			case 0: freq = "lightnings_high"; break;
			case 2: freq = "lightnings_low"; break;				
			}
			prefs.edit().putString("moonnight.lightnings", freq).commit();
		} else if (parent.getId() == R.id.setAnimations_spn_shootingStarsFreq) {
			
			String freq = "sstars_normal";
			// Position 3 stores "sstars_off"; unlisted positions store "sstars_normal".
			switch (pos) {
			case 0: freq = "sstars_high"; break;
			case 2: freq = "sstars_low"; break;				
			case 3: freq = "sstars_off"; break;				
			}
			prefs.edit().putString("moonnight.shootingstars", freq).commit();
		}
		
	}

	/**
	 * Nothing is written when the selection is cleared.
	 */
	public void onNothingSelected(AdapterView<?> parent) {	}

}
