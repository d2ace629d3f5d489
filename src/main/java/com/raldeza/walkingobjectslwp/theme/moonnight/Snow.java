/*
 * Drifting snow. Each flake moves itself when it is drawn. A fixed table of up to 30 pre-scaled
 * flake images is handed out by index, and slots left empty give circle flakes. After each frame
 * the flakes are tinted with a grey wash.
 */
package com.raldeza.walkingobjectslwp.theme.moonnight;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.Random;

public class Snow {
		
	private Random rnd;
	private Paint snowPaint;
	private SnowFlake[] flakes;
	private final int height;	
	
	public Snow(Bitmap snowFlake, int width, int height, int amount) {
		this.height = height;
		rnd = new Random();
		snowPaint = new Paint();
		snowPaint.setColor(0x90ffffff);
		snowPaint.setStyle(Paint.Style.FILL);
		flakes = new SnowFlake[amount];
		
		// Flakes pick their image with index modulo 30, so only ten of every thirty get a bitmap.
		// With amount 50, flakes 0–9 and 30–39 are images, and the other 30 are circles.
		final int maxDiffImg = 30;
		final Bitmap[] snowFlakes = new Bitmap[maxDiffImg];
		snowFlakes[0] = snowFlake;
		snowFlakes[1] = Bitmap.createScaledBitmap(snowFlake, 
				(int)(snowFlake.getWidth()*0.6), (int)(snowFlake.getHeight()*0.6), true);
		snowFlakes[2] = Bitmap.createScaledBitmap(snowFlake, 
				(int)(snowFlake.getWidth()*0.4), (int)(snowFlake.getHeight()*0.4), true);
		snowFlakes[3] = Bitmap.createScaledBitmap(snowFlake, 
				(int)(snowFlake.getWidth()*0.2), (int)(snowFlake.getHeight()*0.2), true);
		snowFlakes[4] = Bitmap.createScaledBitmap(snowFlake, 
				(int)(snowFlake.getWidth()*0.5), (int)(snowFlake.getHeight()*0.5), true);
		snowFlakes[5] = Bitmap.createScaledBitmap(snowFlake, 
				(int)(snowFlake.getWidth()*0.3), (int)(snowFlake.getHeight()*0.3), true);
		// The smaller scales are used again in several slots, so small flakes are more common. The
		// 0.3 scale fills three slots.
		snowFlakes[6] = snowFlakes[5];
		snowFlakes[7] = snowFlakes[5];
		snowFlakes[8] = snowFlakes[3];
		snowFlakes[9] = snowFlakes[2];
		
		// remaining slots stay null, those flakes are drawn as circles
		for (int i=0; i<amount; i++) {
			// Every flake uses the same Random instance.
			flakes[i] = new SnowFlake(snowFlakes[i % maxDiffImg], rnd, width, height);
		}	
		
	}
	
	public void draw(Canvas canvas) {
		
		SnowFlake sf;
		for (int i=0; i<flakes.length; i++) {
			sf = flakes[i];
			// Flakes below the view, or past the left edge and still moving left, are respawned
			// before moving. Those spawned left of the view drift in to the right.
			if (sf.y > height || (sf.x < 0 && sf.speed + sf.dirOffset > 0)) {
				sf.reset();
			}
			// draw moves the flake before painting it, so position updates and drawing happen
			// together.
			sf.draw(canvas, snowPaint);
		}
		
		// The wash is painted after the flakes, so it dims them along with everything underneath.
		canvas.drawColor(0x60b0b0b0);
	}
	
	

}
