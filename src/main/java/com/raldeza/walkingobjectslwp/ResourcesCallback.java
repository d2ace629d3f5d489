/*
 * Declares a single-method callback, taking no arguments and returning nothing, for signalling a
 * resources change.
 */
package com.raldeza.walkingobjectslwp;

public interface ResourcesCallback {
	public void resourcesChanged();
}
