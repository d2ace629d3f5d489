package com.raldeza.walkingobjectslwp.weather.yahoo;

import android.content.Context;

import com.raldeza.walkingobjectslwp.R;
import com.raldeza.walkingobjectslwp.weather.CurrentConditions;
import com.raldeza.walkingobjectslwp.weather.WeatherUtils;

/**
 * Turns a CurrentConditions into display strings and a wallpaper code name. A failed call sets
 * only error and returns early, so lwWeather and both texts keep whatever an earlier call set.
 */
public class CurrentWeather {
	private final Context ctx;
	private final boolean useTempCelsius;
	
	private CurrentConditions cc;
	private String lwWeather;
	
	private String error;
	private String currentConditionsText1;
	private String currentConditionsText2;
	
	public CurrentWeather(Context ctx, boolean useTempCelsius) {
		this.ctx = ctx;
		this.useTempCelsius = useTempCelsius; 
	}
	
	
	public void setCurrentConditions(CurrentConditions cc) {
		this.cc = cc;
		// A null result is reported with the generic message.
		if (cc == null) {
			this.error = ctx.getString(R.string.lw_error_cc_generic);
			return;
		}
		if (cc.getError() != CurrentConditions.ERRORCODE_NOERROR) {
			// Codes 1-3 are set by WeatherManager, and 4 and 5 by CurrentConditionsParser. Any
			// unlisted nonzero code falls to the generic message.
			this.error = ctx.getString(WeatherUtils.getCurrentConditionsErrorDesc(cc.getError()));
			return;
		}
		
		// figure out live wallpaper
		this.lwWeather = getMatchingWeather(cc);
		
		// prepare conditions text...
		this.currentConditionsText1 = cc.getConditions();
		StringBuilder sb = new StringBuilder(64);
		// Uses U+00BA before the unit, with two spaces before humidity. Example: "21ºC  Humidity:
		// 60%".
		if (useTempCelsius) sb.append(cc.getTempC()).append("\u00baC"); //$NON-NLS-1$
		else sb.append(cc.getTempF()).append("\u00baF"); //$NON-NLS-1$
		sb.append("  ").append(cc.getHumidity()); //$NON-NLS-1$
		this.currentConditionsText2 = sb.toString(); 
	}
	
	/** returns the codename of the best matching live wallpaper to a given set of current conditions */
	private String getMatchingWeather(CurrentConditions cc) {
		String weather=null;
		// A numeric code is preferred; the text matching below runs only when no code is present.
		if (cc.hasConditionsCode()) { // map by yahoo condition codes
			weather = getMatchingWeatherByCode(cc.getConditionsCode());
		} else { // map by condition text (this is a fallback for the condition codes)
			String conds = cc.getCanonicalConditions();
			// An empty canonical form falls back to the raw conditions text.
			if ((conds == null || conds.length() == 0) && cc.getConditions() != null) conds = cc.getConditions().toUpperCase();
			if (conds != null) {
				conds = conds.trim().toUpperCase();
				// Order matters. "MOSTLY SUNNY" is checked before the SUNNY test so it maps to
				// cloudless. "SNOW STORM" hits SNOW before STORM, and "THUNDERSTORM RAIN" hits
				// STORM before RAIN.
				if ("CLEAR".equals(conds))  //$NON-NLS-1$
					weather = "cloudless"; //$NON-NLS-1$
				else if ("MOSTLY SUNNY".equalsIgnoreCase(conds)) //$NON-NLS-1$
					weather = "cloudless"; //$NON-NLS-1$
				else if (conds.contains("SUNNY") || conds.contains("CLOUDY") || conds.contains("OVERCAST") || conds.contains("SMOKE")) //$NON-NLS-1$  //$NON-NLS-2$  //$NON-NLS-3$  //$NON-NLS-4$
					weather = "cloudy"; //$NON-NLS-1$
				else if (conds.contains("SNOW")) weather = "snowing"; //$NON-NLS-1$  //$NON-NLS-2$
				else if (conds.contains("STORM")) weather = "storm"; //$NON-NLS-1$  //$NON-NLS-2$
				else if (conds.contains("RAIN") || conds.contains("SHOWER")) weather = "raining"; //$NON-NLS-1$  //$NON-NLS-2$  //$NON-NLS-3$
				else if (conds.contains("MIST") || conds.contains("FOG") || conds.contains("HAZE")) weather = "cloudy"; //$NON-NLS-1$  //$NON-NLS-2$  //$NON-NLS-3$  //$NON-NLS-4$
			}
		}
		// Null when no rule matches or when no conditions text exists.
		return weather;
	}
	
	/** returns the codename of the best matching live wallpaper to a given set of yahoo weather codes */
	private String getMatchingWeatherByCode(String conditionsCode) {
		String weather=null;
		int code;
		try {
			// A null or non-numeric code throws here and becomes -1, giving a null result.
			code = Integer.parseInt(conditionsCode); 
		} catch (Exception e1) {
			code=-1;
		}
		// Codes not listed below, including anything above 47, also leave the result null.
		if (code>=0) { // weather code is valid
			switch (code) {
				case 1:
				case 10:
				case 11:
				case 12:
				case 17:
				case 35:
				case 40:
					weather = "raining"; break; //$NON-NLS-1$
				case 0:
				case 2:
				case 19:
				case 20:
				case 21:
				case 22:
				case 24:
				case 25:
					weather = "cloudy"; break; //$NON-NLS-1$
				case 3:
				case 4:
				case 23:
				case 37:
				case 38:
				case 39:
				case 45:
				case 47:
					weather = "storm"; break; //$NON-NLS-1$
				case 5:
				case 6:
				case 7:
				case 8:
				case 9:
				case 13:
				case 14:
				case 15:
				case 16:
				case 18:
				case 41:
				case 42:
				case 43:
				case 46:
					weather = "snowing"; break; //$NON-NLS-1$
				case 26:
				case 27:
				case 28:
				case 29:
				case 30:
				case 44:
					weather = "cloudy"; break; //$NON-NLS-1$
				case 31:
				case 32:
				case 33:
				case 34:
				case 36:
					weather = "cloudless"; break; //$NON-NLS-1$
			}
		}
		return weather;
	}
	
	
	public CurrentConditions getCurrentConditions() { return cc; }
	public String getLwWeather() { return lwWeather; }
	public String getError() { return error; }
	public String getCurrentConditionsText1() { return currentConditionsText1; }
	public String getCurrentConditionsText2() { return currentConditionsText2; }

}
