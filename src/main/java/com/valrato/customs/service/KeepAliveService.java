/*
 * A started service that re-checks login and VPN state on each start. When the stored login flag
 * is false it stops itself; when true it asks VpnManager for the VPN state and, if that check
 * returns false, sends a VPN_SHOTDOWN broadcast through the application context. It keeps no state
 * between starts, and the static stop helper lets any Context end it.
 */
package com.valrato.customs.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.valrato.customs.CommontDataConfig;
import com.valrato.customs.MyApplication;
import com.valrato.customs.util.CommontSharedPreferences;
import com.valrato.customs.util.LogUtil;
import com.valrato.customs.util.VpnManager;

// 检查登录和VPN状态，VPN异常时发出广播通知
public class KeepAliveService extends Service {
	private static final String TAG = KeepAliveService.class.getSimpleName();

	public KeepAliveService() {	}
	public static void stop(Context mContext) {
		Intent it = new Intent(mContext, KeepAliveService.class);
		mContext.stopService(it);
	}

	@Override
	public void onCreate() {
		super.onCreate();

		LogUtil.i(TAG, "KeepAliveService onCreate");
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		LogUtil.i(TAG, "KeepAliveService onStart");
		
		if(!CommontSharedPreferences.getLoginStatus()){
			LogUtil.i(TAG, "未登录");
			Intent it = new Intent(this, KeepAliveService.class);
			stopService(it);
		}else{
			if(VpnManager.checkVpnStatus()){
				LogUtil.i("VPN状态正常");
			}else{
				Intent vpn_wrong = new Intent(CommontDataConfig.VPN_SHOTDOWN);
				MyApplication.mContext.sendBroadcast(vpn_wrong);
			}
		}
	}

	/**
	 * Only logs the message it receives.
	 */
	class MyVpnCallback implements VpnManager.VpnCallBack {
		@Override
		public void onBack(int code, String msg) {
			LogUtil.i(msg);
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means no client can bind, so the service is driven only by start and stop
		// calls.
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
}
