/*
 * Defines what a theme must handle: scroll offsets with their step size, touch events, taps on
 * empty home-screen space and preference changes; it also draws itself onto a canvas.
 */
package com.raldeza.walkingobjectslwp.theme;

import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.view.MotionEvent;

public abstract class WOTheme
{
	public abstract void setXPixelOffset(int xPixelOffset, int stepSizePx);
	public abstract void processTouchEvent(MotionEvent event);
	public abstract void processTapOnHomeFreeSpace(int x, int y);
	
	public abstract void preferencesChanged(SharedPreferences pref, String key);
	
	public abstract void draw(Canvas c);
}
