/*
 * Runs one short lightning flash that lasts seven draw calls, counted by a frame counter. Each
 * call to draw paints the flash bitmap and then fades the shared paint. The same counter sets how
 * strong a white wash the rain layer gets and how bright the raindrops are. The caller drops the
 * flash once isDead reports true.
 */
package com.raldeza.walkingobjectslwp.theme.moonnight;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

public class Lightning {
	
	private final Bitmap image;
	private final int x;
	private int counter;
	
	public Lightning(Bitmap theImage, int xOffset) {
		image = theImage;
		x = xOffset;
		counter = 0;			
	}
	
	final public boolean isDead() {
		// The counter goes up once per draw call, so the flash is over after seven frames.
		return counter >= 7;
	}
	
	final public void draw(Canvas c, Paint lightningPaint) {
		if (image!=null) {
			c.drawBitmap(image, x, 0.0f, lightningPaint);
			// The new alpha applies to the next draw with this paint. For example, counter 0 gives
			// 255 and counter 6 gives 81.
			lightningPaint.setAlpha(255 - counter*29);
		}		
		counter++;
	}
	
	final public void drawRainLayer(Canvas c) {
		// The white wash gets lighter in steps as the flash ages: counters 0–1, 2–3, 4–5, and 6 or
		// more.
		if (counter < 2) {
			c.drawColor(0x80ffffff);
		} else if (counter < 4) {
			c.drawColor(0x50ffffff);
		} else if (counter < 6) {
			c.drawColor(0x42ffffff);
		} else {
			c.drawColor(0x36ffffff);
		}
	}
	
	final public int getRainDropsColor() {
		if (counter < 2) {
			return 0xe0ffffff;
		} else if (counter < 4) {
			return 0xb0ffffff;
		} else if (counter < 6) {
			return 0x99ffffff;
		} else {
			return 0x80ffffff;
		}
	}

}
