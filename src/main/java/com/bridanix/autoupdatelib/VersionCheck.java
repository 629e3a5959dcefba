/*
 * Runs a throttled remote version check on a background thread and turns the result into messages
 * for a VersionDownloadHandler it creates. run first compares the last check time in shared
 * preferences with checkInterval. If enough time has passed, it records the new time, fetches the
 * server text, splits it into semicolon fields and compares the server version code with the
 * installed one for packageName. A missing package sends NOT_INSTALLED with the download URL, and
 * a newer server code sends HAS_NEWVERSION with display data. Otherwise it sends IS_NEWVERSION,
 * while a null response sends DOWNLODAD_FAIL.
 */
package com.bridanix.autoupdatelib;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Message;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class VersionCheck extends Thread {
	private String URL_VERSIONCHECK;
	private Context context;
	private VersionDownloadHandler handler;
	private String packageName;
	/**
	 * Minimum milliseconds between checks; 0 lets every run go ahead.
	 */
	private long checkInterval = 0;
	private static final String TAG = "VersionCheck";

	private static final String CHECKUPDATE = "YUEXUN_CHECK_VERSION";

	public VersionCheck(Context con, String urlVersionCheck,
			String packageName, long checkInterval) {
		Log.i(TAG, "VersionCheck");
		// Handler's no-argument constructor binds to the calling thread's Looper, so this
		// constructor must run on a thread that has one, usually the main thread, for the UI
		// messages to be handled there.
		this.handler = new VersionDownloadHandler(con);
		this.context = con;
		this.URL_VERSIONCHECK = urlVersionCheck;
		this.packageName = packageName;
		this.checkInterval = checkInterval;
	}

	/**
	 * 判断别名为packageName的app是否存在
	 * 
	 * @return
	 */
	private boolean isPackageInstalled() {
		boolean has = true;
		PackageInfo pi = null;
		try {
			pi = context.getPackageManager().getPackageInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			pi = null;
			e.printStackTrace();
		}
		if (pi == null) {
			has = false;
		}
		return has;
	}

	/**
	 * 获取已安装的程序的版本号<br/>
	 * 
	 * @return 已安装程序的版本号
	 */
	private int getVersionCode() {
		// Stays -1 when the package is not found, so any server code of 0 or more counts as newer.
		int code = -1;
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(
					packageName, 0);
			code = pi.versionCode;

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return code;
	}

	/**
	 * 获取远程版本信息
	 * 
	 * @param url
	 * @return
	 */
	private String getServerdata(final String url) {
		if (url == null || "".equals(url)) {
			throw new NullPointerException("url 不能为null");
		}
		HttpURLConnection connection = null;
		InputStream is = null;
		BufferedReader reader = null;
		String result = null;

		try {
			URL getulr = new URL(url);
			connection = (HttpURLConnection) getulr.openConnection();
			connection.connect();
			is = connection.getInputStream();
			reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			String temp = null;
			// Lines are joined without separators; result stays null for an empty body or after
			// any exception, which run treats as a server error.
			while ((temp = reader.readLine()) != null) {
				if (result == null) {
					result = temp;
				} else {

					result += temp;
				}
			}
			reader.close();
			connection.disconnect();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}

		return result;
	}

	@Override
	public void run() {
		SharedPreferences prefer = context.getSharedPreferences(CHECKUPDATE,
				Context.MODE_PRIVATE);
		long lastCheckTime = prefer.getLong("versionCheckTime", 0);
		// The time is stored before the network call, so a failed check still waits a full
		// interval; e.g. with a one-day interval, a check at noon blocks further runs until noon
		// the next day.
		if ((System.currentTimeMillis() - lastCheckTime) >= this.checkInterval) {
			SharedPreferences.Editor editor = prefer.edit();
			editor.putLong("versionCheckTime", System.currentTimeMillis());
			editor.commit();
		} else {
			return;
		}
		String serverData = getServerdata(URL_VERSIONCHECK);// 获取远程版本信息

		if (serverData == null) {
			Log.e("caik", "服务端数据不能为Null");
			// 服务端错误
			sendHandlerMsg(VersionDownloadHandler.DOWNLODAD_FAIL, "");

		} else {
			// 服务端数据格式：versionCode,versionName;下载地址;是否强制升级;...;更新说明

			String[] str = serverData.split(";");
			// A reply with fewer than five fields is ignored, and no message reaches the handler.
			if (str.length >= 5) {
				Log.i(TAG, "服务端数据 ：" + serverData);

				// 判断当前app是否已安装
				if (!this.isPackageInstalled()) {
					sendHandlerMsg(VersionDownloadHandler.NOT_INSTALLED, str[1]);
				} else {
					String[] strs = str[0].split(",");
					// 对比版本

					String[] retrunobject = null;
					int lCode = this.getVersionCode();
					int sCode;// 服务端编码
					try {
						// An unparsable server code ends the check without notifying the UI.
						sCode = Integer.parseInt(strs[0].trim());
					} catch (Exception e) {
						e.printStackTrace();
						return;
					}

					int what;
					if (sCode > lCode) {
						// The array order matches what the handler reads: version name, download
						// URL, description (field 4) and force flag (field 2).
						what = VersionDownloadHandler.HAS_NEWVERSION;
						// 服务端有新版本需要更新，生成所需参数
						retrunobject = new String[] { strs[1], str[1], str[4],
								str[2] };
					} else {
						what = VersionDownloadHandler.IS_NEWVERSION;
					}
					// 通知UI刷新
					sendHandlerMsg(what, retrunobject);

				}
			}

		}

	}

	@SuppressWarnings("unused")
	private String readFromAsset() {
		String updateInfo = null;
		try {
			InputStream is = context.getAssets().open("LatestVersion.txt");
			int size = is.available();

			// Read the entire asset into a local byte buffer.
			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();

			// Convert the buffer into a string.
			updateInfo = new String(buffer, "UTF-8");

		} catch (IOException e) {
			e.printStackTrace();
		}

		return updateInfo;
	}

	/**
	 * 发起一个Msg
	 * 
	 * @param what
	 * @param obj
	 */
	private void sendHandlerMsg(int what, Object obj) {
		// Messages obtained from the handler are delivered on its looper thread, where
		// handleMessage casts obj according to the what code.
		Message msg = handler.obtainMessage();
		msg.what = what;
		msg.obj = obj;
		msg.sendToTarget();
	}

}
