/*
 * Shows one radio button for each foreground style, plus an OK button that returns as Back would.
 * Each radio click saves its style string at once through the inherited setter. The two
 * wolf-centering checkboxes are shown only for their matching wolf style. Every click goes through
 * onClick, which saves first and then calls _updateForegroundOptions. That method rebuilds
 * checkbox visibility from the stored preferences, not from the widgets, so the stored values
 * decide what is shown.
 */
package com.raldeza.walkingobjectslwp.settings;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.RadioButton;

import com.raldeza.walkingobjectslwp.R;

/**
 * Handles the settings for the foreground.
 */
public class ForegroundSettingsActivity extends AbstractSettingsActivity
		implements OnClickListener {
	
	/**
	 * Centering option for the static wolf, visible only when the style is "wolfsta".
	 */
	private CheckBox chkCenterStaticWolf;
	/**
	 * Centering option for the animated wolf, visible only when the style is "wolfdyn". Both boxes
	 * read and write the same center-wolf value.
	 */
	private CheckBox chkCenterDynamicWolf;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.settingsforeground);

		findViewById(R.id.setForeground_btn_ok).setOnClickListener(this);

		// Each of the nine radio buttons checks itself when the stored style equals its string. A
		// value matching none of them leaves every button unchecked. These strings must stay
		// identical to the ones written in onClick; for example, the graveyard button uses
		// "cementery" in both places.
		String fg = getForegroundStyle();
		
		RadioButton	radio = (RadioButton)findViewById(R.id.setForeground_radio_animcherrytrees);
		if ("cherrytreesdyn".equals(fg)) {
			radio.setChecked(true);
		}
		radio.setOnClickListener(this);
		
		radio = (RadioButton)findViewById(R.id.setForeground_radio_animfirs);
		if ("pinetreesdyn".equals(fg)) {
			radio.setChecked(true);
		}
		radio.setOnClickListener(this);
		
		radio = (RadioButton)findViewById(R.id.setForeground_radio_animwolf);
		if ("wolfdyn".equals(fg)) {
			radio.setChecked(true);
		}
		radio.setOnClickListener(this);
		
		radio = (RadioButton)findViewById(R.id.setForeground_radio_cherrytrees);
		if ("cherrytreessta".equals(fg)) {
			radio.setChecked(true);
		}
		radio.setOnClickListener(this);
		
		radio = (RadioButton)findViewById(R.id.setForeground_radio_firs);
		if ("pinetreessta".equals(fg)) {
			radio.setChecked(true);
		}
		radio.setOnClickListener(this);
		
		radio = (RadioButton)findViewById(R.id.setForeground_radio_graveyard);
		if ("cementery".equals(fg)) {
			radio.setChecked(true);
		}
		radio.setOnClickListener(this);
		
		radio = (RadioButton)findViewById(R.id.setForeground_radio_off);
		if ("off".equals(fg)) {
			radio.setChecked(true);
		}
		radio.setOnClickListener(this);
		
		radio = (RadioButton)findViewById(R.id.setForeground_radio_spooky);
		if ("spookyforest".equals(fg)) {
			radio.setChecked(true);
		}
		radio.setOnClickListener(this);
		
		radio = (RadioButton)findViewById(R.id.setForeground_radio_wolf);
		if ("wolfsta".equals(fg)) {
			radio.setChecked(true);
		}
		radio.setOnClickListener(this);
		
		// Both checkboxes must be assigned before _updateForegroundOptions runs, because it
		// dereferences both fields.
		chkCenterStaticWolf = (CheckBox)findViewById(R.id.setForeground_chk_centerwolf);
		chkCenterStaticWolf.setOnClickListener(this);
		
		chkCenterDynamicWolf = (CheckBox)findViewById(R.id.setForeground_chk_centeranimwolf);
		chkCenterDynamicWolf.setOnClickListener(this);
		
		
		_updateForegroundOptions();
	}

	/**
	 * Re-reads the style and the center flag from storage. For example, after the animated wolf is
	 * picked, the style is "wolfdyn", so the dynamic box is shown and checked from the shared flag
	 * and the static box is hidden. Any non-wolf style hides both boxes.
	 */
	private void _updateForegroundOptions() {		
		
		String fg = getForegroundStyle();
		boolean centerWolf = getCenterWolf();
		
		if ("wolfsta".equals(fg)) {
			chkCenterDynamicWolf.setVisibility(View.GONE);
			chkCenterStaticWolf.setVisibility(View.VISIBLE);
			chkCenterStaticWolf.setChecked(centerWolf);
		} else if ("wolfdyn".equals(fg)) {
			chkCenterDynamicWolf.setVisibility(View.VISIBLE);
			chkCenterStaticWolf.setVisibility(View.GONE);
			chkCenterDynamicWolf.setChecked(centerWolf);
		} else {
			chkCenterDynamicWolf.setVisibility(View.GONE);
			chkCenterStaticWolf.setVisibility(View.GONE);
		}
		
	}

	public void onClick(View v) {

		// A click on a view id not listed here saves nothing, but the options are still refreshed
		// below.
		switch (v.getId()) {
		case R.id.setForeground_btn_ok:
			super.onBackPressed();
			break;		
		case R.id.setForeground_radio_off:
			setForegroundStyle("off");
			break;
		case R.id.setForeground_radio_firs:
			setForegroundStyle("pinetreessta");
			break;
		case R.id.setForeground_radio_animfirs:
			setForegroundStyle("pinetreesdyn");
			break;
		case R.id.setForeground_radio_spooky:
			setForegroundStyle("spookyforest");
			break;
		case R.id.setForeground_radio_cherrytrees:
			setForegroundStyle("cherrytreessta");
			break;
		case R.id.setForeground_radio_animcherrytrees:
			setForegroundStyle("cherrytreesdyn");
			break;
		case R.id.setForeground_radio_wolf:
			setForegroundStyle("wolfsta");
			break;
		// Both centering boxes write the same flag, so a choice made under one wolf style carries
		// over to the other.
		case R.id.setForeground_chk_centerwolf:
			setCenterWolf(chkCenterStaticWolf.isChecked());
			break;
		case R.id.setForeground_radio_animwolf:
			setForegroundStyle("wolfdyn");
			break;
		case R.id.setForeground_chk_centeranimwolf:
			setCenterWolf(chkCenterDynamicWolf.isChecked());
			break;
		case R.id.setForeground_radio_graveyard:
			setForegroundStyle("cementery");
			break;
		}
		
		// Runs after every click, including OK, so visibility always matches the style just
		// stored.
		_updateForegroundOptions();
	}

}
