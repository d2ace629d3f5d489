/*
 * Runs a live wallpaper as a timed draw loop: each engine locks the surface canvas, passes it to
 * the subclass's drawWallpaper, posts it, and then schedules the next frame on a Handler after
 * DELAY milliseconds while the wallpaper is visible. Becoming visible starts the loop, and
 * becoming hidden or losing the surface or engine cancels any pending frame. Platform callbacks
 * for touch, offsets, surface changes and home-screen taps are forwarded to the abstract process
 * methods. The frame period is shared by every engine the service creates.
 */
package com.raldeza.walkingobjectslwp;

import android.app.WallpaperManager;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

/**
 * A base wallpaper class that abstract the lifecycle and refreshing mecanics of WallpaperService
 */
public abstract class BaseLoopLiveWallpaper extends WallpaperService {
    private int fps;
    /**
     * Frame period in milliseconds from integer division: 30 fps gives 1000 / 30 = 33 ms, so the
     * real rate runs slightly high; an fps of 0 throws ArithmeticException, and more than 1000
     * gives a delay of 0.
     */
    private long DELAY;

    private final boolean enableTouchEvents;

    /**
     * Construct a wallpaper service
     * @param initialDesiredFPS the frames per second to update the wallpaper
     * @param enableTouchEvents defines if onTouch events must be registered
     */
    public BaseLoopLiveWallpaper(int initialDesiredFPS, boolean enableTouchEvents) {
        super();
        fps = initialDesiredFPS;
        DELAY = 1000 / fps;
        this.enableTouchEvents = enableTouchEvents;
    }

    /**
     * The new rate applies from the next scheduled frame, because refreshWallpaper reads DELAY
     * each time it reschedules.
     */
    public void setFPS(int desiredFPS) {
        fps = desiredFPS;
        DELAY = 1000 / fps;
    }

    public abstract void drawWallpaper(Canvas surface);

    public abstract void processSurfaceChanged(int format, int width, int height);

    public abstract void processOffsetChanged(float xOffset,
                                              float yOffset,
                                              float xOffsetStep,
                                              float yOffsetStep,
                                              int xPixelOffset,
                                              int yPixelOffset);

    public abstract void processTouchEvent (MotionEvent event);

    public abstract void processTapOnHomeFreeSpace(int x, int y);

    @Override
    public WallpaperService.Engine onCreateEngine() {
        return new BaseLWPEngine();
    }

    /**
     * The Handler binds to the Looper of the thread that builds the engine, so each queued frame
     * runs on that thread.
     */
    public class BaseLWPEngine extends WallpaperService.Engine {
        private final Handler handler = new Handler();
        private final DrawWallpaperTask drawTask = new DrawWallpaperTask();
        private boolean visible = false;
        private Canvas c;

        @Override
        public Bundle onCommand(String action, int x, int y, int z,
                                Bundle extras, boolean resultRequested) {
            // Tap commands are handled here and answered with null; every other command goes to
            // the base engine.
            Bundle result = null;
            if (action.equals(WallpaperManager.COMMAND_TAP)) {
                processTapOnHomeFreeSpace(x, y);
            }
            else {
                result = super.onCommand(action, x, y, z, extras, resultRequested);
            }
            return result;
        }

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            // Unless the service was built with touch events enabled, processTouchEvent is never
            // reached.
            setTouchEventsEnabled(enableTouchEvents);
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            handler.removeCallbacks(drawTask);
        }

        @Override
        public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset) {
            processOffsetChanged(xOffset, yOffset, xOffsetStep, yOffsetStep, xPixelOffset, yPixelOffset);
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);
            processSurfaceChanged(format, width, height);
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            // Clearing visible first keeps refreshWallpaper from queuing another frame once the
            // surface is gone.
            visible = false;
            handler.removeCallbacks(drawTask);
            super.onSurfaceDestroyed(holder);
        }

        @Override
        public void onTouchEvent(MotionEvent event) {
            processTouchEvent(event);
            super.onTouchEvent(event);
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            this.visible = visible;
            // Drawing at once shows a frame immediately instead of after a full DELAY.
            if (visible) {
                refreshWallpaper();
            } else {
                handler.removeCallbacks(drawTask);
            }
        }

        /**
         * Draws the wallpaper on Canvas
         */
        protected void refreshWallpaper() {
            final SurfaceHolder holder = getSurfaceHolder();
            c = null;
            try {
                // lockCanvas can return null when the surface is not ready; nothing is drawn then,
                // but the loop still reschedules below.
                c = holder.lockCanvas();
                if (c != null) {
                    drawWallpaper(c);
                }
            } finally {
                // Errors while posting the frame are swallowed so the loop keeps running.
                if (c != null) try {
                    holder.unlockCanvasAndPost(c);
                } catch (Exception e) {
                    // ignored
                }
            }

            // Removing first keeps at most one frame queued, even when a visibility change calls
            // this while a draw task is still pending.
            handler.removeCallbacks(drawTask);
            if (visible) {
                handler.postDelayed(drawTask, DELAY);
            }
        }

        /**
         * A single instance is reused so that removeCallbacks can cancel it by identity.
         */
        private class DrawWallpaperTask implements Runnable {
            @Override
            public void run() {
                refreshWallpaper();
            }
        }
    }
}
