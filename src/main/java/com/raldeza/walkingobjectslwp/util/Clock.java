package com.raldeza.walkingobjectslwp.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.raldeza.walkingobjectslwp.R;
import com.raldeza.walkingobjectslwp.WOResources;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Draws an analog clock: a dial and two hands centred on (centerX, centerY), all shifted sideways
 * by the scroll offset passed to draw.
 */
public class Clock {

	private Bitmap clockDial, clockHandHour, clockHandMinute;
	
	private final int centerX, centerY;
	private int dialLeft, dialTop, clockHandLeft;
	// requests number of frame drawings
	private int frameCount;
	
	private Paint clockPaint;
	
	private int hourDegrees, minDegrees;
	
	public Clock(WOResources resources, int centerX, int centerY){
		
		this.centerX = centerX;
		this.centerY = centerY;
		
		clockDial = resources.getBitmap(R.drawable.clock_dial);
		clockHandHour = resources.getBitmap(R.drawable.clock_hand_hour);
		clockHandMinute = resources.getBitmap(R.drawable.clock_hand_minute);
		
		dialLeft = centerX - (clockDial.getWidth()/2);
		dialTop = centerY - (clockDial.getHeight()/2);
	
		// Both hands use the hour hand's width and the dial's top, so the hand bitmaps must match
		// that width and be laid out from the dial top for rotation about the centre to look
		// right.
		clockHandLeft = centerX - (clockHandHour.getWidth()/2);

		frameCount = 0;

		clockPaint = new Paint();
		// Alpha 128 draws the dial and hands about half transparent.
		clockPaint.setAlpha(128);
		
	}
	
	public void draw(Canvas c, int stepSizePx, int xPixelOffset){
		
		// draw dial
		c.drawBitmap(clockDial, dialLeft + xPixelOffset, dialTop, clockPaint);
		// calculate angle
		if (frameCount++%60 == 0){ // change angle every 60 frames
			// Time is read on the first frame and every 60th after it; frames in between reuse the
			// last angles. At 3:30 the hour hand is 90 + 180/12 = 105 degrees and the minute hand
			// 180.
			Calendar cal = GregorianCalendar.getInstance();
			// get hour 0-11
			hourDegrees = cal.get(Calendar.HOUR) * 30;
			// get minutes 0-59
			minDegrees = cal.get(Calendar.MINUTE) * 6;
			// shift hour hand based on minutes fraction
			hourDegrees += (minDegrees/12);
		}

		// save drawing context so that we can rotate and restore it later
		c.save();
		// Translating the canvas shifts the rotation pivot by the same offset, so the hand turns
		// about the displayed centre.
		c.translate(xPixelOffset, 0);
		// rotate for hours
		c.rotate(hourDegrees, centerX, centerY);
		// draw hand
		c.drawBitmap(clockHandHour, clockHandLeft, dialTop, clockPaint);
		// restore back drawing context to original state
		c.restore();

		c.save();
		c.translate(xPixelOffset, 0);
		// rotate for minutes
		c.rotate(minDegrees, centerX, centerY);
		// draw hand
		c.drawBitmap(clockHandMinute, clockHandLeft, dialTop, clockPaint);
		// restore back drawing context to original state
		c.restore();

		
	}
	
}
