/*
 * Holds shared constants for network result codes and a broadcast action, plus a static logout
 * flag.
 */
package com.valrato.customs;

public class CommontDataConfig {
	
	public static final String VPN_SHOTDOWN="com.valrato.customs.vpn_shotdown";
	
	//网络连接错误
	public static final int NET_ERROR=-1;
	
	//网络连接成功
	public static final int NET_SUCCESS=0;

	
	//退出
	public static boolean logoutBoolean=false;
}
