/*
 * Picks and loads raw bitmap resources to suit the current wallpaper viewport. setWallpaperSize
 * must run before any resource-name lookup. It stores the total and visible sizes, records
 * landscape, picks a screen-size suffix from the longer visible side, and notifies the registered
 * callback. getBitmap first tries a resource named base + optional "_land" + suffix. If that is
 * not found, it falls back to an 854x480 baseline, which getDerivedBitmap either scales
 * proportionally or scales and crops according to a trim mode. Resource names are resolved by
 * reflection on the generated R.raw class.
 */
package com.raldeza.walkingobjectslwp;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.raldeza.walkingobjectslwp.util.Debug;

import java.io.IOException;
import java.io.InputStream;

public class WOResources {

	private final Context ctx;
	private final Resources appResources;	

	/**
	 * Notified at the end of every setWallpaperSize call; while null, size changes notify no one.
	 */
	private ResourcesCallback rCallback;

	// Tamaño del wallpaper
	private int totalWPWidth, totalWPHeight;
	private int viewportWidth, viewportHeight;
	private boolean landscape;

	// Sufijos de nombre de recursos según el tamaño de pantalla
	private static final String SUFIX_WVGA = "_wvga";
	private static final String SUFIX_FWVGA = "_fwvga";
	private static final String SUFIX_VGA = "_vga";
	private static final String SUFIX_HVGA = "_hvga";
	private static final String SUFIX_QVGA = "_qvga";
	private static final String SUFIX_FWQVGA = "_fwqvga";
	private static final String SUFIX_WQVGA = "_wqvga";
	private static final String SUFIX_XLARGE = "_xlarge";
	private static final String SUFIX_LAND = "_land";
	private static final String SUFIX_LANDFWVGA = "_land_fwvga";

	/**
	 * Set only by setWallpaperSize and appended last to every name getBitmap builds.
	 */
	private String screenSizeSufix;

	/**
	 * Mode 0 scales the whole baseline; modes 1 to 9 crop it, with VUP/VCENTER/VDOWN choosing the
	 * top, middle or bottom slice and HLEFT/HCENTER/HRIGHT choosing the horizontal slice.
	 */
	public static final int MODE_RESIZE_PRESERVING_ASPECT_RATIO = 0;

	public static final int MODE_TRIM_VUP_HRIGHT = 1;
	public static final int MODE_TRIM_VUP_HCENTER = 2;
	public static final int MODE_TRIM_VUP_HLEFT = 3;

	public static final int MODE_TRIM_VCENTER_HRIGHT = 4;
	public static final int MODE_TRIM_VCENTER_HCENTER = 5;
	public static final int MODE_TRIM_VCENTER_HLEFT = 6;

	public static final int MODE_TRIM_VDOWN_HRIGHT = 7;
	public static final int MODE_TRIM_VDOWN_HCENTER = 8;
	public static final int MODE_TRIM_VDOWN_HLEFT = 9;

	public WOResources(Context ctx, String resourcesPackage) {
		this.ctx = ctx;
		appResources = ctx.getResources();
	}
	
	public void setWallpaperSize(int totalWidth, int totalHeight, int visibleWidth, int visibleHeight) {

		totalWPWidth = totalWidth;
		totalWPHeight = totalHeight;
		viewportWidth = visibleWidth;
		viewportHeight = visibleHeight;

		// Consideramos distinta nomenclatura de archivo si estamos en landscape.
		int screenDim = Math.max(viewportHeight, viewportWidth);
		landscape = (viewportWidth > viewportHeight);

		// Thresholds use the longer visible side: 800x480 gives "_wvga", exactly 854 gives
		// "_fwvga", and 1280x720 gives "_xlarge".
		if (screenDim > 854)
			screenSizeSufix = SUFIX_XLARGE;
		else if (screenDim == 854)
			screenSizeSufix = SUFIX_FWVGA;
		else if (screenDim >= 800)
			screenSizeSufix = SUFIX_WVGA;
		else if (screenDim >= 640)
			screenSizeSufix = SUFIX_VGA;
		else if (screenDim >= 480)
			screenSizeSufix = SUFIX_HVGA;
		else if (screenDim >= 432)
			screenSizeSufix = SUFIX_FWQVGA;
		else if (screenDim >= 400)
			screenSizeSufix = SUFIX_WQVGA;
		else
			screenSizeSufix = SUFIX_QVGA;
		
		if (rCallback != null)
			rCallback.resourcesChanged();

	}

	public void setResourcesCallback(ResourcesCallback callback) {
		rCallback = callback;
	}

	public int getViewportWidth() {
		return viewportWidth;
	}

	public int getViewportHeight() {
		return viewportHeight;
	}

	public int getTotalWPWidth() {
		return totalWPWidth;
	}

	public int getTotalWPHeight() {
		return totalWPHeight;
	}

	public Bitmap getBitmap(String rawResourceName, int trimMode, int minHeightOnTrim) {

		Bitmap bm = null;
		// Example: base "sky", landscape 800x480 gives "sky_land_wvga"; the same size in portrait
		// gives "sky_wvga".
		String qname = rawResourceName + (landscape ? SUFIX_LAND : "")+ screenSizeSufix;
		bm = _loadBitmap(qname);

		if (bm == null) {
			// No directly available. Derive it from the baseline.
			bm = getDerivedBitmap(rawResourceName, trimMode, minHeightOnTrim);
		}

		return bm;
	}
	
