package com.raldeza.walkingobjectslwp.weather;

import android.content.Context;
import android.os.AsyncTask;

import com.raldeza.walkingobjectslwp.theme.moonnight.MoonNightWOTheme;
import com.raldeza.walkingobjectslwp.util.Debug;
import com.raldeza.walkingobjectslwp.weather.yahoo.CurrentWeather;

/**
 * Actualiza los datos del clima asincronamente, deja el proceso pesado de descargar los datos en un thread en segundo plano y cuando emite los datos resultantes actualiza los datos en la interfaz
 *
 */
public class UpdateLiveWeatherTask extends AsyncTask<Object, Object, CurrentWeather> {

	private MoonNightWOTheme theme;
	
	public UpdateLiveWeatherTask(){
	}
	
	@Override
	protected CurrentWeather doInBackground(Object... params) {
		CurrentWeather cw = null;
		
		Context ctx = null;
		String location = null;
		boolean useTempCelsius = false;
		// The theme is kept in a field so onPostExecute, on the UI thread, can hand it the result.
		theme = null;
		
		// Validamos que los parametros sean los correctos
		if (params != null && params.length == 4) {
			ctx = (Context) params[0];
			location = (String) params[1];
			theme = (MoonNightWOTheme) params[2];
			useTempCelsius = (params[3].equals(Boolean.TRUE));
		}
		
		if (theme != null && location != null && ctx != null){
			CurrentConditions cc = null;
			
			try{
				cc = WeatherUtils.getCurrentConditions(theme.getPrefs(), location, false);
			}catch (Throwable t){
				Debug.e("Error getting current conditions", t);
			}
			if (cc!=null){
				cw = new CurrentWeather(ctx, useTempCelsius);
				cw.setCurrentConditions(cc);
			}
		}
		return cw;
	}
	
	@Override
	protected void onPostExecute(CurrentWeather result) {
		// result may be null; the theme still receives it.
		if (theme != null){
			theme.onLiveWeatherUpdate(result);
		}
	}
}
