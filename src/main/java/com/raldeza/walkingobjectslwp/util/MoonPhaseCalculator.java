/*
 * Computes a day count from 0 to 29 within the lunar cycle for today's date and maps it onto eight
 * phase segments. Both public methods read today's day, 1-based month and year and pass them to
 * calculateMoonPhase. calculateCurrentMoonPhase returns the raw count, and
 * calculateCurrentMoonPhaseSegment groups it into a segment.
 */
package com.raldeza.walkingobjectslwp.util;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class MoonPhaseCalculator {

	public static final int MOON_NEW_0 = 0;
	public static final int MOON_INC_33 = 1;
	public static final int MOON_INC_50 = 2;
	public static final int MOON_INC_66 = 3;
	public static final int MOON_FULL_100 = 4;
	public static final int MOON_DEC_66 = 5;
	public static final int MOON_DEC_50 = 6;
	public static final int MOON_DEC_33 = 7;
	
	
	/**
	 * Calculates the current moon phase
	 */
	public static int calculateCurrentMoonPhase() {
		
		GregorianCalendar cal = new GregorianCalendar();
		int day = cal.get(Calendar.DAY_OF_MONTH);
		int month = cal.get(Calendar.MONTH)+1;
		int year = cal.get(Calendar.YEAR); 
		
		int phase = calculateMoonPhase(day, month, year);
		return phase;
	}

	/**
	 * Calcula en que segmento de la luna (MOON_NEW_0 .. MOON_DEC_33) nos encontramos en la fecha actual
	 */
	public static int calculateCurrentMoonPhaseSegment() {
		GregorianCalendar cal = new GregorianCalendar();
		int day = cal.get(Calendar.DAY_OF_MONTH);
		int month = cal.get(Calendar.MONTH)+1;
		int year = cal.get(Calendar.YEAR); 
		
		int aux = calculateMoonPhase(day, month, year);
		int phase;
		// Counts of 0, 1 and 29 fall outside this range and become MOON_NEW_0. A count of 5 fails
		// every test down to > 5 and gives MOON_INC_33, while 15 stops at > 13 and gives
		// MOON_FULL_100.
		if (aux <= 28 && aux >= 2){
			
    		if (aux > 24){
    			phase = MOON_DEC_33;
    		}else if (aux > 20){
    			phase = MOON_DEC_50;
    		}else if (aux > 16) {
    			phase = MOON_DEC_66;
    		}else if (aux > 13){
    			phase = MOON_FULL_100;
    		}else if (aux > 9){
    			phase = MOON_INC_66;
			}else if (aux > 5){
    			phase = MOON_INC_50;
			}else{
    			phase = MOON_INC_33;
			}
			
		}else{
			//TODO hacer algo diferente cuando las fases no son correctas??
			phase = MOON_NEW_0;
		}
		return phase;
	}
	
	private static int calculateMoonPhase(int day, int month, int year) {

		// Example for 15 Jan 2024: r = 24 % 19 = 5, then (55 % 30) + 1 + 15 = 41, plus 2 for
		// January gives 43. 43 - 8.3 rounds to 35, and 35 % 30 = 5.
		int r = year % 100;
		r %= 19;
		if (r > 9)
			r -= 19;

		r = ((r * 11) % 30) + month + day;
		if (month < 3)
			r += 2;
		
		double ag = year < 2000 ? 4.0 : 8.3;
		double aux1 = r - ag;
		int phase = (int)(Math.round(aux1) % 30);
		// Java's % keeps the sign of the dividend, so the result can be negative. For 1 Mar 2012:
		// r = -7, then (-77 % 30) + 3 + 1 = -13, -13 - 8.3 rounds to -21, and -21 + 30 = 9.
		if (phase < 0){
			phase += 30;
		}
		return phase;
	}
	
	public static void main(String[] args) {
		System.out.println("Current moon phase is: " + calculateCurrentMoonPhase());
	}

}
