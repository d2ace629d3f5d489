/*
 * Draws a star from a bitmap instead of drawn lines. It uses the same parallax placement and the
 * same brightness cycle as the parent star.
 */
package com.raldeza.walkingobjectslwp.theme.moonnight;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

public class PictureStar extends Star {

	private final Bitmap starImage;

	public PictureStar(int x, int y, int radius,
			int defaultState, Bitmap spriteImg) {
		super(x, y, radius, defaultState);
		starImage = spriteImg;
	}

	@Override
	public void draw(Canvas canvas, int xPixelOffset, int stepSizePx,
			int viewWidth, Paint starPaint, float parallaxRatio) {
		
		final int offsetX = x + (int) (xPixelOffset * parallaxRatio);
		// An 18 px margin on each side is allowed before the star counts as off-screen.
		if ( (offsetX + 18 >= 0) && (offsetX - 18 <= viewWidth) ) {
			
			starPaint.setAlpha(state * 255 / 100);
			canvas.drawBitmap(starImage, offsetX, y, starPaint);
	
		}	
		
		// The state moves on even when the star is not drawn. It goes up by 6 per frame and wraps
		// to 25 once it passes 100, so 97 goes to 103 and then to 25.
		state += 6;
		if (state > 100) {
			state = 25;
		}
	}

	
}
