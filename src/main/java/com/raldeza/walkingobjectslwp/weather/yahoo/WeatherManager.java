package com.raldeza.walkingobjectslwp.weather.yahoo;

import com.raldeza.walkingobjectslwp.util.Debug;
import com.raldeza.walkingobjectslwp.weather.CurrentConditions;

import java.io.InputStream;
import java.net.URLEncoder;
import java.util.Locale;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/** class that provides YahooWeather service access */
public class WeatherManager {
	
	
	private final static String QUERY_PREFIX = "http://weather.yahooapis.com/forecastrss?u=c&w="; //$NON-NLS-1$
	private final static String USER_AGENT = "Mozilla/5.0 (Windows NT 5.1; rv:15.0) Gecko/20100101 Firefox/15.0"; //$NON-NLS-1$
	private final static String HEADER_LANGUAGE = "Accept-Language"; //$NON-NLS-1$
	private final static String HEADER_USERAGENT = "User-Agent"; //$NON-NLS-1$

	/** System property with a host[:port] that takes the place of the service hosts, when set. */
	public final static String PROP_SERVICE_HOST = "weather.service.host"; //$NON-NLS-1$

	/**
	 * One shared instance, which reuses a single DefaultHttpClient. Only getInstance is
	 * synchronized.
	 */
	private static WeatherManager instance;
	
	private DefaultHttpClient client;
	
	public static synchronized WeatherManager getInstance() {
		if (instance == null) instance = new WeatherManager();
		return instance;
	}
	
	private WeatherManager() {
		client = new DefaultHttpClient();
	}
	
	/** The given service address, its host replaced by the one PROP_SERVICE_HOST names. */
	static String serviceUrl(String url) {
		String host = System.getProperty(PROP_SERVICE_HOST);
		return host == null ? url : url.replaceFirst("//[^/]+/", "//" + host + "/"); //$NON-NLS-1$
	}

	/**
	 * Never returns null; failures are reported through error codes. Code 1 means execute threw, 2
	 * means no or non-200 response, and 3 means parsing threw. The parser itself may add 4 or 5.
	 */
	public CurrentConditions getCurrentConditions(boolean localized, String locationCode) {
		CurrentConditions cc = new CurrentConditions();
		String query = serviceUrl(QUERY_PREFIX)+URLEncoder.encode(locationCode);
		HttpGet get = new HttpGet(query);
		// Fixed English keeps condition text matchable by the English keywords in CurrentWeather's
		// text fallback.
		if (!localized) { // we will always get data in english
			get.setHeader(HEADER_LANGUAGE,"en-us"); //$NON-NLS-1$
		} else {
			// let the API translate to the user's locale
			get.setHeader(HEADER_LANGUAGE, Locale.getDefault().getLanguage());
		}
		get.setHeader(HEADER_USERAGENT,USER_AGENT);
		HttpResponse response = null;
		try {
			response = client.execute(get);
		} catch (Exception e) {
			Debug.e("Error getting weather info", e); //$NON-NLS-1$
			cc.setError(CurrentConditions.ERRORCODE_CONNECTION_ERROR);
		}
		// Also reached after a connection error, because response stays null then.
		if (response == null || response.getStatusLine() == null || response.getStatusLine().getStatusCode() != 200) {
			Debug.e("Error: no response"); //$NON-NLS-1$
			cc.setError(CurrentConditions.ERRORCODE_NO_RESPONSE);
		} else {
			InputStream is = null;
			try {
				is = response.getEntity().getContent();
				SAXParser parser = SAXParserFactory.newInstance().newSAXParser();
				parser.parse(is,new CurrentConditionsParser(cc),null);
			} catch (Exception e) {
				Debug.e("Error parsing weather info", e); //$NON-NLS-1$
				cc.setError(CurrentConditions.ERRORCODE_BAD_RESPONSE);
			} finally {
				if (is != null) try { is.close(); } catch (Throwable th) { }
			}
		}
		return cc;
	}

	/**
	 * Always true: this service is queried by location code, resolved through GeoLocationResolver.
	 */
	public boolean useLocationCodes() {
		return true;
	}

}
