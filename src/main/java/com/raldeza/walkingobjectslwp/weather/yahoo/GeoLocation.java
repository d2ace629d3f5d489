package com.raldeza.walkingobjectslwp.weather.yahoo;

/**
 * Place found by GeoLocationResolver: its location code (woeid), country and admin areas. error is
 * 0 while the lookup went well.
 */
public class GeoLocation {

	private String code;
	private String country;
	private String admin1;
	private String admin2;
	private String admin3;
	private int error = 0;

	public boolean isOK() {
		return error == 0;
	}

	public String getCode() { return code; }
	public void setCode(String code) { this.code = code; }
	public void setCountry(String country) { this.country = country; }
	public void setAdmin1(String admin1) { this.admin1 = admin1; }
	public void setAdmin2(String admin2) { this.admin2 = admin2; }
	public void setAdmin3(String admin3) { this.admin3 = admin3; }
	public int getError() { return error; }
	public void setError(int error) { this.error = error; }
}
