/*
 * Each test builds a fresh WOResources for one screen size, asks it for a single named bitmap in a
 * given fit mode and compares the result as "WxH" text. The 480x854 cases show the art unchanged,
 * and the other sizes show how far it is trimmed or scaled from that baseline.
 */
package com.raldeza.walkingobjectslwp;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** WOResources picks the FWVGA art as it is on 480x854 and derives it for other screens. */
@RunWith(RobolectricTestRunner.class)
public class WOResourcesTest {

	/**
	 * Gives null rather than a size when getBitmap returns null, which the unknown-name case
	 * relies on.
	 */
	static String size(int width, int height, String name, int mode, int minHeight) {
		WOResources resources = new WOResources(RuntimeEnvironment.getApplication(), "com.raldeza.walkingobjectslwp");
		// The first argument is twice the shorter side: 960 for 480x854 or 800x480, and 640 for
		// 320x480.
		resources.setWallpaperSize(Math.min(width, height) * 2, height, width, height);
		Bitmap bitmap = resources.getBitmap(name, mode, minHeight);
		return bitmap == null ? null : bitmap.getWidth() + "x" + bitmap.getHeight();
	}

	@Test
	public void fwvgaArtIsUsedAsItIs() {
		assertEquals("960x260", size(480, 854, "forest", WOResources.MODE_TRIM_VUP_HCENTER, 210));
		assertEquals("140x140", size(480, 854, "moon", WOResources.MODE_RESIZE_PRESERVING_ASPECT_RATIO, 0));
	}

	@Test
	public void otherSizesAreScaledOrTrimmedFromTheBaseline() {
		// 800 px tall: trimmed to 260 * 800 / 854 rows.
		assertEquals("960x243", size(480, 800, "forest", WOResources.MODE_TRIM_VUP_HCENTER, 210));
		// 480 px tall: the trim keeps the forest's minimum height.
		assertEquals("640x210", size(320, 480, "forest", WOResources.MODE_TRIM_VUP_HCENTER, 210));
		// The moon scales with width against the 480 px baseline: 140 * 320 / 480 is about 93, and
		// 140 * 800 / 480 is about 233.
		assertEquals("93x93", size(320, 480, "moon", WOResources.MODE_RESIZE_PRESERVING_ASPECT_RATIO, 0));
		assertEquals("233x233", size(800, 1280, "moon", WOResources.MODE_RESIZE_PRESERVING_ASPECT_RATIO, 0));
	}

	@Test
	public void landscapeFallsBackToThePortraitBaseline() {
		// In landscape the forest keeps its 260 baseline rows, while its width comes out as 899
		// rather than the 960 passed in.
		assertEquals("899x260", size(800, 480, "forest", WOResources.MODE_TRIM_VUP_HCENTER, 210));
		assertEquals("140x140", size(800, 480, "moon", WOResources.MODE_RESIZE_PRESERVING_ASPECT_RATIO, 0));
		// An unknown name yields null; mode 0 and minHeight 0 are only filler here.
		assertNull(size(480, 854, "nothing", 0, 0));
	}
}
