/*
 * Shows a grid of the settings screens and starts the one the clicked cell selects, and starts the
 * support screen from a separate text view. onCreate hands ITEMS to a DashboardAdapter and
 * registers the activity as the grid's item listener and as the support view's click listener.
 * onItemClick then uses the row id of the clicked cell as an index into SCREENS. SCREENS and ITEMS
 * must stay in step: item 1, with the weather icon and title, opens WeatherSettingsActivity
 * because that class sits at index 1.
 */
package com.raldeza.walkingobjectslwp.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.raldeza.walkingobjectslwp.R;
import com.raldeza.walkingobjectslwp.support.SupportActivity;

/**
 * Settings dashboard: a grid with one item per settings screen. An item's id is the index of
 * its screen in SCREENS.
 */
public class SettingsActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener {

	/**
	 * Order is the contract: entry i is the screen for the item whose id is i. A new screen needs
	 * an entry appended here and an item with the next id in ITEMS; otherwise a click opens the
	 * wrong class or overruns the array.
	 */
	private static final Class<?>[] SCREENS = { ForegroundSettingsActivity.class, WeatherSettingsActivity.class,
			MoonSettingsActivity.class, AnimationSettingsActivity.class, AuroraSettingsActivity.class,
			UtilitiesSettingsActivity.class, TroubleshootingSettingsActivity.class, HelpActivity.class, AboutActivity.class };

	/**
	 * Nine items with ids 0 to 8, one per SCREENS entry; icon and text are resource ids for a
	 * drawable and a string.
	 */
	private static final DashboardItem[] ITEMS = {
			new DashboardItem(0, R.drawable.dashboard_foreground, R.string.prefs_moonnight_foregroundStyle_title),
			new DashboardItem(1, R.drawable.dashboard_weather, R.string.prefs_moonnight_weather_title),
			new DashboardItem(2, R.drawable.dashboard_moon, R.string.prefs_moonnight_moonStyle_title),
			new DashboardItem(3, R.drawable.dashboard_animations, R.string.prefs_moonnight_animations_title),
			new DashboardItem(4, R.drawable.dashboard_aurora, R.string.prefs_moonnight_aurora_title),
			new DashboardItem(5, R.drawable.dashboard_utilities, R.string.prefs_utilities_title),
			new DashboardItem(6, R.drawable.dashboard_troubleshooting, R.string.prefs_troubleshooting_title),
			new DashboardItem(7, R.drawable.dashboard_help, R.string.prefs_moonnight_tricks_title),
			new DashboardItem(8, R.drawable.dashboard_info, R.string.prefs_moonnight_about_title) };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);

		GridView grid = (GridView) findViewById(R.id.settingsHome_grid);
		// ITEMS is static, so every instance of this activity shows the same cells in the same
		// order.
		grid.setAdapter(new DashboardAdapter(ITEMS, this));
		grid.setOnItemClickListener(this);

		// The support link is outside the grid; onClick does not look at the view it receives, so
		// any view given this listener would also open support.
		findViewById(R.id.settingsHome_txt_suport).setOnClickListener(this);
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The long row id is cast to int and used directly as the index; an id of 7, for example,
		// starts HelpActivity.
		startActivity(new Intent(this, SCREENS[(int) id]));
	}

	public void onClick(View v) {
		startActivity(new Intent(this, SupportActivity.class));
	}
}
