/*
 * Draws one unmoving tree centred on x plus the scroll offset, with its bottom y pixels below the
 * view's bottom edge.
 */
package com.raldeza.walkingobjectslwp.theme.moonnight;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

public class StaticTree implements Tree {

    private final Bitmap image;

    private final int x;

    private final int y;

    private int imageWidth;

    private int imageHeight;

    private int imageSemiWidth;

    public StaticTree(Bitmap image, int x, int y) {
        this.image = image;
        this.y = y;
        this.x = x;
        imageWidth = image.getWidth();
        imageHeight = image.getHeight();
        imageSemiWidth = imageWidth / 2;
    }

    @Override
    public void draw(Canvas c, int xPixelOffset, int stepSizePx, int viewWidth, int viewHeight, Paint bitmapPaint) {

        int fixedX = x + xPixelOffset - imageSemiWidth;

        // Culls the tree when its right edge is at or left of zero, or when its left edge is more
        // than half a width past the view's right side.
        if (fixedX + imageWidth > 0 && fixedX - imageSemiWidth < viewWidth) {
            c.drawBitmap(image, fixedX, viewHeight - imageHeight + y, bitmapPaint);
        }
    }

}
