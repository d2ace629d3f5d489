/*
 * A shooting star that flies in a straight line at a fixed velocity for 18 frames and brightens as
 * it goes. Its bitmap is rotated to match the direction of travel.
 */
package com.raldeza.walkingobjectslwp.theme.moonnight;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

public class ShootingStar {
	
	/**
	 * These constants are in degrees, as Canvas.rotate expects.
	 */
	private static final float ATAN2_CFD1 = 45.0f;
	private static final float ATAN2_CFD2 = 135.0f;
	private Bitmap image;
	private int x;
	private int y;
	private final int xSpeed;
	private final int ySpeed;
	private int time;
	private float angle;
	private final Paint paint;
	
	private int sw;
	private int sh;

	public ShootingStar(int startx, int starty, int horiSpeed, int vertSpeed, Bitmap img, Paint p) {
		x = startx;
		y = starty;
		xSpeed = horiSpeed;
		ySpeed = vertSpeed;
		image = img;
		paint = p;
		time = 1;
		angle = (float) _fastatanD2(vertSpeed, horiSpeed);
		sw = img.getWidth()/2;
		sh = img.getHeight()/2;
	}

	/**
	 * A cheap atan2 in degrees. For x ≥ 0, r = (x−|y|)/(x+|y|) lies in [−1, 1], and the angle is
	 * 45−45r. So (x 4, y 0) gives 0, and (3, 3) gives 45. For x < 0, the angle is shifted by 135,
	 * so (−4, 0) gives 180. A negative y mirrors the result.
	 */
	private static double _fastatanD2(float y, float x) {

		double absy, r, angle;
		absy = (y < 0.0f) ? -y: y;
		
		if (x >= 0.0f) {
			r = (x - absy) / (x + absy);
			angle = ATAN2_CFD1 - (ATAN2_CFD1 * r);
		} else {
			r = (x + absy) / (absy - x);
			angle = ATAN2_CFD2 - (ATAN2_CFD1 * r);	
		}

		return (y < 0.0f) ? -angle : angle;
	}

	public void draw(Canvas c) {
		
		// Alpha goes from 153 at time 1 up to 255 at time 18, which is the last frame before
		// isDied becomes true.
		paint.setAlpha(147 + time*6);
		// The position is worked out from the start point and the elapsed time, not added up frame
		// by frame.
		final int drawX = x + xSpeed*time;
		final int drawY = y + ySpeed*time;
		// The canvas is rotated about the star's centre; sw and sh are half the bitmap size and
		// centre the image there. save and restore keep the rotation from affecting later drawing.
		c.save();
		c.rotate(angle, drawX, drawY);
		c.drawBitmap(image, drawX - sw, drawY - sh, paint);		
		c.restore();
		time++;
	}
	
	public boolean isDied() {
		return (time > 18);
	}
}
