/*
 * One slanted rain streak, stored as a segment from (x1, y1) to (x2, y2). Each update moves it
 * down and to the left.
 */
package com.raldeza.walkingobjectslwp.theme.moonnight;

import java.util.Random;

public class RainDrop {

	protected int len;
	protected float x1, x2, y1, y2;
	protected int speed;
	protected int dirOffset;
	private final Random rnd;
	private final int viewportWidth;
	
	public RainDrop(Random rnd, int width, int height) {
		this.rnd = rnd;
		this.viewportWidth = width;
		
		// len is 2–19 px and speed is 16–45 px per frame. dirOffset is 3–5 and sets the slant.
		len = rnd.nextInt(18) + 2;
		speed = rnd.nextInt(30) + 16;
		
		// The width must be above 10 and the height above 20, because Random.nextInt throws on a
		// bound of zero or less.
		this.x1 = rnd.nextInt(width-10) + 10;
		this.y1 = rnd.nextInt(height-20) + 20;
		dirOffset = rnd.nextInt(3) + 3;
		
		// This is integer division, so len 10 with dirOffset 3 gives a horizontal lean of 3 px.
		x2 = x1 - (len/dirOffset);
		y2 = y1 + len;	
	}

	public void update() {
		// Also integer division: speed 20 with dirOffset 3 moves the drop 6 px left and 20 px down
		// each frame.
		x1 = x1 - (speed/dirOffset);
		x2 = x2 - (speed/dirOffset);
		y1 = y1 + speed;
		y2 = y2 + speed;
	}
	
	public void reset() {
		// x restarts anywhere in 20 to 20+1.4×width, so drops can begin right of the view and
		// drift in. len, speed and dirOffset stay the same.
		x1 = rnd.nextInt((int)(viewportWidth*1.4)) + 20;
		y1 = 0;
		x2 = x1 - (len/dirOffset);
		y2 = y1 + len;		
	}
	
}
