package com.raldeza.walkingobjectslwp.theme.moonnight;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Foreground drawn at a fixed base offset that scrolls with the x pixel offset
 */
public class StaticClipForeground extends Foreground {

	private final Bitmap image;
	private final int imageHeight;
	private final int baseOffset;
	
	/**
	 * Constructor
	 * @param image - the Bitmap to be used as foreground
	 * @param viewportWidth - the width of the visible area
	 * @param topOffsetPct - horizontal shift in % of the image width
	 */
	public StaticClipForeground(Bitmap image, int viewportWidth, float topOffsetPct) {
		this.image = image;
		imageHeight = image.getHeight();
		// The image centre sits on the right edge of the viewport, shifted by a percentage of its
		// width. Viewport 720, width 1000 and 10% give 720 - 500 + 100 = 320.
		baseOffset = viewportWidth - (image.getWidth()/2) + Math.round((image.getWidth() * topOffsetPct)/100);
	}

	@Override
	public void draw(Canvas canvas, int xPixelOffset, int stepSizePx, int viewWidth, int viewHeight, Paint bitmapPaint) {
		// The image is bottom-aligned and scrolls one to one with the offset.
		canvas.drawBitmap(image, baseOffset + xPixelOffset, viewHeight - imageHeight, bitmapPaint);
	}

}
