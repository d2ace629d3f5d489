package com.raldeza.walkingobjectslwp.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;
import android.widget.Toast;

import com.raldeza.walkingobjectslwp.R;
import com.raldeza.walkingobjectslwp.WalkingObjectsLiveWallpaper;

/**
 * Shared helpers for the settings screens. Every setter commits synchronously to the prefs the
 * wallpaper listens on, so changes reach the running wallpaper.
 */
public abstract class AbstractSettingsActivity extends Activity {

	protected SharedPreferences prefs;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		prefs = getSharedPreferences(WalkingObjectsLiveWallpaper.SHARED_PREFS_NAME, 0);		
	}

	/**
	 * Devuelve el nombre del estado actual FIJO de meteorología, independientemente del valor actual de weather
	 * (es decir que puede no coincidir con weather si el modo de weather es dinámico).
	 */
	protected String getBackupWeather(SharedPreferences prefs) {
		// The *Bak keys keep the fixed choice. The plain keys hold the value currently shown,
		// which a dynamic weather mode may change.
		return prefs.getString("moonnight.weatherBak", "cloudy");
	}

	/**
	 * Devuelve el nombre de la luna FIJA actual independientemente del modo de weather
	 */
	protected String getBackupMoon(SharedPreferences prefs) {
		return prefs.getString("moonnight.moonStyleBak", "full_moon");
	}

	/**
	 * Devuelve el nombre del estado actual de meteorología. Este estado puede no coincidir con el fijo si se trata de un
	 * weatherMode dinámico.
	 */
	protected String getCurrentWeather() {
		return prefs.getString("moonnight.weather", "cloudy");
	}

	/**
	 * Obtiene el nombre del modo de weather actual (dinámico o estático)
	 */
	protected String getWeatherMode() {
		return prefs.getString("weatherMode", "static");
	}

	/**
	 * Get the current MOON style name
	 */
	protected String getCurrentMoon() {
		return prefs.getString("moonnight.moonStyle", "full_moon");
	}

	/**
	 * Indica si la aplicación ha sido donacionada (PRO)
	 */
	protected boolean isDonationPurchased() {
		return true;
	}
	
	protected boolean isMoonDisabled() {
		// An absent key reads as "", so a missing moon style counts as enabled here, even though
		// getCurrentMoon defaults to full_moon.
		return prefs.getString("moonnight.moonStyle", "").equals("no_moon");
	}
	
	protected boolean isCloudlessWeather() {
		return prefs.getString("moonnight.weather", "").equals("cloudless");
	}
	
	protected boolean isAuroraEnabled() {
		return prefs.getBoolean("moonnight.aurora", false);
	}
	
	/**
	 * Aurora needs cloudless weather, static weather mode and no moon. Each setter below turns
	 * aurora off and warns when its change breaks one of these.
	 */
	protected void setWeather(String weather) {

		// Commit before checking, because isCloudlessWeather reads the new value back from prefs.
		prefs.edit().putString("moonnight.weather", weather).commit();
		
		// Compruebo la coherencia con aurora
		if (!isCloudlessWeather() && isAuroraEnabled()) {
			Toast.makeText(this, R.string.prefs_warning_disablingAuroraForIncompatibility, Toast.LENGTH_LONG).show();
			prefs.edit().putBoolean("moonnight.aurora", false).commit();
		}
	}
	
	protected void setWeatherMode(String weatherMode) {
		prefs.edit().putString("weatherMode", weatherMode).commit();
	
		// Compruebo la coherencia con aurora
		if (!weatherMode.equals("static") && isAuroraEnabled()) {
			Toast.makeText(this, R.string.prefs_warning_disablingAuroraForIncompatibility, Toast.LENGTH_LONG).show();
			prefs.edit().putBoolean("moonnight.aurora", false).commit();
		}
	}
	
	protected String getForegroundStyle() {
		return prefs.getString("moonnight.foregroundStyle", "pinetreesdyn");
	}
	


	protected void setForegroundStyle(String fg) {
		prefs.edit().putString("moonnight.foregroundStyle", fg).commit();						
	}

	protected boolean getCenterWolf() {
		return prefs.getBoolean("moonnight.centerWolf", false);
	}

	protected void setCenterWolf(boolean center) {
		prefs.edit().putBoolean("moonnight.centerWolf", center).commit();						
	}

	protected String getMoonStyle() {
		return prefs.getString("moonnight.moonStyle", "full_moon");
	}

	protected void setMoonStyle(String moon) {
		// Commit first, since isMoonDisabled reads the stored value.
		prefs.edit().putString("moonnight.moonStyle", moon).commit();		
		
		
		// Compruebo la coherencia con aurora
		if (!isMoonDisabled() && isAuroraEnabled()) {
			Toast.makeText(this, R.string.prefs_warning_disablingAuroraForIncompatibility, Toast.LENGTH_LONG).show();
			prefs.edit().putBoolean("moonnight.aurora", false).commit();
		}
		
	}

	protected boolean areFirefliesEnabled() {
		return prefs.getBoolean("moonnight.fireflies", false);
	}

	protected void setFirefliesEnabled(boolean enabled) {
		prefs.edit().putBoolean("moonnight.fireflies", enabled).commit();
	}
	
	protected void showAlert(int iconResId, int titleResId, int messageResId) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(true);
		// A 0 resource id skips the icon or title; the message is always required.
		if (iconResId != 0) builder.setIcon(iconResId);
		if (titleResId != 0) builder.setTitle(titleResId);
		builder.setMessage(messageResId);
		builder.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();		
	}

	protected void showError(int messageResId) {
		showAlert(android.R.drawable.ic_dialog_alert, R.string.common_error, messageResId);
	}
	
	protected void showHtmlInfo(int titleResId, String html) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(true);
		
		TextView t = new TextView(this);
		t.setPadding(5, 5, 5, 5);
		t.setText(Html.fromHtml(html));
		
		builder.setView(t);
		builder.setIcon(android.R.drawable.ic_dialog_info);
		
		if (titleResId != 0) builder.setTitle(titleResId);

		builder.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
				
	}
	
	
}
