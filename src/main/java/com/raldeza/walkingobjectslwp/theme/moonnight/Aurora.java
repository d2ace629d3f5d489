/*
 * Draws a green aurora from many short, thick, nearly transparent slanted strokes that drift right
 * across a band twice the viewport width. The constructor sets every tuning constant from the
 * shorter viewport side and scatters the fragments along a sine-shaped band. Each draw renders
 * every fragment at the scroll offset, then jitters its alpha and position. A fragment that leaves
 * the band respawns at x 0. The paint, random source and fragments are kept across calls and
 * changed in place.
 */
package com.raldeza.walkingobjectslwp.theme.moonnight;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.Random;

public class Aurora
{
    private final int FRAGMENTS_COUNT;
    private final int MIN_LEN;
    private final double BASE_Y;
    private final int LEN_RANGE;
    private final double Y_RANGE;
    private final int X_SPEED;

    private final int viewportWidth;

    private AuroraFragment[] fragments;
    private Paint paint;
    private	Random random;
    private AuroraFragment fragment;

    private int index;
    private int alphaFactor;

    public Aurora(int viewportHeight, int viewportWidth)
    {
        int minSide;
        this.viewportWidth = viewportWidth;

        if (viewportHeight < viewportWidth)
        {
            minSide = viewportHeight;
        }
        else
        {
            minSide = viewportWidth;
        }

        // Example: a 480x800 viewport gives minSide 480, which fails the >480 test and lands in
        // the >320 tier with 140 fragments.
        if (minSide > 540)
        {
            FRAGMENTS_COUNT = 180;
            MIN_LEN = 160;
            BASE_Y = 280;
            LEN_RANGE = 250;
            Y_RANGE = 180;
            X_SPEED = 6;
        }
        else if (minSide > 480)
        {
            FRAGMENTS_COUNT = 160;
            MIN_LEN = 140;
            BASE_Y = 260;
            LEN_RANGE = 230;
            Y_RANGE = 160;
            X_SPEED = 5;
        }
        else if (minSide > 320)
        {
            FRAGMENTS_COUNT = 140;
            MIN_LEN = 120;
            BASE_Y = 250;
            LEN_RANGE = 220;
            Y_RANGE = 150;
            X_SPEED = 5;
        }
        else if (minSide > 240)
        {
            FRAGMENTS_COUNT = 100;
            MIN_LEN = 80;
            BASE_Y = 180;
            LEN_RANGE = 140;
            Y_RANGE = 110;
            X_SPEED = 4;
        }
        else
        {
            FRAGMENTS_COUNT = 80;
            MIN_LEN = 60;
            BASE_Y = 120;
            LEN_RANGE = 100;
            Y_RANGE = 70;
            X_SPEED = 3;
        }

        this.paint = new Paint();
        this.paint.setColor(0xFF60FF60);
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setStrokeWidth(30);
        this.paint.setStrokeCap(Paint.Cap.ROUND);
        this.paint.setAlpha(8);

        this.random = new Random(System.currentTimeMillis());

        this.fragments = new AuroraFragment[this.FRAGMENTS_COUNT];
        int x, y, len;

        for (int i=0; i<this.FRAGMENTS_COUNT; i++)
        {
            x = this.random.nextInt(viewportWidth * 2);
            // Math.sin takes x as radians, so nearby pixel positions land at scattered heights
            // within BASE_Y plus or minus Y_RANGE.
            y = (int)(Math.sin(x) * this.Y_RANGE + this.BASE_Y);
            len = this.random.nextInt(this.LEN_RANGE) + this.MIN_LEN;
            this.fragments[i] = new AuroraFragment(x, y, len);
        }
    }

    public void draw(Canvas c, int xOffset)
    {
        // Traverse the fragments from last to first
        for (this.index=this.FRAGMENTS_COUNT-1; this.index>=0; this.index--)
        {
            this.fragment = this.fragments[this.index];

            // A roll of 0 sets alpha 7, 1 sets 9, and 95 to 199 sets 8; rolls of 2 to 94 keep the
            // alpha left by the previous fragment, so paint state carries over between fragments.
            this.alphaFactor = this.random.nextInt(200);
            if (this.alphaFactor == 0)
            {
                this.paint.setAlpha(7);
            }
            else if (this.alphaFactor == 1)
            {
                this.paint.setAlpha(9);
            }
            else if (this.alphaFactor > 94)
            {
                this.paint.setAlpha(8);
            }

            // Each stroke runs from y minus len down to y and ends 16 pixels further right, which
            // gives every streak the same slant.
            c.drawLine(xOffset + this.fragment.x, this.fragment.y - this.fragment.len, 16 + (this.fragment.x + xOffset), this.fragment.y, this.paint);

            this.fragment.x += this.random.nextInt(this.X_SPEED);
            this.fragment.y += this.random.nextInt(7) - 3;

            if (this.fragment.x > this.viewportWidth * 2 || this.fragment.x < 0)
            {
                this.fragment.x = 0;
                // The respawn height comes from the array index rather than x, so a given slot
                // always returns to the same height.
                this.fragment.y = (int)(Math.sin(index) * this.Y_RANGE + this.BASE_Y);
                this.fragment.len = this.random.nextInt(this.LEN_RANGE) + this.MIN_LEN;
            }
        }
    }
}
