package com.raldeza.walkingobjectslwp;

import android.app.WallpaperManager;
import android.graphics.Color;
import android.hardware.Camera;
import android.view.MotionEvent;

import com.raldeza.flashlight.FlashLightUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import static com.raldeza.walkingobjectslwp.WallpaperTest.near;
import static com.raldeza.walkingobjectslwp.WallpaperTest.running;
import static com.raldeza.walkingobjectslwp.WallpaperTest.seen;
import static com.raldeza.walkingobjectslwp.WallpaperTest.settings;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Taps on free home-screen space and multi-touches on the running wallpaper. */
@RunWith(RobolectricTestRunner.class)
public class TapTest {

	@After
	public void flashOff() {
		FlashLightUtils.getInstance().setFlashLight(false);
	}

	static void tap(WallpaperHost host) {
		host.engine.onCommand(WallpaperManager.COMMAND_TAP, 240, 400, 0, null, false);
	}

	/**
	 * Touches at y, each the given milliseconds after the one before. The theme times touches by
	 * the wall clock, so the gaps are real.
	 */
	static void touch(WallpaperHost host, int y, long... gaps) throws InterruptedException {
		for (long gap : gaps) {
			Thread.sleep(gap);
			host.engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 240, y, 0));
		}
		host.run(33);
	}

	static boolean torchShown(WallpaperHost host) {
		return host.frame.getPixel(5, 500) == Color.WHITE;
	}

	/** Counts the rows of grey text drawn on the torch's white screen. */
	static int textLines(android.graphics.Bitmap frame) {
		int lines = 0;
		boolean inLine = false;
		for (int y = 0; y < frame.getHeight(); y++) {
			boolean text = WallpaperTest.count(frame, y, y + 1, c -> Color.red(c) < 0xA0) > 0;
			if (text && !inLine) lines++;
			inLine = text;
		}
		return lines;
	}

	static Camera camera() {
		return ReflectionHelpers.getField(FlashLightUtils.getInstance(), "camera");
	}

	static void only(String kind) {
		for (String k : new String[] { "witch", "ufo", "bike", "android", "santa" })
			settings().putBoolean("prefs_moonnight_wo_" + k, k.equals(kind)).commit();
	}

	@Test
	public void aTapSendsAnEnabledObjectAcrossTheSky() {
		only("witch");
		settings().putBoolean("common.bats", false).commit();
		WallpaperHost host = running();
		tap(host);
		assertTrue(seen(host, 100, c -> near(c, 255, 140, 0)));
	}

	@Test
	public void aTapWithNoObjectsEnabledSendsBats() {
		only("none");
		// Clouds are drawn over the bats; a clear sky keeps them in sight.
		settings().putString("moonnight.weather", "cloudless").commit();
		WallpaperHost host = running();
		tap(host);
		assertTrue(seen(host, 400, c -> c == Color.BLACK));
	}

	@Test
	public void atMostSixObjectsAndTheyLeaveAfterCrossing() {
		settings().putBoolean("common.bats", false).commit();
		WallpaperHost host = running();
		for (int i = 0; i < 10; i++) tap(host);
		Object theme = ReflectionHelpers.getField(host.service, "theme");
		List<?> objects = ReflectionHelpers.getField(theme, "wobjects");
		assertEquals(6, objects.size());
		host.run(30_000);
		assertEquals(0, objects.size());
	}

	@Test
	public void doubleTapTurnsTheTorchOnAndTheTopThirdOff() throws InterruptedException {
		WallpaperHost host = running();
		touch(host, 500, 300, 100);
		assertTrue(torchShown(host));
		// "Torch on." fits on one line, and the tip after it wraps once.
		assertEquals(3, textLines(host.frame));
		touch(host, 500, 300);
		assertTrue(torchShown(host));
		touch(host, 100, 300);
		assertFalse(torchShown(host));
	}

	@Test
	public void tripleTapSwitchesTheFlashAndTheBottomThirdOff() throws InterruptedException {
		WallpaperHost host = running();
		touch(host, 400, 300, 100, 100);
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera().getParameters().getFlashMode());
		Camera camera = camera();
		touch(host, 800, 300);
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
		assertNull(camera());
	}

	@Test
	public void tapsObeyTheirPermissions() throws InterruptedException {
		settings().putBoolean("common.doubleTapLight", false).putBoolean("common.tripleTapFlash", false).commit();
		WallpaperHost host = running();
		touch(host, 500, 300, 100, 100);
		assertFalse(torchShown(host));
		assertNull(camera());
	}

	@Test
	public void theMultitapWindowFollowsTheSensitivity() throws InterruptedException {
		WallpaperHost host = running();
		// Closer than the minimum: ignored.
		touch(host, 500, 300, 20);
		assertFalse(torchShown(host));
		// 130 ms is inside the normal window (up to 180 ms), outside the low one (120 ms).
		touch(host, 500, 300, 130);
		assertTrue(torchShown(host));
		touch(host, 100, 300);
		settings().putString("common.multiclickSensitivity", "mtap_low").commit();
		touch(host, 500, 300, 130);
		assertFalse(torchShown(host));
		// 190 ms is outside the normal window, inside the high one (240 ms).
		touch(host, 500, 300, 190);
		assertFalse(torchShown(host));
		settings().putString("common.multiclickSensitivity", "mtap_high").commit();
		touch(host, 500, 300, 190);
		assertTrue(torchShown(host));
	}

	@Test
	public void theFlashIsSwitchedOnlyWhenItsModeChanges() throws InterruptedException {
		WallpaperHost host = running();
		touch(host, 400, 300, 100, 100);
		Camera camera = camera();
		assertNotNull(camera);
		// A fourth quick touch counts as another multi-tap and turns the flash off.
		touch(host, 400, 100);
		assertNull(camera());
		settings().putBoolean("common.tripleTapFlash", false).commit();
		touch(host, 400, 300, 100, 100, 100);
		assertNull(camera());
	}
}
