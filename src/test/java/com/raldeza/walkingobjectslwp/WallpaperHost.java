package com.raldeza.walkingobjectslwp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;

import com.android.internal.view.BaseSurfaceHolder;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays Android's part for the wallpaper: binds the service, creates its engine, gives the engine
 * a surface backed by a bitmap and runs its frames on the main looper.
 */
public class WallpaperHost {

	public final WalkingObjectsLiveWallpaper service;
	public final WallpaperService.Engine engine;
	public final Bitmap frame;

	public WallpaperHost(int width, int height) {
		service = Robolectric.setupService(WalkingObjectsLiveWallpaper.class);
		engine = service.onCreateEngine();
		frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		BitmapSurfaceHolder holder = new BitmapSurfaceHolder(frame);
		ReflectionHelpers.setField(engine, "mSurfaceHolder", holder);
		engine.onCreate(holder);
		engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, width, height);
	}

	public static android.content.SharedPreferences prefs() {
		return org.robolectric.RuntimeEnvironment.getApplication()
				.getSharedPreferences(WalkingObjectsLiveWallpaper.SHARED_PREFS_NAME, 0);
	}

	/** Makes the wallpaper visible, which draws a frame at once. */
	public WallpaperHost show() {
		engine.onVisibilityChanged(true);
		return this;
	}

	/** Lets the engine's own loop draw for the given time. */
	public WallpaperHost run(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		return this;
	}

	static class BitmapSurfaceHolder extends BaseSurfaceHolder {
		private final Bitmap bitmap;

		BitmapSurfaceHolder(Bitmap bitmap) {
			this.bitmap = bitmap;
			setSurfaceFrameSize(bitmap.getWidth(), bitmap.getHeight());
		}

		@Override public Canvas lockCanvas() { return new Canvas(bitmap); }
		@Override public void unlockCanvasAndPost(Canvas canvas) { }
		@Override public void onUpdateSurface() { }
		@Override public void onRelayoutContainer() { }
		@Override public boolean onAllowLockCanvas() { return true; }
		@Override public boolean isCreating() { return false; }
		@Override public void setKeepScreenOn(boolean screenOn) { }
	}
}
