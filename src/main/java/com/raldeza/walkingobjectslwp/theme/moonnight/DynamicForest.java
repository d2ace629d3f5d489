/*
 * Draws a forest strip along the view's bottom as a bitmap mesh whose top rows sway sideways. Each
 * draw steps a ten-frame counter that nudges a shared offset and bends the top two vertex rows by
 * it. It also crops a view-wide slice of the wide image at the scroll offset, and reuses that
 * slice until the offset changes.
 */
package com.raldeza.walkingobjectslwp.theme.moonnight;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.Random;

public class DynamicForest implements Forest {

    private static final int MESH_ROWS = 3;

    private static final int MESH_COLS = 1;

    private final float maxOffset;

    private final Bitmap image;

    private float[] verts;

    private int imageHeight;

    private Bitmap clip;

    private float xOffset;

    private Random random;

    private int increment;

    private int frameCount;

    private int lastXPixelOffset;

    public DynamicForest(Bitmap image, int viewWidth, float maxOffset) {
        this.image = image;
        this.maxOffset = maxOffset;

        // (x, y) pairs for a (MESH_COLS + 1) x (MESH_ROWS + 1) vertex grid
        verts = new float[(MESH_COLS + 1) * (MESH_ROWS + 1) * 2];
        imageHeight = image.getHeight();
        int vertArrayPos = 0;
        for (int r = 0; r <= MESH_ROWS; ++r) {
            float vy = imageHeight * r / MESH_ROWS;
            for (int c = 0; c <= MESH_COLS; ++c) {
                float vx = (viewWidth * c / MESH_COLS);
                verts[vertArrayPos++] = vx;
                verts[vertArrayPos++] = vy;
            }
        }
        clip = null;
        xOffset = 0f;
        random = new Random();
        increment = 2;
        frameCount = 0;
        lastXPixelOffset = Integer.MIN_VALUE;
    }

    @Override
    public void draw(Canvas c, int xPixelOffset, int stepSizePx, int viewWidth, int viewHeight, Paint bitmapPaint) {
        ++frameCount;
        frameCount %= 10;

        if (frameCount == 0) {
            // Of the nine values, five map to +1 and four to -1, so over time the sway leans
            // slightly rightward.
            increment = random.nextInt(9) - 4; // -4 to 4
            if (increment >= 0)
                increment = +1;
            else
                increment = -1;
        }

        // Moving one pixel every second frame keeps the sway slow, and the clamp below reverses
        // direction at either bound.
        if (frameCount % 2 == 0)
            xOffset += increment;

        if (xOffset < -maxOffset) {
            xOffset = -maxOffset;
            increment = 1;
        } else if (xOffset > maxOffset) {
            xOffset = maxOffset;
            increment = -1;
        }

        // Indices 0 and 2 are the x values of the top row's two vertices, and 4 and 6 are those of
        // the second row. The second row is shifted a third as far, so the lower rows stay fixed.
        verts[0] = xOffset;
        verts[2] = viewWidth + xOffset;

        float miniXoffset = xOffset / 3;
        verts[4] = miniXoffset;
        verts[6] = viewWidth + miniXoffset;

        if (xPixelOffset != lastXPixelOffset || clip == null) {
            // The crop starts at -xPixelOffset and needs viewWidth columns. With a 1000 px image,
            // a 480 px view and offset -300, it takes columns 300 to 779. A window past the image
            // edge keeps the previous slice.
            if (-xPixelOffset + viewWidth <= image.getWidth()) {
                clip = Bitmap.createBitmap(image, -xPixelOffset, 0, viewWidth, imageHeight);
                lastXPixelOffset = xPixelOffset;
            }
        }

        if (clip != null) {
            c.save();
            c.translate(0, viewHeight - imageHeight);
            c.drawBitmapMesh(clip, MESH_COLS, MESH_ROWS, verts, 0, null, 0, bitmapPaint);
            c.restore();
        }
    }

}
