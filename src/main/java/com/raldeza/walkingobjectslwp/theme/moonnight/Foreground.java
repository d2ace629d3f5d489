/*
 * Base for foreground layers drawn on each call from the scroll offset, view size and a
 * caller-supplied paint.
 */
package com.raldeza.walkingobjectslwp.theme.moonnight;

import android.graphics.Canvas;
import android.graphics.Paint;

public abstract class Foreground
{
	public abstract void draw(Canvas c, int xPixelOffset, int stepSizePx, int viewWidth, int viewHeight, Paint bitmapPaint);
}
