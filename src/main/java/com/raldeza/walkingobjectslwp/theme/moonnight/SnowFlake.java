/*
 * One snowflake that moves and then paints itself each frame, either as a bitmap or as a small
 * circle. Its horizontal drift can push it left or right. reset respawns it at the top, somewhere
 * across a band wider than the view.
 */
package com.raldeza.walkingobjectslwp.theme.moonnight;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.Random;

public class SnowFlake {

	protected int len;
	protected float x, y;
	protected int speed;
	protected int dirOffset;
	private final Random rnd;
	private final Bitmap image;
	private int radius;
	private final int viewportWidth;
	
	public SnowFlake(Bitmap img, Random rnd, int width, int height) {
		image = img;
		this.rnd = rnd;
		this.viewportWidth = width;
		
		// speed is 6–23 px per frame downward.
		speed = rnd.nextInt(18) + 6;
		
		x = rnd.nextInt(width-10) + 10;
		y = rnd.nextInt(height-20) + 20;
		// Values 0–10 are kept. Values 11–23 become −1 to −13. Since x decreases by
		// speed+dirOffset, speed 6 with dirOffset −13 moves the flake 7 px to the right.
		dirOffset = rnd.nextInt(24);
		if (dirOffset > 10) {
			dirOffset = -(dirOffset - 10);
		}
		// The radius is 1–4 px and is used only when no image was given.
		radius = rnd.nextInt(4) + 1;	
	}
	
	public void reset() {
		final int difWidth = (int)(viewportWidth * 0.4);
		// With width 1000, x restarts between −400 and 1399. This lets flakes come in from either
		// side.
		x = rnd.nextInt(viewportWidth + difWidth*2) - difWidth;
		y = 0;
		// Respawned flakes use a slower speed, 5–14. Their dirOffset can go down to −17, which
		// makes a rightward drift more likely.
		speed = rnd.nextInt(10) + 5;
		dirOffset = rnd.nextInt(28);
		if (dirOffset > 10) {
			dirOffset = -(dirOffset - 10);
		}
	}
	
	public void draw(Canvas c, Paint paint) {
		x -= speed + dirOffset;
		y += speed;
		if (image != null) {
			c.drawBitmap(image, x, y, paint);
		} else {
			c.drawCircle(x, y, radius, paint);
		}
	}
	
}
