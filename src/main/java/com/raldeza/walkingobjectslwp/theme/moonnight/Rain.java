/*
 * Animates a fixed set of raindrops. Each frame it moves them and packs them into one line array
 * for a single drawLines call. It then overlays a tint. When a lightning object is passed, that
 * object picks the drop colour and the overlay; otherwise fixed colours are used.
 */
package com.raldeza.walkingobjectslwp.theme.moonnight;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.Random;

public class Rain {

	private Random rnd;
	private Paint rainPaint;
	private RainDrop[] drops;
	private float[] raindropPoints;
	private final int height;
	
	public Rain(int width, int height, int amount) {

		this.height = height;
		rnd = new Random();
		rainPaint = new Paint();
		rainPaint.setColor(0x80ffffff);
		drops = new RainDrop[amount];
		
		for (int i=0; i<amount; i++) {
			drops[i] = new RainDrop(rnd, width, height);
		}	
		
		// Each drop takes four floats (x1, y1, x2, y2), which make one line segment for drawLines.
		raindropPoints = new float[4 * amount];
	}
	
	public void draw(Canvas canvas, boolean raining, Lightning lightning) {
		int count = 0;
		RainDrop drop;
		for (int i=0; i<drops.length; i++) {
			drop = drops[i];
			// Drops that have fallen below the view or drifted past the left edge are respawned at
			// y 0 before moving. A reset drop still moves one step this frame.
			if (drop.y1 > height || drop.x1 < 0) {
				drop.reset();
			}
			drop.update();
			raindropPoints[count++] = drop.x1;
			raindropPoints[count++] = drop.y1;
			raindropPoints[count++] = drop.x2;
			raindropPoints[count++] = drop.y2;
		}
		
		// Lightning has priority over the raining flag when the drop colour is chosen.
		if (lightning != null) {
			rainPaint.setColor( lightning.getRainDropsColor() );
		} else if (raining) {
			rainPaint.setColor(0x50ffffff);
		} else {
			rainPaint.setColor( 0x60ffffff );
		}
		
		canvas.drawLines(raindropPoints, rainPaint);
		if (lightning != null) {
			lightning.drawRainLayer(canvas);		
		} else {
			// With no lightning, a grey wash is laid over everything already drawn, drops
			// included.
			canvas.drawColor(0x60909090);
		}
	}

}
