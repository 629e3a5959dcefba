/*
 * Callback interface declaring activityFinish and reload for implementers to provide.
 */
package com.valrato.customs.util;

public interface BackListener {
	public void activityFinish();
	public void reload();
}
