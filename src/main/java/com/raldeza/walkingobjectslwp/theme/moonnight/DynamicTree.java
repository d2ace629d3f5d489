/*
 * Draws one tree as a bitmap mesh whose top sways and dips, centred on x plus the scroll offset,
 * with its bottom y pixels below the view's bottom. A 100-frame counter drives a four-phase cycle
 * that sets the top two vertex rows. The counter starts at a random value so that trees move out
 * of step.
 */
package com.raldeza.walkingobjectslwp.theme.moonnight;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

public class DynamicTree implements Tree {

    private static final int MESH_ROWS = 6;

    private static final int MESH_COLS = 2;

    private final float maxOffset;

    private final Bitmap image;

    private final int x;

    private final int y;

    private int phase;

    private float[] verts;

    private int imageWidth;

    private int imageHeight;

    private int imageSemiWidth;

    private int frameCount;

    public DynamicTree(Bitmap image, int x, int y, float maxOffset) {
        this.image = image;
        this.y = y;
        this.maxOffset = maxOffset;
        this.x = x;

        // (x, y) pairs for a (MESH_COLS + 1) x (MESH_ROWS + 1) vertex grid
        verts = new float[(MESH_COLS + 1) * (MESH_ROWS + 1) * 2];
        imageWidth = image.getWidth();
        imageHeight = image.getHeight();
        imageSemiWidth = imageWidth / 2;
        int vertArrayPos = 0;
        for (int r = 0; r <= MESH_ROWS; ++r) {
            float vy = imageHeight * r / MESH_ROWS;
            for (int c = 0; c <= MESH_COLS; ++c) {
                float vx = (imageWidth * c / MESH_COLS);
                verts[vertArrayPos++] = vx;
                verts[vertArrayPos++] = vy;
            }
        }
        frameCount = (int) (Math.random() * 100);
    }

    @Override
    public void draw(Canvas c, int xPixelOffset, int stepSizePx, int viewWidth, int viewHeight, Paint bitmapPaint) {

        int fixedX = x + xPixelOffset - imageSemiWidth;
        // Drawing is skipped when the tree is off-screen, but the counter below still advances, so
        // the sway keeps its timing.
        if (fixedX + imageWidth > 0 && fixedX - imageSemiWidth < viewWidth) {

            // Both offsets ramp with the counter: maxOffset 10 at frame 50 gives 5 px across and 2
            // px down.
            float xCTOffset = maxOffset * frameCount / 100;
            float yCTOffset = (4) * ((float) frameCount) / 100;

            // Phase 0 leans right from 0 to maxOffset, 1 returns, 2 leans left and 3 returns. The
            // dip grows while leaning out and shrinks while returning.
            if (phase == 1) {
                xCTOffset = maxOffset - xCTOffset;
                yCTOffset = 4 - yCTOffset;
            } else if (phase == 2) {
                xCTOffset = -xCTOffset;
            } else if (phase == 3) {
                xCTOffset = xCTOffset - maxOffset;
                yCTOffset = 4 - yCTOffset;
            }

            // The top row is indices 0 to 5, three x,y pairs. The second row's x values at 6, 8
            // and 10 move a quarter as far, and the lower rows stay still.
            verts[0] = xCTOffset;
            verts[2] = imageSemiWidth + xCTOffset;
            verts[4] = imageWidth + xCTOffset;
            verts[1] = yCTOffset;
            verts[3] = yCTOffset;
            verts[5] = yCTOffset;

            float miniXoffset = xCTOffset / 4;
            verts[6] = miniXoffset;
            verts[8] = imageSemiWidth + miniXoffset;
            verts[10] = imageWidth + miniXoffset;

            c.save();
            c.translate(fixedX, viewHeight - imageHeight + y);
            c.drawBitmapMesh(image, MESH_COLS, MESH_ROWS, verts, 0, null, 0, bitmapPaint);
            c.restore();
        }

        if (frameCount == 99)
            phase = (phase + 1) % 4;
        frameCount = (frameCount + 1) % 100;
    }

}
