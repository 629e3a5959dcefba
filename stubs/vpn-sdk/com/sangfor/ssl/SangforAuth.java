/*
 * Stand-in for the SSL VPN SDK (a sign-in service that cannot be had here). It connects nowhere:
 * it keeps the state a real tunnel would report and answers through the delegate with the result
 * codes VpnManager reads: vpnInit with an address and port gives 1, else -2 with a reason;
 * vpnLogin(1) with a non-empty name and password gives 2 with auth type 17 and status 5, else -1;
 * vpnLogout gives 3 and status 0.
 */
package com.sangfor.ssl;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class SangforAuth {
	private static SangforAuth instance;
	private final Map<String, String> loginParams = new HashMap<String, String>();
	private IVpnDelegate delegate;
	private int status;
	private String error = "";
	private int port;

	public static synchronized SangforAuth getInstance() {
		if (instance == null) {
			instance = new SangforAuth();
		}
		return instance;
	}

	public void init(Context context, IVpnDelegate delegate, int mode) throws SFException {
		if (context == null || delegate == null) {
			throw new SFException("context and delegate are required");
		}
		this.delegate = delegate;
	}

	public void setLoginParam(String key, String value) {
		loginParams.put(key, value);
	}

	public boolean vpnInit(long host, int port) {
		this.port = port;
		if (host == 0 || port <= 0 || port > 65535) {
			error = "VPN服务器地址或端口无效";
			callback(-2, 0);
			return false;
		}
		callback(1, 0);
		return true;
	}

	public boolean vpnLogin(int authType) {
		String name = loginParams.get("NamePasswordAuth.name");
		String password = loginParams.get("NamePasswordAuth.password");
		if (authType == 1 && name != null && name.length() > 0 && password != null && password.length() > 0) {
			status = 5;
			callback(2, 17);
		} else {
			status = 0;
			error = "用户名或密码错误";
			callback(-1, 0);
		}
		return true;
	}

	public int vpnQueryStatus() {
		return status;
	}

	public String vpnGeterr() {
		return error;
	}

	public boolean vpnLogout() {
		status = 0;
		callback(3, 0);
		return true;
	}

	public void vpnQuit() {
		status = 0;
	}

	private void callback(int result, int authType) {
		if (delegate != null) {
			delegate.vpnCallback(result, authType);
		}
	}
}
