/*
 * Edits the clock, double-tap and triple-tap flags and the multitap sensitivity directly in the
 * inherited preferences. Each change is committed when it happens, and OK only leaves the screen.
 * The sensitivity spinner converts between stored strings and positions in both directions.
 * TroubleshootingSettingsActivity uses the same key and mapping, so the two screens must stay in
 * step.
 */
package com.raldeza.walkingobjectslwp.settings;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.raldeza.walkingobjectslwp.R;

/**
 * Handles the utilities settings.
 */
public class UtilitiesSettingsActivity extends AbstractSettingsActivity
		implements OnClickListener, OnItemSelectedListener {

	/**
	 * The checkboxes are kept as fields because onClick reads their checked state to decide what
	 * to store.
	 */
	private CheckBox chkClock;
	private CheckBox chkDoubleTap;
	private CheckBox chkTripleTap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settingsutilities);

		findViewById(R.id.setUtilities_btn_ok).setOnClickListener(this);

		chkClock = (CheckBox) findViewById(R.id.setUtilities_chk_clock);
		// Unset values default to clock off, and to double-tap light and triple-tap flash on.
		chkClock.setChecked(prefs.getBoolean("common.clock", false));
		chkClock.setOnClickListener(this);

		chkDoubleTap = (CheckBox) findViewById(R.id.setUtilities_chk_doubletap);
		chkDoubleTap.setChecked(prefs.getBoolean(
				"common.doubleTapLight", true));
		chkDoubleTap.setOnClickListener(this);

		chkTripleTap = (CheckBox) findViewById(R.id.setUtilities_chk_tripletap);
		chkTripleTap.setChecked(prefs.getBoolean(
				"common.tripleTapFlash", true));
		chkTripleTap.setOnClickListener(this);

		Spinner spnMultitapSens = (Spinner) findViewById(R.id.setUtilities_spn_multitapSens);
		String mtSens = prefs.getString("common.multiclickSensitivity", "mtap_normal");
		// Same mapping as the troubleshooting screen: position 2 covers "mtap_normal" and any
		// unrecognized value, and "mtap_high", for example, gives position 4.
		int pos = 2;
		if ("mtap_low".equals(mtSens)) {
			pos = 0;
		} else if ("mtap_medlow".equals(mtSens)) {
			pos = 1;
		} else if ("mtap_medhigh".equals(mtSens)) {
			pos = 3;
		} else if ("mtap_high".equals(mtSens)) {
			pos = 4;
		}
		spnMultitapSens.setSelection(pos);
		spnMultitapSens.setOnItemSelectedListener(this);

	}

	public void onClick(View v) {

		// Each checkbox click commits only its own key, and the OK button changes nothing.
		switch (v.getId()) {
		case R.id.setUtilities_btn_ok:
			onBackPressed();
			break;
		case R.id.setUtilities_chk_clock:
			prefs.edit().putBoolean("common.clock", chkClock.isChecked()).commit();
			break;
		case R.id.setUtilities_chk_doubletap:
			prefs.edit().putBoolean("common.doubleTapLight", chkDoubleTap.isChecked()).commit();
			break;
		case R.id.setUtilities_chk_tripletap:
			prefs.edit().putBoolean("common.tripleTapFlash", chkTripleTap.isChecked()).commit();
			break;
		}
	}

	/**
	 * Position 2 and any position outside 0 to 4 store "mtap_normal". The other positions store
	 * their matching level, for example 1 stores "mtap_medlow".
	 */
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		String sens = "mtap_normal";
		switch (position) {
		case 0:
			sens = "mtap_low";
			break;
		case 1:
			sens = "mtap_medlow";
			break;
		case 3:
			sens = "mtap_medhigh";
			break;
		case 4:
			sens = "mtap_high";
			break;
		}

		// commit writes synchronously, so the value is stored before this callback returns.
		prefs.edit().putString("common.multiclickSensitivity", sens).commit();
	}

	// required by the interface
	public void onNothingSelected(AdapterView<?> parent) {

	}
}
