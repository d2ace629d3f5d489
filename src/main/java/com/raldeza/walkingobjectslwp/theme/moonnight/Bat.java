/*
 * Moves one animated bat from the right edge of the background towards the left, flapping through
 * ten frames while its height wobbles. Each draw first updates position and frame, then paints
 * only when the bat is near the visible view. It sets died once the bat has fully passed the left
 * edge.
 */
package com.raldeza.walkingobjectslwp.theme.moonnight;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

public class Bat {
    private final Bitmap[] frames;
    private final Paint bitmapPaint;
    private final int totalBgHeight;
    private final int imgWidth;
    private final float speed;
    private int counter;
    private int frameIndex;
    private int x, y;
    private float inc;
    /**
     * Per-frame vertical nudges that sum to zero, so over a ten-frame flap cycle they add a bob
     * without drifting.
     */
    private static final int[] yOffsets;

    public boolean died = false;

    static {
        yOffsets = new int[10];
        yOffsets[0] = 0;
        yOffsets[1] = 1;
        yOffsets[2] = 2;
        yOffsets[3] = 4;
        yOffsets[4] = 4;
        yOffsets[5] = 5;
        yOffsets[6] = -5;
        yOffsets[7] = -4;
        yOffsets[8] = -4;
        yOffsets[9] = -3;
    }

    public Bat(Bitmap[] frames, Paint bitmapPaint, float speed, int totalBgWidth, int totalBgHeight, int initialY)
    {
        this.frames = frames;
        this.bitmapPaint = bitmapPaint;
        this.speed = speed;
        this.totalBgHeight = totalBgHeight;
        this.imgWidth = frames[0].getWidth();

        this.counter = 0;

        this.x = totalBgWidth;
        this.y = initialY;

        // A float accumulator lets fractional speeds add up: at speed 0.4 the rounded x moves one
        // pixel about every two or three frames.
        this.inc = this.x;
    }

    public void draw(Canvas c, int xPixelOffset, int stepSizePx, int viewWidth)
    {
        _calculeNewPosition();

        final int x = this.x + xPixelOffset;

        // A 20-pixel margin on both sides widens the test for whether any part of the bat is
        // visible.
        if (x + this.imgWidth + 20 > 0 && x - 20 < viewWidth)
        {
            c.drawBitmap(this.frames[this.frameIndex], x, this.y, this.bitmapPaint);
        }
    }

    private final void _calculeNewPosition()
    {
        this.counter ++;

        this.frameIndex ++;
        // frames must hold at least ten bitmaps, since the index cycles from 0 to 9; the first
        // frame drawn is 1.
        if (this.frameIndex > 9)
            this.frameIndex = 0;

        this.inc -= this.speed;
        this.x = Math.round(this.inc);

        final int yInc = (int) (Math.random() * 3);
        if (this.counter % 2 == 0)
        {
            this.y += yInc;
        }
        else
        {
            this.y -= yInc;
        }

        this.y += Bat.yOffsets[this.frameIndex];

        if (this.y < 0)
        {
            this.y = 0;
        }
        else if (this.y > this.totalBgHeight)
        {
            this.y = this.totalBgHeight;
        }

        if (this.x < -this.imgWidth)
        {
            this.died = true;
        }
    }
}
