/*
 * Sways a wide foreground image the same way as DynamicClipForeground, but draws a view-sized clip
 * cut from the image at the current scroll position. The mesh is stretched across the view width.
 * The sway state advances on every call. The clip bitmap is rebuilt only when the scroll offset
 * changes and is kept between calls otherwise.
 */
package com.raldeza.walkingobjectslwp.theme.moonnight;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.Random;

public class DynamicFullWidthForeground extends Foreground
{
	private static final int MESH_ROWS = 3;
	private static final int MESH_COLS = 1;
	
	private final Bitmap image;
	private final float maxXOffset;
	private int imageHeight;
	private float[] verts;
	private float xOffset;
	private Random random;
	private int increment;
	private int frameCount, lastXPixelOffset;
	private Bitmap clip;

	public DynamicFullWidthForeground(Bitmap image, int viewWidth, float maxOffset)
	{
	    this.image = image;
		this.maxXOffset = maxOffset;
		verts = new float[16];

        imageHeight = image.getHeight();
        
        int vertArrayPos = 0;
        for (int r=0; r<=MESH_ROWS; r++)
        {
        	float vy = (imageHeight * r) / MESH_ROWS;
        	
        	for (int c=0; c<=MESH_COLS; c++)
        	{
        		// The mesh spans the view width because it draws the view-sized clip rather than
        		// the whole image.
        		float vx = (viewWidth * c) / MESH_COLS;
        		verts[vertArrayPos++] = vx;
        		verts[vertArrayPos++] = vy;
        	}
        }
        
        this.clip = null;
        xOffset = 0;
        random = new Random();
        increment = 2;
        frameCount = 0;
        // MIN_VALUE makes the first offset differ from the stored one, so the clip is built on the
        // first draw.
        this.lastXPixelOffset = Integer.MIN_VALUE;
	} 
	
	@Override
	public void draw(Canvas c, int xPixelOffset, int stepSizePx, int viewWidth, int viewHeight, Paint bitmapPaint)
	{
		this.frameCount++;
		this.frameCount %= 10;
		if (this.frameCount == 0)
		{
			this.increment = this.random.nextInt(9) - 4;
			if (this.increment >= 0)
			{
				this.increment = 1;
			}
			else
			{
				this.increment = -1;
			}
		}
		
		if (this.frameCount % 2 == 0)
		{
			this.xOffset += this.increment;
		}

		if (this.xOffset < -this.maxXOffset)
        {
			this.xOffset = -this.maxXOffset;
			this.increment = 1;			
        }
		else if (this.xOffset > this.maxXOffset)
		{
			this.xOffset = this.maxXOffset;
			this.increment = -1;			
		}

        this.verts[0] = this.xOffset;
        this.verts[2] = viewWidth + this.xOffset;

        final float miniXoffset = this.xOffset/3f;
        this.verts[4] = miniXoffset;
        this.verts[6] = viewWidth + miniXoffset;

        // Re-create the visible clip only when the scroll offset changes
        if ((xPixelOffset != this.lastXPixelOffset || this.clip == null) 
            && ((- xPixelOffset + viewWidth) <= this.image.getWidth()))
        {
        	this.clip = Bitmap.createBitmap(image, -xPixelOffset, 0, viewWidth, this.imageHeight); 
        	this.lastXPixelOffset = xPixelOffset;
        }

		if (this.clip != null)
		{
			c.save();
			// There is no horizontal translation because the clip already reflects the scroll
			// offset.
			c.translate(0, viewHeight - imageHeight);
			c.drawBitmapMesh(this.clip, MESH_COLS, MESH_ROWS, this.verts, 0, null, 0, bitmapPaint);
			c.restore();
		}
	} 
}
