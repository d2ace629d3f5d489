/*
 * Tests the live weather feature against a WeatherStub server on loopback, whose address the code
 * under test reads from the WeatherManager.PROP_SERVICE_HOST system property. Wallpaper tests
 * store preferences, advance the shadow clock past the refresh interval and step the running
 * wallpaper until its theme holds weather lines or an error message. Settings tests press the
 * weather screen's location test and pump the main looper until the progress dialog gives way to
 * the answer. The remaining tests feed XML fragments straight to the parsers and build
 * CurrentWeather objects by hand to check condition mapping, temperature text and error messages.
 */
package com.raldeza.walkingobjectslwp;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.raldeza.walkingobjectslwp.settings.WeatherSettingsActivity;
import com.raldeza.walkingobjectslwp.util.MeassuredText;
import com.raldeza.walkingobjectslwp.weather.CurrentConditions;
import com.raldeza.walkingobjectslwp.weather.yahoo.CurrentConditionsParser;
import com.raldeza.walkingobjectslwp.weather.yahoo.CurrentWeather;
import com.raldeza.walkingobjectslwp.weather.yahoo.GeoLocation;
import com.raldeza.walkingobjectslwp.weather.yahoo.GeoLocationParser;
import com.raldeza.walkingobjectslwp.weather.yahoo.GeoLocationResolver;
import com.raldeza.walkingobjectslwp.weather.yahoo.WeatherManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.time.Duration;

import javax.xml.parsers.SAXParserFactory;

import stubs.WeatherStub;

import static com.raldeza.walkingobjectslwp.WallpaperTest.running;
import static com.raldeza.walkingobjectslwp.WallpaperTest.settings;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Live weather against the weather stand-in in stubs/, on loopback. */
@RunWith(RobolectricTestRunner.class)
public class LiveWeatherTest {

	/**
	 * A new server for each test, serving the places listed in stubs/places.tsv.
	 */
	private WeatherStub stub;

	@Before
	public void startStub() throws Exception {
		stub = new WeatherStub(Paths.get("stubs/places.tsv"));
		System.setProperty(WeatherManager.PROP_SERVICE_HOST, "127.0.0.1:" + stub.start(0));
	}

	@After
	public void stopStub() {
		stub.stop();
		// Clearing the property keeps later tests from being pointed at a server that is already
		// stopped.
		System.clearProperty(WeatherManager.PROP_SERVICE_HOST);
	}

	/**
	 * Expected messages are read from the application's resources, so the assertions follow the
	 * same strings the code shows.
	 */
	static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/** Runs the live wallpaper past its refresh check and waits for the update to land. */
	static Object liveTheme(String location, boolean fahrenheit) throws InterruptedException {
		// The location key is spelled liveWLocarion, the key this test expects the wallpaper to
		// read; the values are committed before the wallpaper is started.
		settings().putString("weatherMode", "live").putString("liveWLocarion", location).putBoolean("liveWTempF", fahrenheit).commit();
		WallpaperHost host = running();
		// The theme is fetched by its field name through reflection, so renaming that field breaks
		// every helper here.
		Object theme = ReflectionHelpers.getField(host.service, "theme");
		// The first check comes once the refresh time (30 minutes) has passed since boot.
		ShadowSystemClock.advanceBy(Duration.ofMinutes(31));
		// The first, long run lets the wallpaper act on the advanced clock; the weather may arrive
		// later, so the loop below keeps polling.
		host.run(5_000);
		// Up to 100 rounds of a 50 ms sleep plus a short run, about five seconds of real time,
		// ending as soon as weather lines or an error message appear; on timeout the theme is
		// returned anyway and the caller's assertions fail.
		for (int i = 0; i < 100 && ReflectionHelpers.getField(theme, "liveWeatherTexts") == null
				&& ReflectionHelpers.getField(theme, "errorMessage") == null; i++) {
			Thread.sleep(50);
			host.run(33);
		}
		return theme;
	}

	static String texts(Object theme) {
		StringBuilder sb = new StringBuilder();
		// Every line gets a trailing '|', so two lines give "Light Snow|-3ºC  Humidity: 85%|"; if
		// no lines were produced the null array makes this loop throw NullPointerException.
		for (MeassuredText t : (MeassuredText[]) ReflectionHelpers.getField(theme, "liveWeatherTexts")) sb.append(t.text).append('|');
		return sb.toString();
	}

