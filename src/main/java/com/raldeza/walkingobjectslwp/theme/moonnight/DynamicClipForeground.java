/*
 * Draws a foreground bitmap that sways by bending its top through a 1x3 bitmap mesh while the
 * bottom stays fixed. Each draw advances a ten-step cycle that picks a sway direction and moves
 * the top edge within plus or minus maxXOffset. It then paints the image bottom-aligned at a fixed
 * spot shifted by the scroll offset.
 */
package com.raldeza.walkingobjectslwp.theme.moonnight;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.Random;

public class DynamicClipForeground extends Foreground
{
	private static final int MESH_ROWS = 3;
	private static final int MESH_COLS = 1;
	
	private final Bitmap image;
	private final float maxXOffset;
	private final int imageHeight, imageWidth;
	private float[] verts;
	private float xOffset;
	private Random random;
	private int increment;
	private int frameCount;
	private final int baseOffset;

	public DynamicClipForeground(Bitmap image, int viewWidth, float maxOffset, float offset)
	{
	    this.image = image;
		this.maxXOffset = maxOffset;
		// Two columns by four rows of vertices, each an x,y pair, fill 16 floats.
		verts = new float[16];

        imageHeight = image.getHeight();
        imageWidth = image.getWidth();
        
        int vertArrayPos = 0;
        for (int r=0; r<=MESH_ROWS; r++)
        {
        	float vy = (imageHeight * r) / MESH_ROWS;
        	
        	for (int c=0; c<=MESH_COLS; c++)
        	{
        		float vx = (imageWidth * c) / MESH_COLS;
        		verts[vertArrayPos++] = vx;
        		verts[vertArrayPos++] = vy;
        	}
        }
        
        xOffset = 0;
        random = new Random();
        increment = 2;
        frameCount = 0;
        
        // Example: view width 480, image width 200 and offset 10 give 480 - 100 + 20 = 400, so the
        // image centre sits 20 pixels right of the view's right edge.
        baseOffset = viewWidth - image.getWidth()/2 + Math.round((image.getWidth() * offset) / 100f);
	} 
	
	@Override
	public void draw(Canvas c, int xPixelOffset, int stepSizePx, int viewWidth, int viewHeight, Paint bitmapPaint)
	{
		frameCount++;
		frameCount %= 10;

		// With the starting increment of 2, calls with frameCount 2, 4, 6 and 8 push xOffset to 8.
		// The tenth call then rerolls the increment to +1 (five chances in nine) or -1.
		if (frameCount == 0)
		{
			increment = random.nextInt(9) - 4;
			if (increment >= 0)
			{
				increment = 1;
			}
			else
			{
				increment = -1;
			}
		}

		if (frameCount % 2 == 0)
		{
			xOffset += increment;
		}

		if (xOffset < -maxXOffset)
        {
			xOffset = -maxXOffset;
			increment = 1;			
        }
		else if (xOffset > maxXOffset)
		{
			xOffset = maxXOffset;
			increment = -1;			
		}

        // Only the top row moves fully, and the second row by a third as much; the lower rows stay
        // put, so the base stays anchored.
        verts[0] = xOffset;
        verts[2] = imageWidth + xOffset;

        final float miniXoffset = xOffset/3f;
        verts[4] = miniXoffset;
        verts[6] = imageWidth + miniXoffset;

		if (this.image != null)
		{
			c.save();
			c.translate(baseOffset + xPixelOffset, viewHeight - imageHeight);
			c.drawBitmapMesh(this.image, MESH_COLS, MESH_ROWS, verts, 0, null, 0, bitmapPaint);
			c.restore();
		}
	} 
}
