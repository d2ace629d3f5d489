/*
 * Draws a second aurora layer by drawing one bitmap, loaded from WOResources under "aurora", at
 * many positions that creep right across a band twice the viewport width. The constructor sets the
 * fragment count and vertical band from the shorter viewport side and scatters fragments along a
 * sine curve. Each draw renders every fragment and flickers the paint alpha. It then moves each
 * fragment right by zero or one pixel and vertically by up to three. A fragment past the band
 * restarts just left of the view.
 */
package com.raldeza.walkingobjectslwp.theme.moonnight;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.raldeza.walkingobjectslwp.WOResources;

import java.util.Random;

public class Aurora2
{
    private final int FRAGMENTS_COUNT;
    private final double BASE_Y;
    private final double Y_RANGE;

    private final int viewportWidth;
    private final Bitmap image;
    private final int IMAGE_WIDTH;

    private AuroraFragment2[] fragments;
    private Paint paint;
    private	Random random;
    private AuroraFragment2 fragment;

    private int index;
    private int alphaFactor;

    public Aurora2(int viewportHeight, int viewportWidth, WOResources res)
    {
        int minSide;

        if (viewportHeight < viewportWidth)
        {
            minSide = viewportHeight;
        }
        else
        {
            minSide = viewportWidth;
        }

        // Example: a 320x480 viewport has minSide 320, which fails >320 and falls into the >240
        // tier with 40 fragments, BASE_Y 180 and Y_RANGE 105.
        if (minSide > 540)
        {
            FRAGMENTS_COUNT = 80;
            BASE_Y = 280;
            Y_RANGE = 180;
        }
        else if (minSide > 480)
        {
            FRAGMENTS_COUNT = 60;
            BASE_Y = 260;
            Y_RANGE = 160;
        }
        else if (minSide > 320)
        {
            FRAGMENTS_COUNT = 50;
            BASE_Y = 250;
            Y_RANGE = 150;
        }
        else if (minSide > 240)
        {
            FRAGMENTS_COUNT = 40;
            BASE_Y = 180;
            Y_RANGE = 105;
        }
        else
        {
            FRAGMENTS_COUNT = 35;
            BASE_Y = 110;
            Y_RANGE = 70;
        }

        this.viewportWidth = viewportWidth;

        this.paint = new Paint();
        this.paint.setColor(0xFFFFFFFF);
        this.paint.setStyle(Paint.Style.FILL);

        this.random = new Random(System.currentTimeMillis());

        this.image = res.getBitmap("aurora", 0, 0);
        // If the bitmap is missing, nothing is drawn, IMAGE_WIDTH stays 0 and fragments respawn at x=0.
        this.IMAGE_WIDTH = this.image != null ? this.image.getWidth() : 0;

        this.fragments = new AuroraFragment2[this.FRAGMENTS_COUNT];
        int x, y;

        for (int i=0; i<this.FRAGMENTS_COUNT; i++)
        {
            x = this.random.nextInt(viewportWidth * 2);
            y = (int)(Math.sin(x) * this.Y_RANGE + this.BASE_Y);
            this.fragments[i] = new AuroraFragment2(x, y);
        }
    }

    public void draw(Canvas c, int xOffset)
    {
        // Traverse the fragments from last to first
        for (this.index=this.FRAGMENTS_COUNT-1; this.index>=0; this.index--)
        {
            this.fragment = this.fragments[this.index];

            // A roll of 0 gives alpha 180, 1 gives 255, and 95 to 199 gives 210; other rolls keep
            // the alpha left by the previous fragment.
            this.alphaFactor = this.random.nextInt(200);
            if (this.alphaFactor == 0)
            {
                this.paint.setAlpha(180);
            }
            else if (this.alphaFactor == 1)
            {
                this.paint.setAlpha(255);
            }
            else if (this.alphaFactor > 94)
            {
                this.paint.setAlpha(210);
            }

            if (this.image != null)
            {
                c.drawBitmap(this.image, this.fragment.x, this.fragment.y, paint);
            }

            this.fragment.x += this.random.nextInt(2);
            this.fragment.y += this.random.nextInt(7) - 3;

            if (this.fragment.x > this.viewportWidth * 2)
            {
                // Restarting at minus the image width lets the sprite slide in from the left edge
                // instead of popping into view.
                this.fragment.x = -this.IMAGE_WIDTH;
                this.fragment.y = (int)(Math.sin(index) * this.Y_RANGE + this.BASE_Y);
            }
        }
    }
}