	@Test
	public void theWallpaperShowsEachPlacesWeatherAndConditions() throws Exception {
		Object theme = liveTheme("Oslo", false);
		assertEquals("snowing", ReflectionHelpers.getField(theme, "weather"));
		assertEquals("Light Snow|-3\u00baC  Humidity: 85%|", texts(theme));
		// A successful lookup leaves the place's location code stored under geo.lastloccode.
		assertEquals("862592", WallpaperHost.prefs().getString("geo.lastloccode", null));

		// The same wallpaper and preferences are reused with a new place and Fahrenheit, so this
		// also checks that a changed location replaces the earlier weather.
		theme = liveTheme("Madrid", true);
		assertEquals("cloudless", ReflectionHelpers.getField(theme, "weather"));
		assertEquals("Sunny|69\u00baF  Humidity: 40%|", texts(theme));
	}

	@Test
	public void theWallpaperReportsItsErrors() throws Exception {
		// An unknown place is reported through errorMessage, whereas a blank location and a
		// missing network are reported as the first of the weather lines.
		assertEquals(string(R.string.lw_error_cc_placeNotFound), ReflectionHelpers.getField(liveTheme("Atlantis", false), "errorMessage"));
		assertTrue(texts(liveTheme(" ", false)).startsWith(string(R.string.lw_error_noLocation1)));
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the device reads as offline, so the refresh reports no Internet
		// instead of contacting the server.
		shadowOf(cm).setActiveNetworkInfo(null);
		assertTrue(texts(liveTheme("Oslo", false)).startsWith(string(R.string.lw_error_noInternet1)));
	}

	/** Clicks the location test of the weather screen and waits for the dialog that follows. */
	static AlertDialog locationTest(String location) throws InterruptedException {
		WeatherSettingsActivity activity = Robolectric.setupActivity(WeatherSettingsActivity.class);
		((EditText) activity.findViewById(R.id.setWeather_etxt_liveLocation)).setText(location);
		activity.findViewById(R.id.setWeather_btn_liveLocationTest).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The progress dialog stays up until the lookup's answer reaches the main thread.
		assertTrue(dialog instanceof ProgressDialog && dialog.isShowing());
		assertEquals(string(R.string.setWeather_lw_testingLocation), shadowOf(dialog).getTitle().toString());
		// Up to 200 rounds of 25 ms, idling the main looper each time so the posted answer can
		// run, until the latest dialog is no longer a progress dialog; if the lookup never
		// answers, the progress dialog itself is returned.
		for (int i = 0; i < 200 && (dialog == null || dialog instanceof ProgressDialog); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
			dialog = ShadowAlertDialog.getLatestAlertDialog();
		}
		return dialog;
	}

	static String message(AlertDialog dialog) {
		TextView view = (TextView) shadowOf(dialog).getView();
		// Dialogs built with a custom view carry their text in that TextView; plain alert dialogs
		// carry it as the message.
		return view != null ? view.getText().toString() : shadowOf(dialog).getMessage().toString();
	}

	@Test
	public void theWeatherScreenTestsTheLocation() throws Exception {
		settings().putBoolean("liveWTempF", false).commit();
		AlertDialog dialog = locationTest("Oslo");
		assertEquals(string(R.string.setWeather_lw_LocationDataTitle), shadowOf(dialog).getTitle().toString());
		String text = message(dialog);
		// The place appears as comma-joined parts, and this dialog writes a space before the
		// degree sign, unlike the wallpaper's "-3ºC".
		assertTrue(text, text.contains("Oslo,Oslo,Norway") && text.contains("Light Snow") && text.contains("-3 \u00baC") && text.contains("Humidity: 85%"));

		settings().putBoolean("liveWTempF", true).commit();
		assertTrue(message(locationTest("London")).contains("48 \u00baF"));
		assertEquals(string(R.string.lw_error_cc_placeNotFound), message(locationTest("Atlantis")));
	}

	@Test
	public void anEmptyLocationIsRefusedAtOnce() {
		WeatherSettingsActivity activity = Robolectric.setupActivity(WeatherSettingsActivity.class);
		// With nothing typed the refusal dialog appears at once, with no progress dialog and no
		// looper pumping.
		activity.findViewById(R.id.setWeather_btn_liveLocationTest).performClick();
		assertEquals(string(R.string.setWeather_lw_errorLocationIsEmpty), message(ShadowAlertDialog.getLatestAlertDialog()));
	}

	@Test
	public void theStandInStoppedGivesTheNoResponseError() throws Exception {
		// Whatever the first lookup stored, the second one still needs the server for the weather
		// itself, so stopping it gives the no-response error.
		locationTest("Tampa");
		stub.stop();
		assertEquals(string(R.string.lw_error_cc_noResponse), message(locationTest("Tampa")));
	}