	private Bitmap getDerivedBitmap(String rawResourceName, int trimMode,
			int minHeightOnTrim) {
		
		// Baseline is FWVGA
		// NOTE: If you do not provide landscape fwvga, we fall back to portrait
		String qname = rawResourceName + (landscape ? SUFIX_LANDFWVGA : SUFIX_FWVGA);
		Bitmap bm = _loadBitmap(qname);

		// A landscape device with no "_land_fwvga" baseline reuses the portrait "_fwvga" one.
		if (landscape && bm == null) {
			// No landscape FWVGA. Use portrait.
			qname = rawResourceName + SUFIX_FWVGA;
			bm = _loadBitmap(qname);
		}

		if (bm != null) {

			if (trimMode == MODE_RESIZE_PRESERVING_ASPECT_RATIO) {

				// The short side is compared with the baseline's short side of 480. Example:
				// portrait width 720 scales a 480x854 bitmap by 720/480 to 720x1281, with integer
				// division truncating.
				int screenDim = landscape ? viewportHeight : viewportWidth;
				if (screenDim != 480) {

					// En landscape el alto de referencia del bitmap base (854x480) es 480.
					int newWidth = bm.getWidth() * screenDim / 480;
					int newHeight = bm.getHeight() * screenDim / 480;
					bm = Bitmap.createScaledBitmap(bm, newWidth, newHeight, true);
				}
			} else {
				bm = _trimBitmap(bm, trimMode, minHeightOnTrim);
			}
		}
		return bm;
	}
	
	private Bitmap _trimBitmap(Bitmap bm, int trimMode, int minHeightOnTrim) {

		int orgW = bm.getWidth();
		int orgH = bm.getHeight();
		
		// Ancho destino escalado al viewport (base 480 en portrait, 854 en landscape)
		int newW = orgW * viewportWidth / (landscape ? 854 : 480);
		// Alto destino escalado al viewport (base 854 en portrait, 480 en landscape)
		int newH = orgH * viewportHeight / (landscape ? 480 : 854);

		// Example, portrait 320x480: newW = 480*320/480 = 320 and newH = 854*480/854 = 480, so no
		// scaling happens and dW = 160, dH = 374; a minimum height can raise newH.
		if (newH < minHeightOnTrim)
			newH = minHeightOnTrim;

		// Redimensionar para que encaje
		if (newW > orgW || newH > orgH) {
			// Each axis is enlarged independently to at least the target, so the crop fits, and
			// aspect ratio is not kept. Example: 720x1280 from 480x854 scales to 720x1280 with no
			// crop margin.
			int scaledW = Math.max(newW, orgW);
			int scaledH = Math.max(newH, orgH);
			bm = Bitmap.createScaledBitmap(bm, scaledW, scaledH, true);

			// Dimensions are re-read so the crop offsets below are measured on the scaled image.
			orgH = bm.getHeight();
			orgW = bm.getWidth();
		}

		int dW = orgW - newW;
		int dH = orgH - newH;

		int destX = 0;
		int destY = 0;

		// A mode outside 1..9 leaves the origin at (0,0). For the 320x480 example, VCENTER_HCENTER
		// crops from (80,187).
		switch (trimMode) {

		case MODE_TRIM_VUP_HRIGHT:
			destX = dW;
			destY = 0;
			break;
		case MODE_TRIM_VUP_HCENTER:
			destX = dW / 2;
			destY = 0;
			break;
		case MODE_TRIM_VUP_HLEFT:
			destX = 0;
			destY = 0;
			break;
		case MODE_TRIM_VCENTER_HRIGHT:
			destX = dW;
			destY = dH / 2;
			break;
		case MODE_TRIM_VCENTER_HCENTER:
			destX = dW / 2;
			destY = dH / 2;
			break;
		case MODE_TRIM_VCENTER_HLEFT:
			destX = 0;
			destY = dH / 2;
			break;
		case MODE_TRIM_VDOWN_HRIGHT:
			destX = dW;
			destY = dH;
			break;
		case MODE_TRIM_VDOWN_HCENTER:
			destX = dW / 2;
			destY = dH;
			break;
		case MODE_TRIM_VDOWN_HLEFT:
			destX = 0;
			destY = dH;
			break;
		}

		return Bitmap.createBitmap(bm, destX, destY, newW, newH, null, true);

	}

	private Bitmap _loadBitmap(String qname) {

		int id = 0;

		try {
			// Any lookup failure, such as no field with that name, leaves id at 0 and is logged.
			id = R.raw.class.getDeclaredField(qname).getInt(null);
		} catch (Exception e) {
			Debug.e("Recurso raw [" + qname + "] no encontrado");
		}

		Bitmap bm = null;
		// An id of 0 means the resource was not found, so null is returned and the caller falls
		// back.
		if (id != 0) {
			// try-with-resources closes the stream after decoding.
			try (InputStream in = appResources.openRawResource(id)) {
				bm = BitmapFactory.decodeStream(in);
			} catch (IOException e) {
				// Only closing can fail here; the decoded bitmap is kept.
			}
		}

		return bm;
	}

	/**
	 * Decodes by id directly, with no suffix or orientation selection.
	 */
	public Bitmap getBitmap(int resId) {
		return BitmapFactory.decodeResource(appResources, resId);
	}

	public boolean isLandscape() {
		return landscape;
	}
	
	public String getString(int resId) {
		return appResources.getString(resId);
	}

	public Context getContext() {
		return ctx;
	}
}
