/*
 * Pairs a string with a float width, both fixed at construction.
 */
package com.raldeza.walkingobjectslwp.util;

public class MeassuredText {
	public final String text;
	public final float width;
	
	public MeassuredText(String text, float width){
		this.text = text;
		this.width = width;
	}
}
