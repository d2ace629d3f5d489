package com.raldeza.flashlight;

import android.hardware.Camera;

/**
 * Switches the camera flash on as a torch and off again. The camera is held open only while the
 * flash is on.
 */
public class FlashLightUtils {

	private static FlashLightUtils instance;

	private Camera camera;

	public static synchronized FlashLightUtils getInstance() {
		if (instance == null) instance = new FlashLightUtils();
		return instance;
	}

	private FlashLightUtils() {
	}

	public synchronized void setFlashLight(boolean on) {
		if (on) {
			if (camera == null) camera = Camera.open();
			// Camera.open gives null on a device without a back-facing camera.
			if (camera == null) return;
			Camera.Parameters params = camera.getParameters();
			params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
			camera.setParameters(params);
			camera.startPreview();
		} else if (camera != null) {
			Camera.Parameters params = camera.getParameters();
			params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
			camera.setParameters(params);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}
}
