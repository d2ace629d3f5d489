/*
 * Turns free location text into a location code through a web lookup, with a one-entry cache in
 * SharedPreferences. getLocationCode first reuses the stored code when the stored text matches.
 * Otherwise _lookup builds a query URL, fetches it over HTTP and runs GeoLocationParser on the
 * body. A successful result overwrites the cached text and code pair.
 */
package com.raldeza.walkingobjectslwp.weather.yahoo;

import android.content.SharedPreferences;

import com.raldeza.walkingobjectslwp.util.Debug;

import java.io.InputStream;
import java.net.URLEncoder;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/** class that provides yahoo location code lookup from location names or coordinates */
public class GeoLocationResolver {
	
	private final static String QUERY_PREFIX1 = "http://query.yahooapis.com/v1/public/yql?q="; //$NON-NLS-1$
	private final static String QUERY_PREFIX2 = "select * from geo.places where text=\""; //$NON-NLS-1$
	private final static String QUERY_SUFIX = "&format=xml"; //$NON-NLS-1$
	private final static String USER_AGENT = "Mozilla/5.0 (Windows NT 5.1; rv:15.0) Gecko/20100101 Firefox/15.0"; //$NON-NLS-1$
	private final static String HEADER_USERAGENT = "User-Agent"; //$NON-NLS-1$

	private static final String KEY_LAST_LOCATION_TEXT = "geo.lastloctext"; //$NON-NLS-1$
	private static final String KEY_LAST_LOCATION_CODE = "geo.lastloccode"; //$NON-NLS-1$
	
	
	/**
	 * Returns null for null or blank text and when the lookup does not succeed.
	 */
	public static String getLocationCode(SharedPreferences prefs, String location) {
		if (location == null || location.trim().length() == 0) return null;
		String code = null;
		// is the last resolution location reusable?
		String lastLocText = prefs.getString(KEY_LAST_LOCATION_TEXT, null);
		// The match is exact and case-sensitive, so "Paris" and "paris " each need their own
		// network lookup.
		if (lastLocText != null && location.equals(lastLocText)) {
			String lastLocCode =  prefs.getString(KEY_LAST_LOCATION_CODE, null);
			if (lastLocCode != null) code = lastLocCode;
		}
		if (code == null) {
			// need to find out the code for this text
			GeoLocation loc = _lookup(location);
			// Only a result that isOK accepts is stored, so a failed lookup is attempted again on
			// the next call.
			if (loc != null && loc.isOK()) {
				code = loc.getCode();
				// persist result as the last used code for next time
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString(KEY_LAST_LOCATION_CODE, code);
				editor.putString(KEY_LAST_LOCATION_TEXT, location);
				editor.commit();
			}
		}
		return code;
	}
	
	private static GeoLocation _lookup(String location) {
		DefaultHttpClient client = new DefaultHttpClient();
		GeoLocation loc = new GeoLocation();
		// For location Paris, the text select * from geo.places where text="Paris" is URL-encoded
		// and put between the prefix and &format=xml. The host may be swapped by serviceUrl.
		String query = WeatherManager.serviceUrl(QUERY_PREFIX1)+URLEncoder.encode(QUERY_PREFIX2+location+"\"")+QUERY_SUFIX; //$NON-NLS-1$
		HttpGet get = new HttpGet(query);
		get.setHeader(HEADER_USERAGENT,USER_AGENT);
		HttpResponse response = null;
		try {
			response = client.execute(get);
		} catch (Exception e) {
			Debug.e("Error getting geo info", e); //$NON-NLS-1$
			// response stays null here, so the check below also calls setError, this time with 3.
			loc.setError(1);
		}
		if (response == null || response.getStatusLine() == null || response.getStatusLine().getStatusCode() != 200) {
			Debug.e("Error geo: no response"); //$NON-NLS-1$
			loc.setError(3);
		} else {
			InputStream is = null;
			try {
				is = response.getEntity().getContent();
				SAXParserFactory factory = SAXParserFactory.newInstance();
				// GeoLocationParser matches local names, which only a namespace-aware parser fills.
				factory.setNamespaceAware(true);
				SAXParser parser = factory.newSAXParser();
				// The parser writes its code, fields and error numbers into loc. An exception
				// thrown out of parse records error 2 instead.
				parser.parse(is,new GeoLocationParser(loc),null);
			} catch (Exception e) {
				Debug.e("Error parsing geo info", e); //$NON-NLS-1$
				loc.setError(2);
			} finally {
				// Closing errors are swallowed so that loc is still returned.
				if (is != null) try { is.close(); } catch (Throwable th) { }
			}
		}
		return loc;		
	}

}
