/*
 * A twinkling star drawn as line spokes. It is placed with a parallax share of the scroll offset,
 * and its size and alpha follow a state value from 0 to 100. state rises each frame and wraps, so
 * the star pulses. Subclasses reuse the placement and the state cycle.
 */
package com.raldeza.walkingobjectslwp.theme.moonnight;

import android.graphics.Canvas;
import android.graphics.Paint;

public class Star {
	
	protected int x, y;
	protected int state;
	private int radius;

	public Star(int x, int y, int radius, int defaultState) {
		this.x = x;
		this.y = y;
		this.radius = radius;
		state = defaultState;
	}
	
	public void draw(Canvas canvas, int xPixelOffset, int stepSizePx, int viewWidth, Paint starPaint, float parallaxRatio) {		
		final int posX = x + (int) (xPixelOffset * parallaxRatio);
		// The star is skipped when it lies wholly outside the view, with its full radius as the
		// margin.
		if ( (posX + radius >= 0) && (posX - radius <= viewWidth) ) {
			starPaint.setAlpha(state * 255 / 100);			
			// The size follows state. For example, radius 10 at state 50 gives arms of 5 px and
			// inner strokes of 2 px.
			final int maxradius = (radius * state / 100);
			final int miniradius = maxradius/2;
			// Six segments: a full-size cross, then a half-size cross with two half-size
			// diagonals.
			final float[] points = { posX - maxradius, y,
					posX + maxradius, y,
					posX, y - maxradius,					
					posX, y + maxradius,
					
					posX - miniradius, y,
					posX + miniradius, y,
					posX, y - miniradius,					
					posX, y + miniradius,
					
					posX - miniradius, y - miniradius,					
					posX + miniradius, y + miniradius,
					posX - miniradius, y + miniradius,
					posX + miniradius, y - miniradius };				
			canvas.drawLines(points, starPaint);	 
		}
			
		// The state moves on even when the star is off-screen. After the first wrap it cycles 25,
		// 31 … 97, so alpha runs from about 63 to 247.
		state += 6;
		if (state > 100) {
			state = 25;
		}
	}

}
