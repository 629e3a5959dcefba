/*
 * Stand-in for the SSL VPN SDK's exception (the SDK cannot be had here).
 */
package com.sangfor.ssl;

public class SFException extends Exception {
	public SFException(String message) {
		super(message);
	}
}
