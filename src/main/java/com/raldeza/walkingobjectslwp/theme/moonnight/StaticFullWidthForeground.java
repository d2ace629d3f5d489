/*
 * Draws a foreground that spans the view's full width, anchored to the bottom. The visible window
 * is cut from the wide image as its own bitmap. That cut is made again only when the scroll offset
 * changes, and drawing uses the cached copy.
 */
package com.raldeza.walkingobjectslwp.theme.moonnight;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

public class StaticFullWidthForeground extends Foreground {

	private final Bitmap image;
	private int imageHeight;
	private Bitmap clip;
	/**
	 * Integer.MIN_VALUE never matches a real offset, so the first usable draw always builds the
	 * clip.
	 */
	private int lastXPixelOffset;
	
	public StaticFullWidthForeground(Bitmap image, int viewportWidth) {
		this.image = image;
		imageHeight = image.getHeight();
		clip = null;
		lastXPixelOffset = Integer.MIN_VALUE;		
	}

	@Override
	public void draw(Canvas canvas, int xPixelOffset, int stepSizePx, int viewWidth, int viewHeight, Paint bitmapPaint) {
		
		// rebuild the visible clip only when the offset changed
		if ( xPixelOffset != lastXPixelOffset && (-xPixelOffset + viewWidth) <= image.getWidth() ) {
			clip = Bitmap.createBitmap( image, -xPixelOffset, 0, viewWidth, imageHeight);
			lastXPixelOffset = xPixelOffset;
		}
		if (clip != null) {
			// Nothing is drawn until a clip has been built at least once.
			canvas.drawBitmap( clip, 0, viewHeight - imageHeight, bitmapPaint);
		}
	}

}
