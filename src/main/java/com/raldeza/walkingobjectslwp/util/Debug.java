/*
 * Sends app logging through one Android log tag: i and d drop their messages, while e and w pass
 * theirs to Log at error and warning level.
 */
package com.raldeza.walkingobjectslwp.util;

import android.util.Log;

public class Debug {

	public static final boolean DEBUG = false;
	
	private static final String TAG = "WALKING_OBJECTS_LWP";
	
	// info logging is disabled
	public static void i(String s){
	}
	
	// debug logging is disabled
	public static void d(String s){
	}
	
	public static void e(String s){
		Log.e(TAG, s);
	}
	
	public static void e(String s, Throwable t){
		Log.e(TAG, s, t);
	}
	
	public static void w(Throwable e) {
		Log.w(TAG, e);
		
	}


}
