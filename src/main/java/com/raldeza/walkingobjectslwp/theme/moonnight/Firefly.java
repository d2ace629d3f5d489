/*
 * Animates one firefly as a glowing bitmap with a two-segment fading trail. Each draw shifts the
 * trail history and changes the x and y speeds by 2 at random, braking above a limit set by screen
 * size. It then moves the firefly, cycles its image, pulses its alpha and steers it back into the
 * area from -30 to maxX and maxY. The Paint and Random come from the caller, so alpha is set
 * before each drawing call.
 */
package com.raldeza.walkingobjectslwp.theme.moonnight;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.Random;

public class Firefly
{
	private final Paint paint;
	private final Bitmap[] images;
	
	private final int imageSemiW[];
	private final int imageSemiH[];
	private int x, y;
	private final Random random;
	private final int screenWith;

	private int xSpeed, ySpeed;
	private int imageIndex;

	private int alpha;
	
	private int x2, y2;
	private int x3, y3;

	private final int maxX;
	private final int maxY;
	private final int MAX_SPEED;
	private final int BRAKE_FACTOR;

	public Firefly(int initialX, int maxX, int initialY, int maxY, Bitmap[] images, Paint paint, Random random, int screenWith)
	{
        this.maxX = maxX;
        this.maxY = maxY;

	    this.images = images;
	    this.paint = paint;
	    
	    imageSemiW = new int[images.length];
	    imageSemiH = new int[images.length];
	    for(int i=0; i<images.length; ++i)
	    {
	    	imageSemiW[i] = images[i].getWidth()/2;
	    	imageSemiH[i] = images[i].getHeight()/2;
	    }

	    this.x = initialX;
	    this.y = initialY;
	    
	    this.random = random;
	    this.screenWith = screenWith;
	    
	    xSpeed = 8 + random.nextInt(10);
	    if (random.nextBoolean()) xSpeed = -xSpeed;
	    ySpeed = 8 + random.nextInt(10);
	    if (random.nextBoolean()) ySpeed = -ySpeed;
	    imageIndex = random.nextInt(images.length);
	    
	    alpha = random.nextInt(255);
	    
	    x2 = x;
	    y2 = y;
	    x3 = x;
	    y3 = y;

	    // Example: screen width 480 and maxY 800 give minSide 480, which fails >480 and selects
	    // MAX_SPEED 13 and BRAKE_FACTOR 6; a non-positive size falls to the last tier.
	    final int minSide = screenWith < maxY ? screenWith : maxY;

	    if (minSide > 480)
	    {
	        this.MAX_SPEED = 17;
	        this.BRAKE_FACTOR = 8;
	    }
	    else if (minSide > 320)
	    {
	        this.MAX_SPEED = 13;
	        this.BRAKE_FACTOR = 6;
	    }
	    else if (minSide > 240)
	    {
	        this.MAX_SPEED = 10;
	        this.BRAKE_FACTOR = 4;
	    }
	    else if (minSide > 0)
	    {
	        this.MAX_SPEED = 8;
	        this.BRAKE_FACTOR = 3;
	    }
	    else
	    {
	        this.MAX_SPEED = 14;
	        this.BRAKE_FACTOR = 6;
	    }
	}
	
	public void draw(Canvas c, int xPixelOffset)
	{
		y3 = y2;
		y2 = y;
		x3 = x2;
		x2 = x;
		
		if (random.nextBoolean())
		{
			xSpeed += 2;
		}
		else
		{
			xSpeed += -2;
		}
		
		if (random.nextBoolean())
		{
			ySpeed += 2;
		}
		else
		{
			ySpeed += -2;
		}

		// Braking only trims speed past the limit rather than clamping it: with limit 17, a speed
		// of 18 drops to 12.
		if (xSpeed > this.MAX_SPEED) xSpeed -= this.BRAKE_FACTOR;
		else if (xSpeed < -this.MAX_SPEED) xSpeed += this.BRAKE_FACTOR;
		
		if (ySpeed > this.MAX_SPEED) ySpeed -= this.BRAKE_FACTOR;
		else if (ySpeed < -this.MAX_SPEED) ySpeed += this.BRAKE_FACTOR;
		
		x += xSpeed;
		y += ySpeed;
		
		if (x % 8 == 0)
		{
			imageIndex++;
			if (imageIndex >= images.length) imageIndex = 0;
		}
		
		alpha += 7;
		// Alpha climbs 7 per frame and wraps to 10 just past 255, e.g. 250 to 257 to 10, giving a
		// slow brighten-then-blink pulse.
		if(alpha > 255)
		{
			alpha = 10;
		}

        // Bounce back when leaving the allowed area
        if (this.x > this.maxX)
        {
            this.xSpeed = -6;
        }
        else if (this.x < -30)
        {
            this.xSpeed = 6;
        }

        if (this.y > this.maxY)
        {
            this.ySpeed = -6;
        }
        else if (this.y < -30)
        {
            this.ySpeed = 6;
        }

        // Off-screen fireflies keep moving but are not drawn.
        if (x < 0 || x > screenWith) return;

        // The older trail segment gets a seventh of the alpha and the newer one a quarter, so the
        // trail fades behind the body.
        paint.setAlpha(alpha/7);
		c.drawLine(x3, y3, x2, y2, paint);
		
		paint.setAlpha(alpha/4);
		c.drawLine(x2, y2, x, y, paint);

		paint.setAlpha(alpha);
		// Subtracting the half sizes centres the bitmap on the position.
		c.drawBitmap(images[imageIndex], x - imageSemiW[imageIndex], y - imageSemiH[imageIndex], paint);		
	}
}
