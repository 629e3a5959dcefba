/*
 * Runs at process start. It keeps the application context in a static field that other classes use
 * for toasts, and copies the bundled database into place when it is missing or not yet flagged as
 * updated. It then turns on logging, installs the crash handler and schedules a repeating alarm
 * that starts KeepAliveService.
 */
package com.valrato.customs;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.StrictMode;

import com.valrato.customs.db.SQLiteDBHelper;
import com.valrato.customs.service.KeepAliveService;
import com.valrato.customs.util.CommontSharedPreferences;
import com.valrato.customs.util.CrashHandler;
import com.valrato.customs.util.LogUtil;

import java.io.File;

public class MyApplication extends Application {

	public static Context mContext;
	private static final long KEEP_ALIVE_INTERVAL = 4 * 60 * 1000;//毫秒

	@Override
	public void onCreate() {
		super.onCreate();
		if(mContext==null)
			mContext=this.getApplicationContext();
		// The copy runs when fuzhou.db is absent or the preference flag is false. The first branch
		// sets the flag, so on a fresh install the second branch is skipped and the copy happens
		// only once.
		File outFile = getApplicationContext().getDatabasePath("fuzhou.db");
		if (!outFile.exists()) {
			SQLiteDBHelper.copyDataBase(getApplicationContext());
			CommontSharedPreferences.setUpdateDataBase(true);
		}
		if (!CommontSharedPreferences.getUpdateDataBase()) {
			SQLiteDBHelper.copyDataBase(getApplicationContext());
			CommontSharedPreferences.setUpdateDataBase(true);
		}
		initLog();
		initCarsh();
		keepAlive();
	}

	// 初始化异常捕获机制
	private void initCarsh() {
		CrashHandler crashHandler = CrashHandler.getInstance();
		// 注册crashHandler
		crashHandler.init(getApplicationContext());
	}

	private void initLog() {
		LogUtil.openLog();
	}

	// 线程检测
	@SuppressLint("NewApi")
	private void setStrictMode() {
		StrictMode.ThreadPolicy.Builder builder = new StrictMode.ThreadPolicy.Builder().detectAll().penaltyLog();
		StrictMode.VmPolicy.Builder vp = new StrictMode.VmPolicy.Builder().detectAll().penaltyLog();
		StrictMode.setThreadPolicy(builder.build());
		StrictMode.setVmPolicy(vp.build());
	}
	
	private void keepAlive(){
		Intent i = new Intent();  
        i.setClass(this, KeepAliveService.class);  
        i.setAction(getPackageName() + ".ACTION_KEEPALIVE");  
        // With request code 0 and flags 0, a later process start gets a matching PendingIntent,
        // and setRepeating then replaces the earlier alarm instead of adding a second one.
        PendingIntent pi = PendingIntent.getService(this, 0, i, 0);  

        AlarmManager alarmMgr = (AlarmManager)getSystemService(Context.ALARM_SERVICE);  
        // The first alarm fires one interval (4 minutes) from now and then every 4 minutes after,
        // waking the device.
        alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + KEEP_ALIVE_INTERVAL,  
                              KEEP_ALIVE_INTERVAL , pi);  
	}

}
