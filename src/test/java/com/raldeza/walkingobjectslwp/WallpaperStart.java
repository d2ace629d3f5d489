/*
 * Writes PNG pictures of the running wallpaper and of every settings screen to target/start. It
 * asserts nothing, so it fails only if a scene or screen throws while being built, drawn or
 * written. Scenes come from fresh WallpaperHost objects started after preferences are committed,
 * and screens are drawn from each activity's decor view.
 */
package com.raldeza.walkingobjectslwp;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.raldeza.walkingobjectslwp.settings.AboutActivity;
import com.raldeza.walkingobjectslwp.settings.AnimationSettingsActivity;
import com.raldeza.walkingobjectslwp.settings.AuroraSettingsActivity;
import com.raldeza.walkingobjectslwp.settings.ForegroundSettingsActivity;
import com.raldeza.walkingobjectslwp.settings.HelpActivity;
import com.raldeza.walkingobjectslwp.settings.MoonSettingsActivity;
import com.raldeza.walkingobjectslwp.settings.SettingsActivity;
import com.raldeza.walkingobjectslwp.settings.TroubleshootingSettingsActivity;
import com.raldeza.walkingobjectslwp.settings.UtilitiesSettingsActivity;
import com.raldeza.walkingobjectslwp.settings.WeatherSettingsActivity;
import com.raldeza.walkingobjectslwp.support.SupportActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The start: Robolectric hosts the wallpaper and its settings. Run with
 * mvn test -Dtest=WallpaperStart; the wallpaper's frames (before and after a tap) and a picture of
 * each settings screen land under target/start/.
 */
@RunWith(RobolectricTestRunner.class)
public class WallpaperStart {

	@Test
	public void start() throws IOException {
		WallpaperHost host = new WallpaperHost(480, 854).show();
		write(host.frame, "frame1.png");
		// Taps the middle of the 480 px width, 300 px down, then runs 1000 ms of frames so the
		// second picture shows what the tap set moving.
		host.engine.onCommand(WallpaperManager.COMMAND_TAP, 240, 300, 0, null, false);
		host.run(1000);
		write(host.frame, "frame2.png");

		// A few scenes from other settings, as the settings screens write them.
		SharedPreferences prefs = WallpaperHost.prefs();
		// The commits build on each other: the aurora scene only sets weather and aurora, so it
		// keeps the wolfsta foreground from the storm scene.
		prefs.edit().putString("moonnight.weather", "snowing").putString("moonnight.foregroundStyle", "spookyforest").commit();
		// Each scene gets 500 ms of looper time before its frame is written.
		write(new WallpaperHost(480, 854).show().run(500).frame, "scene-snow.png");
		prefs.edit().putString("moonnight.weather", "storm").putString("moonnight.foregroundStyle", "wolfsta").commit();
		write(new WallpaperHost(480, 854).show().run(500).frame, "scene-storm.png");
		prefs.edit().putString("moonnight.weather", "cloudless").putBoolean("moonnight.aurora", true).commit();
		write(new WallpaperHost(480, 854).show().run(500).frame, "scene-aurora.png");

		write(Robolectric.setupActivity(SettingsActivity.class), "settings.png");
		Class<?>[] screens = { ForegroundSettingsActivity.class, WeatherSettingsActivity.class, MoonSettingsActivity.class,
				AnimationSettingsActivity.class, AuroraSettingsActivity.class, UtilitiesSettingsActivity.class,
				TroubleshootingSettingsActivity.class, HelpActivity.class, AboutActivity.class, SupportActivity.class };
		for (Class<?> screen : screens) {
			// asSubclass throws ClassCastException if an entry is not an Activity; setup drives
			// the activity through create, start and resume to visible, so its decor view has a
			// size.
			write(Robolectric.buildActivity(screen.asSubclass(Activity.class)).setup().get(), screen.getSimpleName() + ".png");
		}
	}

	/**
	 * Paths are relative to the working directory, and each name overwrites the file from any
	 * earlier run.
	 */
	static void write(Bitmap bitmap, String name) throws IOException {
		File file = new File("target/start", name);
		// Creates target/start on the first write; later calls find it already there.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality of 100 has no effect on the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("wrote " + file.getAbsolutePath());
	}

	static void write(Activity activity, String name) throws IOException {
		View root = activity.getWindow().getDecorView();
		// createBitmap throws if the decor view has zero width or height, so the activity must
		// already be laid out when this is called.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		write(bitmap, name);
	}
}
