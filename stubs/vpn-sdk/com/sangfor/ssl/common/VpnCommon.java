/*
 * Stand-in for the SSL VPN SDK's address helper (the SDK cannot be had here).
 */
package com.sangfor.ssl.common;

public class VpnCommon {
	/** "a.b.c.d" as the number a*2^24 + b*2^16 + c*2^8 + d; 0 for text that is no IPv4 address. */
	public static long ipToLong(String ip) {
		String[] parts = ip == null ? new String[0] : ip.trim().split("\\.");
		if (parts.length != 4) {
			return 0;
		}
		long result = 0;
		for (String part : parts) {
			try {
				int value = Integer.parseInt(part);
				if (value < 0 || value > 255) {
					return 0;
				}
				result = (result << 8) | value;
			} catch (NumberFormatException e) {
				return 0;
			}
		}
		return result;
	}
}
