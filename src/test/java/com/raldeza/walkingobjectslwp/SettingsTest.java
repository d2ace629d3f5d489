/*
 * Opens each settings screen through Robolectric, works its controls and reads the results back
 * from the wallpaper's preferences. pref turns any stored value, or a missing one, into a string,
 * so every check compares text. Spinner changes are only stored after the main looper is idled,
 * which select does. Beyond single screens, the tests cover rules shared between screens: the
 * aurora option rewriting and then restoring the moon and weather settings, other screens
 * switching it off, the dashboard's routing, the shortcut request's result, and a moon change
 * reaching a running wallpaper.
 */
package com.raldeza.walkingobjectslwp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.raldeza.walkingobjectslwp.settings.AboutActivity;
import com.raldeza.walkingobjectslwp.settings.AlertDialogPreference;
import com.raldeza.walkingobjectslwp.settings.AnimationSettingsActivity;
import com.raldeza.walkingobjectslwp.settings.AuroraSettingsActivity;
import com.raldeza.walkingobjectslwp.settings.ForegroundSettingsActivity;
import com.raldeza.walkingobjectslwp.settings.HelpActivity;
import com.raldeza.walkingobjectslwp.settings.MoonSettingsActivity;
import com.raldeza.walkingobjectslwp.settings.SettingsActivity;
import com.raldeza.walkingobjectslwp.settings.TroubleshootingSettingsActivity;
import com.raldeza.walkingobjectslwp.settings.UtilitiesSettingsActivity;
import com.raldeza.walkingobjectslwp.settings.WeatherSettingsActivity;
import com.raldeza.walkingobjectslwp.shortcut.CreateSettingsShortcutActivity;
import com.raldeza.walkingobjectslwp.support.SupportActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static com.raldeza.walkingobjectslwp.LiveWeatherTest.string;
import static com.raldeza.walkingobjectslwp.WallpaperTest.MOON;
import static com.raldeza.walkingobjectslwp.WallpaperTest.SKY;
import static com.raldeza.walkingobjectslwp.WallpaperTest.running;
import static com.raldeza.walkingobjectslwp.WallpaperTest.settings;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings screens, opened as Android opens them; each control is read back from the preferences. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * String.valueOf turns a missing key into "null" and a boolean into "true" or "false".
	 */
	static String pref(String key) {
		return String.valueOf(WallpaperHost.prefs().getAll().get(key));
	}

	static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	static void select(Activity activity, int spinner, int position) {
		((Spinner) activity.findViewById(spinner)).setSelection(position);
		// Idling runs the spinner's queued selection callback; without it the preference would
		// still hold the old value.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Picks each spinner position in turn and checks the value stored under the key. */
	static void selectEach(Activity activity, int spinner, String key, String... values) {
		// Position i must store values[i], so the values have to list the spinner's entries in
		// display order.
		for (int i = 0; i < values.length; i++) {
			select(activity, spinner, i);
			assertEquals(values[i], pref(key));
		}
	}

	@Test
	public void theDashboardOpensEachScreenAndSupport() {
		SettingsActivity dashboard = Robolectric.setupActivity(SettingsActivity.class);
		GridView grid = (GridView) dashboard.findViewById(R.id.settingsHome_grid);
		Class<?>[] screens = { ForegroundSettingsActivity.class, WeatherSettingsActivity.class, MoonSettingsActivity.class,
				AnimationSettingsActivity.class, AuroraSettingsActivity.class, UtilitiesSettingsActivity.class,
				TroubleshootingSettingsActivity.class, HelpActivity.class, AboutActivity.class };
		// The adapter must offer exactly one cell per screen, nine in all.
		assertEquals(screens.length, grid.getAdapter().getCount());
		assertEquals(string(R.string.prefs_moonnight_weather_title), ((TextView) grid.getAdapter().getView(1, null, grid)).getText().toString());
		for (int i = 0; i < screens.length; i++) {
			// The click passes the adapter's own row id, as a real tap would, so the dashboard's
			// id-to-screen mapping is what is tested.
			grid.performItemClick(null, i, grid.getAdapter().getItemId(i));
			// getNextStartedActivity takes each started intent off the queue, so every click is
			// checked against its own screen only.
			assertEquals(screens[i].getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
		}
		click(dashboard, R.id.settingsHome_txt_suport);
		assertEquals(SupportActivity.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void foregroundScreenWritesTheStyleAndShowsTheWolfOptionForWolves() {
		ForegroundSettingsActivity screen = Robolectric.setupActivity(ForegroundSettingsActivity.class);
		View centreStatic = screen.findViewById(R.id.setForeground_chk_centerwolf);
		View centreAnimated = screen.findViewById(R.id.setForeground_chk_centeranimwolf);
		// The static-wolf option starts hidden and appears only for the static wolf style; picking
		// the animated wolf hides it again and shows the animated option, already checked.
		assertEquals(View.GONE, centreStatic.getVisibility());
		click(screen, R.id.setForeground_radio_wolf);
		assertEquals("wolfsta", pref("moonnight.foregroundStyle"));
		assertEquals(View.VISIBLE, centreStatic.getVisibility());
		click(screen, R.id.setForeground_chk_centerwolf);
		assertEquals("true", pref("moonnight.centerWolf"));
		click(screen, R.id.setForeground_radio_animwolf);
		assertEquals(View.GONE, centreStatic.getVisibility());
		assertTrue(((CheckBox) centreAnimated).isChecked());
		// The graveyard style is stored as the value cementery, and it also hides the animated
		// wolf option.
		click(screen, R.id.setForeground_radio_graveyard);
		assertEquals("cementery", pref("moonnight.foregroundStyle"));
		assertEquals(View.GONE, centreAnimated.getVisibility());
	}

	@Test
	public void moonScreenChangeReachesTheRunningWallpaper() {
		WallpaperHost host = running();
		// Pixel (240, 100) shows the moon at first, and sky once the moon is off and one run of
		// the host has read the new preference.
		assertTrue(MOON.test(host.frame.getPixel(240, 100)));
		click(Robolectric.setupActivity(MoonSettingsActivity.class), R.id.setMoon_radio_off);
		assertEquals("no_moon", pref("moonnight.moonStyle"));
		host.run(33);
		assertTrue(SKY.test(host.frame.getPixel(240, 100)));
	}

	@Test
	public void weatherScreenWritesModeWeatherAndLiveOptions() {
		WeatherSettingsActivity screen = Robolectric.setupActivity(WeatherSettingsActivity.class);
		// A fresh screen shows the static weather subtypes; random mode swaps them for its options
		// panel, and live mode shows the live panel.
		assertEquals(View.VISIBLE, screen.findViewById(R.id.setWeather_rgroup_weathersubtype).getVisibility());
		click(screen, R.id.setWeather_radio_snow);
		assertEquals("snowing", pref("moonnight.weather"));
		click(screen, R.id.setWeather_radio_random);
		assertEquals("random", pref("weatherMode"));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.setWeather_panel_randomoptions).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.setWeather_rgroup_weathersubtype).getVisibility());
		click(screen, R.id.setWeather_radio_live);
		assertEquals("live", pref("weatherMode"));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.setWeather_panel_liveoptions).getVisibility());
		click(screen, R.id.setWeather_radio_liveTempC);
		// One click on the conditions-text check stores false, so that option starts on.
		assertEquals("false", pref("liveWTempF"));
		click(screen, R.id.setWeather_chk_liveShowCurrentConditionsText);
		assertEquals("false", pref("liveWShowCCText"));
		click(screen, R.id.setWeather_img_weatherProviderLogo);
		// The provider logo starts a view intent, and the help button opens a dialog with the
		// location tips.
		assertEquals(Intent.ACTION_VIEW, shadowOf(screen).getNextStartedActivity().getAction());
		click(screen, R.id.setWeather_btn_liveLocationHelp);
		assertEquals(string(R.string.setWeather_lw_LocationTipsBody), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void theTypedLocationIsSavedWhenLeavingWithHome() {
		ActivityController<WeatherSettingsActivity> screen = Robolectric.buildActivity(WeatherSettingsActivity.class).setup();
		((EditText) screen.get().findViewById(R.id.setWeather_etxt_liveLocation)).setText("Oslo");
		// Android tells the screen that the user leaves it, then pauses it; HOME reaches no key handler.
		screen.userLeaving().pause().stop();
		// The typed text is stored without any key press or button, only through the leaving and
		// pausing steps.
		assertEquals("Oslo", pref("liveWLocarion"));
	}

	@Test
	public void frequencyBarsShowTheirLabelsAndSaveOnRelease() {
		WeatherSettingsActivity screen = Robolectric.setupActivity(WeatherSettingsActivity.class);
		TextView randomLabel = (TextView) screen.findViewById(R.id.setWeather_txt_updateFreqScore);
		TextView liveLabel = (TextView) screen.findViewById(R.id.setWeather_txt_liveFreqScore);
		// Both bars start at 30 minutes. The random bar has 11 steps, from 1 minute to 24 hours,
		// and the live bar has 5, from 10 minutes to 3 hours.
		assertEquals("30 minutes", randomLabel.getText().toString());
		assertEquals("30 minutes", liveLabel.getText().toString());
		SeekBar random = (SeekBar) screen.findViewById(R.id.setWeather_sb_randomFreq);
		String[] labels = { "1 minute", "5 minutes", "10 minutes", "20 minutes", "30 minutes", "1 hour", "2 hours", "4 hours", "8 hours", "12 hours", "24 hours" };
		for (int score = 0; score < labels.length; score++) {
			random.setProgress(score);
			assertEquals(labels[score], randomLabel.getText().toString());
		}
		// setProgress alone only updates the label; the value is stored on release, so the random
		// bar left at step 10 stores "10".
		screen.onStopTrackingTouch(random);
		assertEquals("10", pref("randomWeatherFreq"));
		SeekBar live = (SeekBar) screen.findViewById(R.id.setWeather_sb_liveFreq);
		String[] liveLabels = { "10 minutes", "20 minutes", "30 minutes", "1 hour", "3 hours" };
		for (int score = 0; score < liveLabels.length; score++) {
			live.setProgress(score);
			assertEquals(liveLabels[score], liveLabel.getText().toString());
		}
		screen.onStopTrackingTouch(live);
		// The live bar left at step 4, labelled 3 hours, stores "4": the step is stored, not the
		// minutes.
		assertEquals("4", pref("liveWeatherFreq"));
	}

	@Test
	public void animationScreenWritesItsChecksAndSpinners() {
		AnimationSettingsActivity screen = Robolectric.setupActivity(AnimationSettingsActivity.class);
		click(screen, R.id.setAnimations_chk_fireflies);
		assertEquals("true", pref("moonnight.fireflies"));
		click(screen, R.id.setAnimations_chk_fo_witch);
		// Witch and bats start on, so one click stores false, while fireflies start off and become
		// true.
		assertEquals("false", pref("prefs_moonnight_wo_witch"));
		click(screen, R.id.setAnimations_chk_fo_bats);
		assertEquals("false", pref("common.bats"));
		selectEach(screen, R.id.setAnimations_spn_lightningsFreq, "moonnight.lightnings", "lightnings_high", "lightnings_normal", "lightnings_low");
		selectEach(screen, R.id.setAnimations_spn_shootingStarsFreq, "moonnight.shootingstars", "sstars_high", "sstars_normal", "sstars_low", "sstars_off");
		// Reopened, the spinners show what is stored.
		screen = Robolectric.setupActivity(AnimationSettingsActivity.class);
		// Position 3 is sstars_off and position 2 is lightnings_low, the last values selectEach
		// stored.
		assertEquals(3, ((Spinner) screen.findViewById(R.id.setAnimations_spn_shootingStarsFreq)).getSelectedItemPosition());
		assertEquals(2, ((Spinner) screen.findViewById(R.id.setAnimations_spn_lightningsFreq)).getSelectedItemPosition());
	}

	@Test
	public void utilitiesAndTroubleshootingShareTheMultitapSensitivity() {
		UtilitiesSettingsActivity utilities = Robolectric.setupActivity(UtilitiesSettingsActivity.class);
		click(utilities, R.id.setUtilities_chk_clock);
		assertEquals("true", pref("common.clock"));
		click(utilities, R.id.setUtilities_chk_doubletap);
		assertEquals("false", pref("common.doubleTapLight"));
		click(utilities, R.id.setUtilities_chk_tripletap);
		assertEquals("false", pref("common.tripleTapFlash"));
		selectEach(utilities, R.id.setUtilities_spn_multitapSens, "common.multiclickSensitivity", "mtap_low", "mtap_medlow", "mtap_normal", "mtap_medhigh", "mtap_high");
		TroubleshootingSettingsActivity troubleshooting = Robolectric.setupActivity(TroubleshootingSettingsActivity.class);
		// Position 4 is mtap_high, written on the utilities screen; both spinners use the same
		// key, so a change here shows up there too.
		assertEquals(4, ((Spinner) troubleshooting.findViewById(R.id.setTroubleshooting_spn_multitapSens)).getSelectedItemPosition());
		select(troubleshooting, R.id.setTroubleshooting_spn_multitapSens, 1);
		assertEquals("mtap_medlow", pref("common.multiclickSensitivity"));
		click(troubleshooting, R.id.setTroubleshooting_chk_landscapeSupport);
		assertEquals("false", pref("common.landscapeEnabled"));
		click(troubleshooting, R.id.setTroubleshooting_chk_centerwolf);
		assertEquals("true", pref("moonnight.centerWolf"));
	}

	@Test
	public void auroraBacksUpTheSceneAndRestoresIt() {
		// The scene starts with values that clash with the aurora, so turning the aurora off has
		// something to restore.
		settings().putString("moonnight.moonStyle", "phases_moon").putString("moonnight.weather", "raining").putString("weatherMode", "random").commit();
		AuroraSettingsActivity screen = Robolectric.setupActivity(AuroraSettingsActivity.class);
		click(screen, R.id.setAurora_chk_enableAurora);
		assertEquals("true", pref("moonnight.aurora"));
		// Turning the aurora on forces no moon, cloudless and static weather; turning it off
		// brings back the three earlier values.
		assertEquals("no_moon", pref("moonnight.moonStyle"));
		assertEquals("cloudless", pref("moonnight.weather"));
		assertEquals("static", pref("weatherMode"));
		click(screen, R.id.setAurora_chk_enableAurora);
		assertEquals("false", pref("moonnight.aurora"));
		assertEquals("phases_moon", pref("moonnight.moonStyle"));
		assertEquals("raining", pref("moonnight.weather"));
		assertEquals("random", pref("weatherMode"));
	}

	@Test
	public void otherScreensSwitchTheAuroraOffWithAWarning() {
		// Each pair names a screen (0 for moon, 1 for weather) and a control that clashes with the
		// aurora.
		int[][] breakers = { { 0, R.id.setMoon_radio_full }, { 1, R.id.setWeather_radio_cloudy }, { 1, R.id.setWeather_radio_random } };
		for (int[] breaker : breakers) {
			// The aurora is turned on again for each case, because the previous case turned it
			// off.
			click(Robolectric.setupActivity(AuroraSettingsActivity.class), R.id.setAurora_chk_enableAurora);
			assertEquals("true", pref("moonnight.aurora"));
			Activity screen = breaker[0] == 0 ? Robolectric.setupActivity(MoonSettingsActivity.class) : Robolectric.setupActivity(WeatherSettingsActivity.class);
			click(screen, breaker[1]);
			assertEquals("false", pref("moonnight.aurora"));
			assertEquals(string(R.string.prefs_warning_disablingAuroraForIncompatibility), ShadowToast.getTextOfLatestToast());
			// Resetting clears the recorded toasts, so each case reads only its own warning.
			ShadowToast.reset();
		}
		// Changes that keep the aurora's scene leave it on.
		click(Robolectric.setupActivity(AuroraSettingsActivity.class), R.id.setAurora_chk_enableAurora);
		// Turning the moon off matches what the aurora itself sets, so the aurora stays on.
		click(Robolectric.setupActivity(MoonSettingsActivity.class), R.id.setMoon_radio_off);
		assertEquals("true", pref("moonnight.aurora"));
	}

	@Test
	public void helpAboutAndSupportShowTheirPagesAndClose() {
		Activity[] pages = { Robolectric.setupActivity(HelpActivity.class), Robolectric.setupActivity(AboutActivity.class) };
		int[] html = { R.string.prefs_moonnight_tricks_dialogMessage, R.string.prefs_about_dialogMessage };
		for (int i = 0; i < pages.length; i++) {
			Activity page = pages[i];
			WebView web = (WebView) page.findViewById(R.id.setWeb_web);
			// Each page loads its HTML string into the WebView, and its OK button finishes the
			// activity.
			assertEquals(string(html[i]), shadowOf(web).getLastLoadData().data);
			assertTrue(string(html[i]).startsWith("<h3>"));
			click(page, R.id.setWeb_btn_ok);
			assertTrue(page.isFinishing());
		}
		SupportActivity support = Robolectric.setupActivity(SupportActivity.class);
		click(support, R.id.support_btn_ok);
		assertTrue(support.isFinishing());
	}

	@Test
	public void theShortcutOpensTheSettings() {
		Intent request = new Intent(Intent.ACTION_CREATE_SHORTCUT);
		CreateSettingsShortcutActivity activity = Robolectric.buildActivity(CreateSettingsShortcutActivity.class, request).setup().get();
		// A create-shortcut request is answered with RESULT_OK and an intent carrying the settings
		// intent, the shortcut name and the icon resource.
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		Intent result = shadowOf(activity).getResultIntent();
		Intent shortcut = result.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals(SettingsActivity.class.getName(), shortcut.getComponent().getClassName());
		assertEquals(string(R.string.app_settingsShortcut), result.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		Intent.ShortcutIconResource icon = result.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
		assertEquals("com.raldeza.walkingobjectslwp:drawable/icon", icon.resourceName);

		// Any other action finishes the activity with RESULT_CANCELED.
		CreateSettingsShortcutActivity other = Robolectric.buildActivity(CreateSettingsShortcutActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
		assertTrue(other.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(other).getResultCode());
	}

	@Test
	public void alertDialogPreferenceShowsItsHtmlDialog() {
		// Title and message are given as dialog attributes, as they would be in XML.
		AttributeSet attrs = Robolectric.buildAttributeSet()
				.addAttribute(android.R.attr.dialogTitle, "@string/prefs_moonnight_tricks_title")
				.addAttribute(android.R.attr.dialogMessage, "@string/prefs_moonnight_tricks_dialogMessage").build();
		AlertDialogPreference preference = new AlertDialogPreference(RuntimeEnvironment.getApplication(), attrs);
		// onClick is called by reflection, outside any preference screen.
		ReflectionHelpers.callInstanceMethod(preference, "onClick");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(string(R.string.prefs_moonnight_tricks_title), shadowOf(dialog).getTitle().toString());
		// The message is loaded into a WebView that serves as the dialog's view, rather than set
		// as plain text.
		assertEquals(string(R.string.prefs_moonnight_tricks_dialogMessage), shadowOf((WebView) shadowOf(dialog).getView()).getLastLoadData().data);
		assertFalse(shadowOf(dialog).getTitle().toString().isEmpty());
	}
}
