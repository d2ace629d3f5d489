/*
 * Starts the wallpaper through WallpaperHost after writing preferences, then samples pixels of the
 * drawn frame and tests them against colour predicates. The helpers are also used by TapTest: near
 * allows each channel to be off by up to 11, count tallies matching pixels in a band of rows, and
 * seen advances 33 ms at a time until a colour appears. Most tests commit a setting and then start
 * a new host with running() to see it; aSettingChangedWhileRunningReachesTheScene instead checks
 * that a host already running picks up a change.
 */
package com.raldeza.walkingobjectslwp;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.raldeza.walkingobjectslwp.theme.moonnight.Aurora2;
import com.raldeza.walkingobjectslwp.theme.moonnight.DynamicTree;
import com.raldeza.walkingobjectslwp.theme.moonnight.StaticTree;
import com.raldeza.walkingobjectslwp.theme.moonnight.Tree;
import com.raldeza.walkingobjectslwp.util.MoonPhaseCalculator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.function.IntPredicate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/**
 * The scene as the running wallpaper draws it, started through its service and engine, with the
 * settings written as the settings screens write them. Colours are those of the placeholder art.
 */
@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {

	static final IntPredicate SKY = c -> near(c, 16, 24, 64);
	static final IntPredicate MOON = c -> near(c, 250, 240, 160);
	static final IntPredicate FOREST = c -> near(c, 20, 100, 40);

	/**
	 * The test is strict, so 11 away passes and 12 fails: red 27 against 16 matches, red 28 does
	 * not.
	 */
	static boolean near(int c, int r, int g, int b) {
		return Math.abs(Color.red(c) - r) < 12 && Math.abs(Color.green(c) - g) < 12 && Math.abs(Color.blue(c) - b) < 12;
	}

	/**
	 * Each call hands back a new editor, and nothing is stored until the caller commits it.
	 */
	static SharedPreferences.Editor settings() {
		return WallpaperHost.prefs().edit();
	}

	/**
	 * Shows the wallpaper at 480x854, the size the art is used at unchanged, then gives the
	 * engine's loop 100 ms of main-looper time before pixels are read.
	 */
	static WallpaperHost running() {
		return new WallpaperHost(480, 854).show().run(100);
	}

	/**
	 * Reads rows from top up to but not including bottom, across the full width; a whole 480x854
	 * frame is 409,920 pixels. bottom must not be below top and both must lie in the frame, or the
	 * array size or getPixels fails.
	 */
	static int count(Bitmap frame, int top, int bottom, IntPredicate colour) {
		int w = frame.getWidth();
		int[] pixels = new int[w * (bottom - top)];
		frame.getPixels(pixels, 0, w, 0, top, w, bottom - top);
		int n = 0;
		for (int c : pixels)
			if (colour.test(c)) n++;
		return n;
	}

	/** Draws frame by frame until some pixel has the colour; gives up after the given frames. */
	static boolean seen(WallpaperHost host, int frames, IntPredicate colour) {
		// The frame is checked before each step, so a colour already present costs no extra
		// frames; at most frames * 33 ms pass, e.g. 100 frames are 3.3 s.
		for (int i = 0; i < frames; i++) {
			if (count(host.frame, 0, host.frame.getHeight(), colour) > 0) return true;
			host.run(33);
		}
		return false;
	}

	@Test
	public void defaultSceneHasSkyStarsMoonCloudsAndPineTrees() {
		Bitmap frame = running().frame;
		assertTrue(SKY.test(frame.getPixel(5, 450)));
		assertTrue(MOON.test(frame.getPixel(240, 100)));
		assertTrue("clouds", near(frame.getPixel(240, 260), 116, 118, 139));
		assertTrue("a star", Color.red(frame.getPixel(44, 354)) > 60);
		assertTrue(FOREST.test(frame.getPixel(240, 840)));
	}

	@Test
	public void moonStylesAndClock() {
		settings().putString("moonnight.moonStyle", "no_moon").commit();
		assertTrue(SKY.test(running().frame.getPixel(240, 100)));

		settings().putString("moonnight.moonStyle", "phases_moon").commit();
		Bitmap frame = running().frame;
		// The segment number from MoonPhaseCalculator indexes this array, so it needs one entry
		// per segment in that order.
		String[] images = { "moon_new", "moon_inc33", "moon_inc50", "moon_inc66", "moon", "moon_dec66", "moon_dec50", "moon_dec33" };
		Bitmap expected = raw(images[MoonPhaseCalculator.calculateCurrentMoonPhaseSegment()]);
		// Samples every 10 px along row 70 of the 140 px image, whose left edge the frame places
		// at x 170 on row 100, so x 5 is frame pixel 175. Where the phase art is opaque the frame
		// must differ from sky, and where it is transparent it must be sky.
		for (int x = 5; x < 140; x += 10) {
			int drawn = frame.getPixel(170 + x, 100);
			assertEquals(Color.alpha(expected.getPixel(x, 70)) > 0, !SKY.test(drawn));
		}

		settings().putString("moonnight.moonStyle", "full_moon").putBoolean("common.clock", true).commit();
		// The dial (light grey, half transparent) sits under the moon, centred on its middle.
		assertFalse(MOON.test(running().frame.getPixel(220, 100)));
	}

	/**
	 * getIdentifier gives 0 for a name with no raw resource, and openRawResource then throws, so a
	 * missing phase image fails the test here.
	 */
	static Bitmap raw(String name) {
		android.content.res.Resources res = RuntimeEnvironment.getApplication().getResources();
		return BitmapFactory.decodeStream(res.openRawResource(res.getIdentifier(name + "_fwvga", "raw", "com.raldeza.walkingobjectslwp")));
	}

	@Test
	public void cloudlessSkyHasNoClouds() {
		settings().putString("moonnight.weather", "cloudless").commit();
		assertTrue(SKY.test(running().frame.getPixel(240, 260)));
	}

	@Test
	public void rainGreysTheSceneAndSnowWhitensTheForest() {
		settings().putString("moonnight.weather", "raining").commit();
		// Rain must move the sky pixel off its dark blue, with red above 40 against the sky's 16.
		int rained = running().frame.getPixel(5, 450);
		assertFalse(SKY.test(rained));
		assertTrue(Color.red(rained) > 40);

		settings().putString("moonnight.weather", "snowing").commit();
		// Snow must lift the ground well above the forest colour: red and green over 180 against
		// 20 and 100.
		int ground = running().frame.getPixel(240, 840);
		assertTrue(Color.red(ground) > 180 && Color.green(ground) > 180);
	}

	@Test
	public void stormDrawsLightningBolts() {
		settings().putString("moonnight.weather", "storm").putString("moonnight.lightnings", "lightnings_high").commit();
		// Up to 300 frames, about 10 s of looper time, for a bolt-coloured pixel with red over 200
		// and blue over 180.
		assertTrue(seen(running(), 300, c -> Color.red(c) > 200 && Color.blue(c) > 180));
	}

	@Test
	public void dryStormFlashesTheWholeSky() {
		settings().putString("moonnight.weather", "stormwor").putString("moonnight.lightnings", "lightnings_high").commit();
		WallpaperHost host = running();
		boolean flash = false;
		// Both a low sky pixel and the top-right corner must be bright in the same frame, so a
		// bolt in one place is not enough; the loop stops at the first such frame.
		for (int i = 0; i < 300 && !flash; i++) {
			flash = Color.red(host.frame.getPixel(5, 450)) > 100 && Color.red(host.frame.getPixel(470, 10)) > 100;
			host.run(33);
		}
		assertTrue(flash);
	}

	@Test
	public void firefliesGlowOnlyWhenEnabled() {
		IntPredicate firefly = c -> Color.green(c) > 150 && Color.green(c) - Color.blue(c) > 100;
		settings().putString("moonnight.weather", "cloudless").commit();
		// With fireflies off, 30 frames must show no firefly green; a new host with them on must
		// show one within 60 frames.
		assertFalse(seen(running(), 30, firefly));
		settings().putBoolean("moonnight.fireflies", true).commit();
		assertTrue(seen(running(), 60, firefly));
	}

	@Test
	public void shootingStarsFollowTheirSetting() {
		// Red must exceed blue by 26 to 69, which separates the star's colour from plain white
		// stars.
		IntPredicate shootingStar = c -> Color.green(c) > 200 && Color.red(c) - Color.blue(c) > 25 && Color.red(c) - Color.blue(c) < 70;
		settings().putString("moonnight.weather", "cloudless").putString("moonnight.shootingstars", "sstars_high").commit();
		assertTrue(seen(running(), 150, shootingStar));
		settings().putString("moonnight.shootingstars", "sstars_off").commit();
		assertFalse(seen(running(), 150, shootingStar));
	}

	@Test
	public void auroraTakesThePlaceOfTheMoon() {
		settings().putBoolean("moonnight.aurora", true).putString("moonnight.weather", "cloudless").commit();
		Bitmap frame = running().frame;
		assertFalse(MOON.test(frame.getPixel(240, 100)));
		// More than 500 clearly green pixels in the top 590 rows count as the aurora.
		assertTrue(count(frame, 0, 590, c -> Color.green(c) > Color.red(c) + 40 && Color.green(c) > Color.blue(c) + 20) > 500);

		// Without its art the bitmap aurora draws nothing, and the frame goes on.
		WOResources noArt = new WOResources(RuntimeEnvironment.getApplication(), "com.raldeza.walkingobjectslwp") {
			@Override public Bitmap getBitmap(String name, int trimMode, int minHeight) { return null; }
		};
		new Aurora2(854, 480, noArt).draw(new Canvas(frame), 0);
	}

	@Test
	public void treesHalfPastTheLeftEdgeShowTheirRightHalf() {
		Bitmap tree = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		tree.eraseColor(Color.GREEN);
		// Centred at x 0 and scrolled 5 px left: the tree spans -25 to 15.
		for (Tree t : new Tree[] { new StaticTree(tree, 0, 0), new DynamicTree(tree, 0, 0, 0f) }) {
			Bitmap view = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
			t.draw(new Canvas(view), -5, 0, 100, 100, new Paint());
			// x 10 lies within the visible part of the tree, which ends at 15; the message names
			// whichever tree class failed.
			assertEquals(t.getClass().getSimpleName(), Color.GREEN, view.getPixel(10, 90));
		}
	}

	@Test
	public void eachForegroundStyleDrawsItsLayer() {
		// Pairs each foreground setting with a predicate for its layer's colour; "off" must leave
		// sky at the bottom of the frame.
		Object[][] styles = { { "pinetreesdyn", FOREST }, { "pinetreessta", FOREST },
				{ "cherrytreesdyn", (IntPredicate) c -> near(c, 230, 120, 170) }, { "cherrytreessta", (IntPredicate) c -> near(c, 230, 120, 170) },
				{ "spookyforest", (IntPredicate) c -> near(c, 90, 40, 110) }, { "cementery", (IntPredicate) c -> near(c, 110, 110, 110) },
				{ "wolfsta", (IntPredicate) c -> near(c, 60, 60, 70) }, { "wolfdyn", (IntPredicate) c -> near(c, 60, 60, 70) }, { "off", SKY } };
		for (Object[] style : styles) {
			settings().putString("moonnight.foregroundStyle", (String) style[0]).commit();
			// Wolf styles are sampled at x 470 and the rest at x 240, both 4 px above the bottom
			// of the 854 px frame.
			int x = ((String) style[0]).startsWith("wolf") ? 470 : 240;
			assertTrue((String) style[0], ((IntPredicate) style[1]).test(running().frame.getPixel(x, 850)));
		}
		// The wolf stands further left when centred.
		IntPredicate wolf = c -> near(c, 60, 60, 70);
		settings().putString("moonnight.foregroundStyle", "wolfsta").commit();
		// Without centring, x 350 on row 852 lies outside the wolf; with centreWolf on, the same
		// pixel must be wolf-coloured.
		assertFalse(wolf.test(running().frame.getPixel(350, 852)));
		settings().putBoolean("moonnight.centerWolf", true).commit();
		assertTrue(wolf.test(running().frame.getPixel(350, 852)));
	}

	@Test
	public void snowySkyUsesTheSnowyForegrounds() {
		for (String style : new String[] { "pinetreessta", "spookyforest", "cementery", "wolfsta" }) {
			// Weather is reset to cloudy on every pass because the pass before left it snowing.
			settings().putString("moonnight.weather", "cloudy").putString("moonnight.foregroundStyle", style).commit();
			int x = style.startsWith("wolf") ? 470 : 240;
			int dry = running().frame.getPixel(x, 850);
			settings().putString("moonnight.weather", "snowing").commit();
			int snowy = running().frame.getPixel(x, 850);
			// Snow must raise red by more than 60 at the same pixel, for every one of the four
			// styles.
			assertTrue(style, Color.red(snowy) > Color.red(dry) + 60);
		}
	}

	@Test
	public void scrollingMovesTheMoonWithParallax() {
		WallpaperHost host = running();
		// With half-screen steps, offset 0 puts the moon at x 360 and offset 1 with a -480 px
		// shift puts it at x 120: it moves 240 px, half the 480 px shift.
		host.engine.onOffsetsChanged(0f, 0f, 0.5f, 0f, 0, 0);
		host.run(33);
		assertTrue(MOON.test(host.frame.getPixel(360, 100)));
		host.engine.onOffsetsChanged(1f, 0f, 0.5f, 0f, -480, 0);
		host.run(33);
		assertTrue(SKY.test(host.frame.getPixel(360, 100)));
		assertTrue(MOON.test(host.frame.getPixel(120, 100)));
	}

	@Test
	public void smallerScreensGetScaledArt() {
		WallpaperHost host = new WallpaperHost(320, 480).show();
		// The 140 px moon scaled to 320/480 is 93 px, centred.
		assertTrue(MOON.test(host.frame.getPixel(160, 76)));
		// x 210 is 50 px right of the centre, past the scaled moon's half width of about 46.
		assertFalse(MOON.test(host.frame.getPixel(160 + 50, 76)));
		// Forest must reach row 475, near the bottom of the 480 px frame.
		assertTrue(FOREST.test(host.frame.getPixel(160, 475)));
	}

	@Test
	public void landscapeFollowsTheLandscapeSetting() {
		assertTrue(SKY.test(new WallpaperHost(854, 480).show().frame.getPixel(5, 300)));
		settings().putBoolean("common.landscapeEnabled", false).commit();
		// With landscape off, a landscape frame is checked against exact opaque greys instead of
		// scene colours.
		Bitmap frame = new WallpaperHost(854, 480).show().frame;
		assertEquals(0xFF202020, frame.getPixel(5, 5));
		assertEquals(0xFF404040, frame.getPixel(10, 220));
	}

	@Test
	public void aSettingChangedWhileRunningReachesTheScene() {
		WallpaperHost host = running();
		assertTrue(MOON.test(host.frame.getPixel(240, 100)));
		settings().putString("moonnight.moonStyle", "no_moon").commit();
		// One 33 ms step of a host already running is enough for the committed change to show.
		host.run(33);
		assertTrue(SKY.test(host.frame.getPixel(240, 100)));
	}

	@Test
	public void randomWeatherChangesAtItsFrequency() {
		// Random weather with frequency 0; the weather is read through the theme's private fields,
		// so renaming the theme or weather fields breaks this test.
		settings().putString("weatherMode", "random").putInt("randomWeatherFreq", 0).commit();
		WallpaperHost host = running();
		Object theme = ReflectionHelpers.getField(host.service, "theme");
		String first = ReflectionHelpers.getField(theme, "weather");
		// The weather must hold through 10 s of looper time, then differ once the system clock has
		// moved a further minute and 6 s more of frames have run.
		host.run(10_000);
		assertEquals(first, ReflectionHelpers.getField(theme, "weather"));
		ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
		host.run(6_000);
		assertNotEquals(first, ReflectionHelpers.getField(theme, "weather"));
	}
}
