/*
 * Live wallpaper service that forwards touches, home-screen taps, scroll offsets, drawing and
 * preference changes to a MoonNightWOTheme. The WOResources object and the theme are created on
 * the first surface change, and the listener is registered then. Every surface change recomputes
 * the wallpaper size and passes it to WOResources, which then notifies its callback. onDestroy
 * drops both objects and unregisters the preference listener.
 */
package com.raldeza.walkingobjectslwp;

import android.app.WallpaperManager;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.view.MotionEvent;

import com.raldeza.walkingobjectslwp.theme.WOTheme;
import com.raldeza.walkingobjectslwp.theme.moonnight.MoonNightWOTheme;

public class WalkingObjectsLiveWallpaper extends BaseLoopLiveWallpaper implements
		SharedPreferences.OnSharedPreferenceChangeListener {

	// Número de frames por segundo a los que se trata de mantener la animación		
	private static final int FPS = 30;
	
	private WOTheme theme;
	private WOResources resources;
	
	public static final String SHARED_PREFS_NAME="com.spc.settings";
	
	public WalkingObjectsLiveWallpaper() {
		// FPS objetivo
		super(FPS, true);
	}
	
	@Override
	public void processTouchEvent(MotionEvent event) {
		if (theme != null)
			theme.processTouchEvent(event);		
	}
	
	@Override
	public void processOffsetChanged(float xOffset, float yOffset,
			float xOffsetStep, float yOffsetStep, int xPixelOffset,
			int yPixelOffset) {
		
		// Each scroll step is half the visible width, for example 360 px on a 720 px viewport.
		int stepSizePx = (int) (resources.getViewportWidth() * 0.5);
		theme.setXPixelOffset(xPixelOffset, stepSizePx);
		
	}

	@Override
	public void processSurfaceChanged(int format, int width, int height) {

		// A null theme marks the first call, so creation happens only once.
		if (theme == null) {
			// Primera llamada. En este punto ya se ha invocado onCreate y esta en pleno
			// uso su contexto, así que podemos crear los recursos y el tema
	        resources = new WOResources(this, getPackageName());
	         
	        SharedPreferences prefs = getSharedPreferences(SHARED_PREFS_NAME, 0);
	        theme = new MoonNightWOTheme(resources, prefs);
	         
	        prefs.registerOnSharedPreferenceChangeListener(this);
		} 

		int totalW = 0, totalH = 0;
		WallpaperManager wpManager = WallpaperManager.getInstance(this);

		totalW = wpManager.getDesiredMinimumWidth();
		// When the manager reports no desired width, twice the shorter side is used: 1280x720
		// gives 1440, and 720x1280 also gives 1440.
		if (totalW <= 0) {
			if (width > height)	totalW = height * 2;
			else totalW = width * 2;
		}
		totalH = height;
		
		// This call also fires the resources callback, so dependent bitmaps can reload at the new
		// size.
		resources.setWallpaperSize(totalW, totalH, width, height);
	}

	@Override
	public void drawWallpaper(Canvas c) {

		theme.draw(c);

	}

	@Override
	public void processTapOnHomeFreeSpace(int x, int y) {
		if (theme != null)
			theme.processTapOnHomeFreeSpace(x, y);
	}


	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		theme.preferencesChanged(sharedPreferences, key);
	}
	
	@Override
	public void onDestroy() {

		resources = null;
		theme = null;
		
		SharedPreferences prefs = getSharedPreferences(SHARED_PREFS_NAME, 0);
		// The same preferences file name as in registration is used, so the same listener is
		// removed.
		prefs.unregisterOnSharedPreferenceChangeListener(this);
		
		super.onDestroy();
	}
}
