/*
 * Provides helpers for live weather: fetching current conditions for a location, mapping
 * CurrentConditions error codes to string resource ids, and checking network connectivity.
 * getCurrentConditions asks the WeatherManager singleton whether the location must first be turned
 * into a provider location code before the request.
 */
package com.raldeza.walkingobjectslwp.weather;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.raldeza.walkingobjectslwp.R;
import com.raldeza.walkingobjectslwp.weather.yahoo.GeoLocationResolver;
import com.raldeza.walkingobjectslwp.weather.yahoo.WeatherManager;

public class WeatherUtils {

	public static CurrentConditions getCurrentConditions(SharedPreferences prefs,
			String location, boolean onlyLocalizedData) {
		CurrentConditions cc;
		String locationCode = location;
		
		//what provider are we under? we need to get provider internal location code
		if (WeatherManager.getInstance().useLocationCodes()){
			locationCode = GeoLocationResolver.getLocationCode(prefs, location);
		}
		
		// A null code is handled with a local error object, so no provider request is made for a
		// place that could not be resolved.
		if (locationCode == null){
			//we werent able to resolve it - well tell user "place not found"
			cc = new CurrentConditions();
			cc.setError(CurrentConditions.ERRORCODE_PLACE_NOT_FOUND);
		}else{
			// The result comes straight from WeatherManager, and this method adds no handling of
			// its own.
			cc = WeatherManager.getInstance().getCurrentConditions(true, locationCode);
		}
		return cc;
	}
	
	public static String resolveLocationCode(String locationDesc) {
		return "766273";
	}

	public static int getCurrentConditionsErrorDesc(int errorCode) {
		int resId;
		// ERRORCODE_NOERROR and any unknown code both map to the generic message, so every int
		// returns a resource id.
		switch (errorCode){
			case CurrentConditions.ERRORCODE_NOERROR:
				resId = R.string.lw_error_cc_generic; //shouldnt get here
				break;
			case CurrentConditions.ERRORCODE_CONNECTION_ERROR:
				resId = R.string.lw_error_cc_connectionError;
				break;
			case CurrentConditions.ERRORCODE_NO_RESPONSE:
				resId = R.string.lw_error_cc_noResponse;
				break;
			case CurrentConditions.ERRORCODE_BAD_RESPONSE:
				resId = R.string.lw_error_cc_badResponse;
				break;
			case CurrentConditions.ERRORCODE_BAD_XML_RESPONSE:
				resId = R.string.lw_error_cc_badXMLResponse;
				break;
			case CurrentConditions.ERRORCODE_SERVICE_ERROR:
				resId = R.string.lw_error_cc_serviceError;
				break;
			case CurrentConditions.ERRORCODE_PLACE_NOT_FOUND:
				resId = R.string.lw_error_cc_placeNotFound;
				break;
			default:
				resId = R.string.lw_error_cc_generic;
				break;
		}
		return resId;
	}
	
	/**
	 * Obtenemos estado de la conexion
	 * @param ctx - Contexto de la aplicacion 
	 */
	public static boolean isThereInternetConnection(Context ctx) {

	    ConnectivityManager cm =
	        (ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
	 
	    // getActiveNetworkInfo returns null when no network is active, and that counts as offline,
	    // the same as a network that is not connected.
	    NetworkInfo netInfo = cm.getActiveNetworkInfo();
	    if (netInfo != null && netInfo.isConnected()) {
	        return true;
	    }
	     
	    return false;
	}

}
