/*
 * Contract for drawing a forest layer for a given scroll offset and view size.
 */
package com.raldeza.walkingobjectslwp.theme.moonnight;

import android.graphics.Canvas;
import android.graphics.Paint;

public interface Forest {

    void draw(Canvas c, int xPixelOffset, int stepSizePx, int viewWidth, int viewHeight, Paint bitmapPaint);

}