	@Test
	public void locationCodesAreCachedForTheSameText() {
		android.content.SharedPreferences prefs = WallpaperHost.prefs();
		// The second London lookup succeeds with the server stopped, so its code comes from the
		// preferences. The cache key is the exact text: "london" misses and, with no server, gives
		// null, as does the empty text.
		assertEquals("44418", GeoLocationResolver.getLocationCode(prefs, "London"));
		stub.stop();
		assertEquals("44418", GeoLocationResolver.getLocationCode(prefs, "London"));
		assertNull(GeoLocationResolver.getLocationCode(prefs, "london"));
		assertNull(GeoLocationResolver.getLocationCode(prefs, ""));
	}

	static void parse(String xml, org.xml.sax.helpers.DefaultHandler handler) throws Exception {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);
		try {
			// Parse errors are caught here so that the test checks only the error code the handler
			// sets on its target object.
			factory.newSAXParser().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), handler);
		} catch (org.xml.sax.SAXParseException e) {
			// the handler has recorded it
		}
	}

	@Test
	public void parsersFlagMissingAndBrokenData() throws Exception {
		GeoLocation loc = new GeoLocation();
		parse("<query><results/></query>", new GeoLocationParser(loc));
		// An empty results element gives error 4 and XML cut off inside a place gives 5; these are
		// compared as raw numbers from GeoLocation.
		assertEquals(4, loc.getError());
		loc = new GeoLocation();
		parse("<query><results><place><woeid>1", new GeoLocationParser(loc));
		assertEquals(5, loc.getError());

		CurrentConditions cc = new CurrentConditions();
		parse("<rss><channel/></rss>", new CurrentConditionsParser(cc));
		// A channel with nothing in it counts as a service error, while unclosed tags count as bad
		// XML.
		assertEquals(CurrentConditions.ERRORCODE_SERVICE_ERROR, cc.getError());
		cc = new CurrentConditions();
		parse("<rss><channel>", new CurrentConditionsParser(cc));
		assertEquals(CurrentConditions.ERRORCODE_BAD_XML_RESPONSE, cc.getError());
	}

	/**
	 * Temperature is always set to -3; with a null code only the conditions text is left to map.
	 * celsius chooses the unit of the displayed text.
	 */
	static CurrentWeather weather(String text, String code, boolean celsius) {
		CurrentConditions cc = new CurrentConditions();
		cc.setConditions(text);
		if (code != null) cc.setConditionsCode(code);
		cc.setTempC("-3", true);
		CurrentWeather cw = new CurrentWeather(RuntimeEnvironment.getApplication(), celsius);
		cw.setCurrentConditions(cc);
		return cw;
	}

	@Test
	public void conditionsMapToTheScenesWeather() {
		// Each code maps to a scene weather name; 3200 maps to null.
		String[][] byCode = { { "4", "storm" }, { "12", "raining" }, { "16", "snowing" }, { "26", "cloudy" }, { "32", "cloudless" }, { "3200", null } };
		for (String[] c : byCode) assertEquals(c[0], c[1], weather("x", c[0], true).getLwWeather());
		// Without a code the text is matched, so "Mostly Sunny" gives cloudless, "Thunderstorm
		// Rain" gives storm and "Windy" gives null.
		String[][] byText = { { "Clear", "cloudless" }, { "Mostly Sunny", "cloudless" }, { "Partly Cloudy", "cloudy" },
				{ "Snow Storm", "snowing" }, { "Thunderstorm Rain", "storm" }, { "Showers", "raining" }, { "Fog", "cloudy" }, { "Windy", null } };
		for (String[] t : byText) assertEquals(t[0], t[1], weather(t[0], null, true).getLwWeather());
		// Humidity is never set, so it prints as null. In Fahrenheit, -3 ºC is 26.6 ºF, shown as
		// 27, so the value is rounded rather than cut.
		assertEquals("-3\u00baC  null", weather("x", "1", true).getCurrentConditionsText2());
		assertEquals("27\u00baF  null", weather("x", "1", false).getCurrentConditionsText2());
	}

	@Test
	public void errorCodesGiveTheirMessages() {
		// Indexed by error code; slot 0 is never read because the loop starts at 1. Each code from
		// 1 to 7 must give its own string and no scene weather.
		int[] messages = { 0, R.string.lw_error_cc_connectionError, R.string.lw_error_cc_noResponse, R.string.lw_error_cc_badResponse,
				R.string.lw_error_cc_badXMLResponse, R.string.lw_error_cc_serviceError, R.string.lw_error_cc_placeNotFound, R.string.lw_error_cc_generic };
		for (int code = 1; code <= 7; code++) {
			CurrentConditions cc = new CurrentConditions();
			cc.setError(code);
			CurrentWeather cw = new CurrentWeather(RuntimeEnvironment.getApplication(), true);
			cw.setCurrentConditions(cc);
			assertEquals(string(messages[code]), cw.getError());
			assertNull(cw.getLwWeather());
		}
	}
}
