/*
 * Stand-in for the SSL VPN SDK's delegate interface (the SDK cannot be had here). Only the
 * members the app calls; see SangforAuth.
 */
package com.sangfor.ssl;

public interface IVpnDelegate {
	void vpnCallback(int vpnResult, int authType);

	void reloginCallback(int status, int result);

	void vpnRndCodeCallback(byte[] code);
}
