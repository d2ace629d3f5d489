/*
 * Edits three stored values, the center-wolf flag, landscape support and multitap sensitivity, and
 * commits each change the moment it is made. OK only leaves the screen. The checkboxes load from
 * storage with the defaults false and true. The sensitivity spinner maps stored strings to
 * positions and back again. UtilitiesSettingsActivity writes the same sensitivity key with the
 * same mapping, so both must change together.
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
 * Handles the troubleshooting settings.
 */
public class TroubleshootingSettingsActivity extends AbstractSettingsActivity
		implements OnItemSelectedListener, OnClickListener {

	private CheckBox chkCenterWolf;
	private CheckBox chkLandscapeSupport;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settingstroubleshooting);

		findViewById(R.id.setTroubleshooting_btn_ok)
				.setOnClickListener(this);
		
		chkCenterWolf = (CheckBox)findViewById(R.id.setTroubleshooting_chk_centerwolf);
		// Unset means the wolf is not centered.
		chkCenterWolf.setChecked(prefs.getBoolean("moonnight.centerWolf", false));
		chkCenterWolf.setOnClickListener(this);
		
		chkLandscapeSupport = (CheckBox)findViewById(R.id.setTroubleshooting_chk_landscapeSupport);
		// Unset means landscape support is on.
		chkLandscapeSupport.setChecked(prefs.getBoolean("common.landscapeEnabled", true));
		chkLandscapeSupport.setOnClickListener(this);
		
		Spinner spnMultitapSens = (Spinner) findViewById(R.id.setTroubleshooting_spn_multitapSens);
		String mtSens = prefs.getString("common.multiclickSensitivity", "mtap_normal");
		// Position 2 stands for "mtap_normal" and also catches any unknown stored value. For
		// example, "mtap_medhigh" gives position 3. The spinner's entries must come in the order
		// low, medium-low, normal, medium-high, high for these indices to line up.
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

		// Each checkbox click commits only its own key, read from the box's new checked state.
		switch (v.getId()) {
		case R.id.setTroubleshooting_btn_ok:
			onBackPressed();
			break;
		case R.id.setTroubleshooting_chk_landscapeSupport:
			prefs.edit().putBoolean("common.landscapeEnabled", chkLandscapeSupport.isChecked()).commit();
			break;
		case R.id.setTroubleshooting_chk_centerwolf:
			prefs.edit().putBoolean("moonnight.centerWolf", chkCenterWolf.isChecked()).commit();
			break;
		}
	}

	/**
	 * The inverse of the mapping in onCreate: positions 0, 1, 3 and 4 get their named levels,
	 * while position 2 and any other position store "mtap_normal".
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

		prefs.edit().putString("common.multiclickSensitivity", sens).commit();
	}

	// required by the interface
	public void onNothingSelected(AdapterView<?> parent) {

	}
}
