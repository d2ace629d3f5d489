/*
 * Draws the forest strip, unmoving, along the view's bottom edge. It crops a view-wide slice of
 * the wide image at the scroll offset and recreates it only when that offset changes.
 */
package com.raldeza.walkingobjectslwp.theme.moonnight;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

public class StaticForest implements Forest {

    private final Bitmap image;

    private int imageHeight;

    private Bitmap clip;

    private int lastXPixelOffset;

    public StaticForest(Bitmap image, final int viewportWidth) {
        this.image = image;
        imageHeight = image.getHeight();
        clip = null;
        lastXPixelOffset = Integer.MIN_VALUE;
    }

    @Override
    public void draw(Canvas c, int xPixelOffset, int stepSizePx, int viewWidth, int viewHeight, Paint bitmapPaint) {
        if (xPixelOffset != lastXPixelOffset) {
            // A crop window past the image's right edge leaves the previous slice in place, or
            // nothing before the first fit.
            if (-xPixelOffset + viewWidth <= image.getWidth()) {
                clip = Bitmap.createBitmap(image, -xPixelOffset, 0, viewWidth, imageHeight);
                lastXPixelOffset = xPixelOffset;
            }
        }
        if (clip != null)
            c.drawBitmap(clip, 0, viewHeight - imageHeight, bitmapPaint);
    }

}
