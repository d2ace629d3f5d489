package com.raldeza.walkingobjectslwp.theme;

import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.view.MotionEvent;

/**
 * Base type a theme implements to receive scroll offsets, touches, home-screen taps, preference
 * changes and draw calls.
 */
public abstract class WOTheme
{
	public abstract void setXPixelOffset(int x, int viewWidth);
	public abstract void processTouchEvent(MotionEvent event);
	public abstract void processTapOnHomeFreeSpace(int numScreens, int currentScreen);
	
	public abstract void preferencesChanged(SharedPreferences pref, String key);
	
	public abstract void draw(Canvas c);
}
