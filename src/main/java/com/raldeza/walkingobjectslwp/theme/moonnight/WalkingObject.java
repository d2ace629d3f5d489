/*
 * A sprite that moves from left to right across the background in one of a few movement styles.
 * Each draw first works out the new position, then paints the sprite only when it is near the
 * view. It marks itself dead once it passes the background width. An unknown movement type is dead
 * from the start.
 */
package com.raldeza.walkingobjectslwp.theme.moonnight;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

public class WalkingObject {

	public static final int MOVEMENT_TYPE_RANDOM_FLIGHT = 0;
	public static final int MOVEMENT_TYPE_WAVE = 1;
	public static final int MOVEMENT_TYPE_LINEAR = 2;
	/**
	 * This shares value 2 with MOVEMENT_TYPE_LINEAR, so either constant selects the arc branch
	 * below.
	 */
	public static final int MOVEMENT_TYPE_RANDOM_ARC = 2;
	public static final int COUNT_MOVEMENT_TYPES = 3;
	
	
	private int frameCount;
	private int x;
	private int y;
	/**
	 * A float accumulator for x, so a fractional speed still adds up. Speed 0.4 gives about 2 px
	 * every 5 frames.
	 */
	private float inc;
	private final int movementType;
	/**
	 * Rotation in degrees about the sprite's centre; 0 skips the save/rotate/restore step.
	 */
	private int angle = 0;
	private boolean died = false;
	private final float speed;
	private final int totalBgWidth;
	private final int totalBgHeight;
	protected Bitmap image;
	
	
	public WalkingObject(Bitmap img, float speed, int movementType, int bgWidth, int bgHeight) {
		
		if (img == null) {
			throw new NullPointerException("image for walking object can't be null");
		}
		
		image = img;
		this.speed = speed;
		this.movementType = movementType;
		this.totalBgWidth = bgWidth;
		this.totalBgHeight = bgHeight;
		
		frameCount = 0;
		x = 0;
		// Flying types start one sprite width left of the background, so they enter from
		// off-screen.
		if (movementType == MOVEMENT_TYPE_RANDOM_FLIGHT) {
			x = - img.getWidth();
			y = bgHeight/4;
		} else if (movementType == MOVEMENT_TYPE_RANDOM_ARC) {
			x = - img.getWidth();
			// The arc height is picked once, at bgHeight/4 plus a value from −40 to 169.
			y = bgHeight/4 + (int)(Math.random() * 210) - 40;
		} else if (movementType == MOVEMENT_TYPE_WAVE) {
			x = - img.getWidth();			
		} else {
			died = true;
		}		
		inc = x;
	}
	
	public boolean isDied() {
		return died;
	}
	
	public void draw(Canvas canvas, int xPixelsOffset, int stepSizePx, int viewportWidth, Paint paint) {
		_calculeNewPosition();
		final int w = image.getWidth();
		final int drawX = x + xPixelsOffset;
		// A 20 px margin on each side lets the sprite be drawn a little before it enters the view.
		if ((drawX + w + 20 > 0) && (drawX - 20 < viewportWidth)) {
			if (angle != 0) {
				canvas.save();
				canvas.rotate(angle, (w/2) + drawX, y + image.getHeight()/2);
			}
			canvas.drawBitmap(image, drawX, y, paint);
			if (angle != 0) {
				canvas.restore();
			}
		}
	}
	
	private void _calculeNewPosition() {
		double rnd;
		int count;
		frameCount++;
		inc = inc + speed;
		if (movementType == MOVEMENT_TYPE_RANDOM_FLIGHT) {
			x = Math.round(inc);
			// This adds 0–2 px of vertical jitter. Even frames move down and odd frames move up.
			rnd = (Math.random() * 3);
			count = (int)rnd;
			if (frameCount % 2 == 0) {
				y = y + count;
			} else {
				y = y - count;
			}
			// The tilt rises during frames 36–69 of each 70-frame cycle and falls otherwise,
			// clamped to ±14 degrees.
			if ((frameCount % 70) > 35) {
				angle++;
			} else {
				angle--;
			}
			if (angle > 14) {
				angle = 14;
			} else if (angle < -14) {
				angle = -14;
			}
			if (y < 0) {
				y = 0;
			} else if (y > totalBgHeight) {
				y = totalBgHeight;
			}
		} else if (movementType == MOVEMENT_TYPE_RANDOM_ARC) {
			// Only x changes here, so the sprite keeps its starting height and does not tilt.
			x = Math.round(inc);			
		} else if (movementType == MOVEMENT_TYPE_WAVE) {			
			x = Math.round(inc);
			// With height 1000, this is sin(x/40), so y = 250 ± about 52. The tilt 8×(1−sin)
			// ranges from 0 to 16 degrees.
			rnd = Math.sin(x / (totalBgHeight/25d));
			y = (int)((totalBgHeight/4) + (totalBgHeight/19d) * rnd);
			angle = (int) (8 * (1-rnd));
		} else {
			died = true;
		}
		// Death is checked after moving, so the sprite is still drawn on the frame where it
		// crosses the width.
		if (x > totalBgWidth) {
			died = true;
		}
	}	
}
