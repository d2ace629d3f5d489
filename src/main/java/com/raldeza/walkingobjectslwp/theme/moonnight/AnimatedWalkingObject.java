/*
 * Animates a walking object by cycling through an array of bitmaps. On each draw call it steps a
 * frame counter and sets the inherited image field to the current frame. It then lets
 * WalkingObject draw the object as usual.
 */
package com.raldeza.walkingobjectslwp.theme.moonnight;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

public class AnimatedWalkingObject extends WalkingObject {
    private final Bitmap[] images;
    private final int totalFrames;
    private int frameIndex;
    private int counter;

    public AnimatedWalkingObject(Bitmap[] images, float speed, int movementType, int totalBgWidth, int totalBgHeight)
    {
        // The first frame seeds the superclass, so images must hold at least one bitmap.
        super(images[0], speed, movementType, totalBgWidth, totalBgHeight);

        this.images = images;
        this.totalFrames = images.length;
        this.frameIndex = 0;
    }

    @Override
    public void draw(Canvas c, int xPixelOffset, int stepSizePx, int viewWidth, Paint bitmapPaint)
    {
        // Advance to the next frame every second call
        counter ++;
        if (counter == 2)
        {
            counter = 0;
            this.frameIndex ++;
            // Wraps to frame 0; with four frames, one full cycle spans eight draw calls.
            if (this.frameIndex == this.totalFrames)
            {
                this.frameIndex = 0;
            }
        }
        this.image = this.images[this.frameIndex];

        super.draw(c, xPixelOffset, stepSizePx, viewWidth, bitmapPaint);
    }
}
