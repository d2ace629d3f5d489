/*
 * Holds one weather report as strings plus an error code, and moves it across a Cursor boundary.
 * Callers fill it through the setters. toCursor packs it into a one-row MatrixCursor, and
 * fromCursor rebuilds it by reading the columns in the same fixed order, so those two methods must
 * change together.
 */
package com.raldeza.walkingobjectslwp.weather;

import android.database.Cursor;
import android.database.MatrixCursor;

public class CurrentConditions {
	
	public static final int ERRORCODE_NOERROR = 0;
	public static final int ERRORCODE_CONNECTION_ERROR = 1;
	public static final int ERRORCODE_NO_RESPONSE = 2;
	public static final int ERRORCODE_BAD_RESPONSE = 3;
	public static final int ERRORCODE_BAD_XML_RESPONSE = 4;
	public static final int ERRORCODE_SERVICE_ERROR = 5;
	public static final int ERRORCODE_PLACE_NOT_FOUND = 6;
	
	/**
	 * Starts as ERRORCODE_NOERROR, so a fresh instance reports hasValidData() true until setError
	 * is called.
	 */
	private int error = ERRORCODE_NOERROR;
	
	private String responseCity;
	
	private String tempF;
	private String tempC;
	private String humidity;
	private String wind;
	
	/**
	 * Only setConditionsCode sets this, and it does so even for a null code. fromCursor never
	 * restores it because the code is not part of the cursor row.
	 */
	private boolean hasCurrentConditionsCode = false;
	private String conditions;
	private String conditionsCode;
	private String canonicalConditions;
	private String providerErrorDesc;

	public void setError(int errorCode){
		error = errorCode;
	}
	
	public int getError(){
		return error;
	}
	
	public void setReponseCity(String value){
		responseCity = value;
	}
	
	public String getResponseCity(){
		return responseCity;
	}
	
	public void setConditions(String value){
		conditions = value;
	}
	
	public void setHumidity(String value){
		humidity = value;
	}
	
	public void setTempC(String value){
		tempC = value;
	}
	
	public void setTempC(String value, boolean fillInFah){
		setTempC(value);
		if (fillInFah){
			// -1000 marks "not parsed". If parseInt throws, or the value is -1000 or lower, tempF
			// is left as it was.
			int i = -1000;
			try{
				i = Integer.parseInt(value);
			}catch (Exception e){
				//intentionally left blank
			}
			if (i > -1000){
				// Integer division truncates toward zero: 21 gives 189/5 = 37, plus 32 = 69, and
				// -3 gives -27/5 = -5, plus 32 = 27.
				int f = (i*9/5) + 32;
				setTempF(Integer.toString(f));
			}
		}
	}

	public void setTempF(String value){
		tempF = value;
	}
	
	public void setWind(String value){
		wind = value;
	}

	public String getCanonicalConditions() {
		return canonicalConditions;
	}

	public void setCanonicalConditions(String canonicalConditions) {
		this.canonicalConditions = canonicalConditions;
	}

	public String getProviderErrorDesc() {
		return providerErrorDesc;
	}

	public void setProviderErrorDesc(String providerErrorDesc) {
		this.providerErrorDesc = providerErrorDesc;
	}
	
	public String getWind() {
		return wind;
	}

	public String getTempF() {
		return tempF;
	}

	public String getTempC() {
		return tempC;
	}

	public String getHumidity() {
		return humidity;
	}

	public String getConditions() {
		return conditions;
	}

	public String getConditionsCode() {
		return conditionsCode;
	}

	public void setConditionsCode(String conditionsCode) {
		this.conditionsCode = conditionsCode;
		hasCurrentConditionsCode = true;
	}

	/**
	 * Checks only the error code, so any of the string fields may still be null.
	 */
	public boolean hasValidData(){
		return (error == ERRORCODE_NOERROR);
	}
	
	@Override
	public String toString(){
		// Leaves out canonicalConditions and providerErrorDesc.
		StringBuilder sb = new StringBuilder(64);
		sb.append("Error=").append(error).append('\n');
		sb.append("City=").append(responseCity).append('\n');
		sb.append("Conditions=").append(conditions).append('\n');
		sb.append("TempC=").append(tempC).append('\n');
		sb.append("TempF=").append(tempF).append('\n');
		sb.append("Hum=").append(humidity).append('\n');
		sb.append("Wind=").append(wind).append('\n');
		sb.append("Code=").append(conditionsCode).append('\n');
		return sb.toString();
	}

	public MatrixCursor toCursor(){
		// Every column name is an empty string, so readers must find columns by position, as
		// fromCursor does.
		String[] colNames = new String[COLUMNCOUNT_VERSION1];
		for (int i=0; i<colNames.length; i++){
			colNames[i] = "";
		}
		MatrixCursor c = new MatrixCursor(colNames, 1);
		// The order of these ten values must match the read order in fromCursor. conditionsCode is
		// not included.
		c.addRow(new Object[]{VERSION, error, responseCity, wind, tempF, tempC, humidity, conditions, canonicalConditions, providerErrorDesc});
		
		return c;
	}

	private static final int VERSION = 1;
	private static final int COLUMNCOUNT_VERSION1 = 10;
	
	/**
	 * Reads the cursor's current row, so the caller must first move the cursor onto a row. The
	 * version column is read and ignored, so no version check is made.
	 */
	public static CurrentConditions fromCursor(Cursor c){
		CurrentConditions cc = new CurrentConditions();
		int col = 0;
		c.getInt(col++);//VERSION
		cc.setError(c.getInt(col++));//error
		cc.setReponseCity(c.getString(col++));//city
		cc.setWind(c.getString(col++));//wind
		cc.setTempF(c.getString(col++));//tempF
		cc.setTempC(c.getString(col++));//tempC
		cc.setHumidity(c.getString(col++));//humidity
		cc.setConditions(c.getString(col++));//conditions
		cc.setCanonicalConditions(c.getString(col++));//canonicalConditions
		cc.setProviderErrorDesc(c.getString(col++));//providerErrorDesc
		
		return cc;
	}

	public boolean hasConditionsCode() {
		return hasCurrentConditionsCode;
	}
	
}
