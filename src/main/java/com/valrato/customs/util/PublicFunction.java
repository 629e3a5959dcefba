/*
 * Static helpers shared across the app, most of them reaching Android through the application
 * context in MyApplication.mContext. They cover folder paths under one main directory, created on
 * demand, and file deletion. They also give device and version details, AES encryption and MD5
 * hashing of text, and small image and display conversions.
 */
package com.valrato.customs.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.widget.ImageView;
import android.widget.Toast;

import com.valrato.customs.CommontDataConfig;
import com.valrato.customs.MyApplication;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 公共方法
 */
public class PublicFunction {

	private static final String TAG = "PublicFunction";

	public static void showToast(String msg, int gravity, int duration) {
		Toast toast = Toast.makeText(MyApplication.mContext, msg, duration);
		toast.setGravity(gravity, 0, 0);
		toast.show();
	}

	/**
	 * 网络状态：NET_ERROR 无网络，否则为连接的网络类型
	 */
	public static int getNetworkStatus() {
		ConnectivityManager cm = (ConnectivityManager) MyApplication.mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// Returns the ConnectivityManager network type of the active connection, or NET_ERROR when
		// there is none or it is not connected.
		return (info == null || !info.isConnected()) ? CommontDataConfig.NET_ERROR : info.getType();
	}

	/**
	 * SD卡根目录，没有SD卡时为""
	 */
	public static String getSDPath() {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return Environment.getExternalStorageDirectory().getAbsolutePath();
		}
		return "";
	}

	/**
	 * 应用的主目录：有SD卡时在SD卡上，否则在应用私有目录
	 */
	public static String getMainPath() {
		String root = getSDPath();
		if ("".equals(root)) {
			root = MyApplication.mContext.getFilesDir().getAbsolutePath();
		}
		// Every derived folder below hangs off this one, so switching between SD card and private
		// storage moves them all.
		return folder(root + "/customs");
	}

	public static String getNewsPictureSavePath() {
		return folder(getMainPath() + "/news");
	}

	public static String getDownLoadFilePath() {
		return folder(getMainPath() + "/download");
	}

	public static String getPersonIconPath() {
		// Unlike the other folder getters, this path ends with a slash, so callers can append a
		// file name directly.
		return folder(getMainPath() + "/icon") + "/";
	}

	/**
	 * Creates the folder and any missing parents, but returns the path even if mkdirs fails.
	 */
	private static String folder(String path) {
		File file = new File(path);
		if (!file.exists()) {
			file.mkdirs();
		}
		return path;
	}

	/**
	 * 删除文件夹下的所有文件，保留文件夹
	 */
	public static void delAllFile(String path) {
		File[] files = new File(path).listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				// Subfolders go through delFolder, which empties them by recursing back here and
				// then deletes the folder itself.
				delFolder(file.getAbsolutePath());
			} else {
				file.delete();
			}
		}
	}

	public static void delFolder(String path) {
		delAllFile(path);
		new File(path).delete();
	}

	public static String getVersionName() throws Exception {
		Context context = MyApplication.mContext;
		return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
	}

	/**
	 * 设备唯一标识
	 */
	public static String getDeviceID() {
		String id = Settings.Secure.getString(MyApplication.mContext.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		// A null or blank ANDROID_ID falls back to the hardware serial.
		return judgStrIsNullOrEmpty(id) ? Build.SERIAL : id;
	}

	private static SecretKeySpec key() throws Exception {
		// MD5 yields 16 bytes, so encrypt and decrypt share one 128-bit AES key derived from the
		// package name.
		return new SecretKeySpec(MessageDigest.getInstance("MD5").digest(
				MyApplication.mContext.getPackageName().getBytes("UTF-8")), "AES");
	}

	public static String encrypt(String text) {
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, key());
			return Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
		} catch (Exception e) {
			LogUtil.e(TAG, e.toString());
			// Any failure returns an empty string instead of throwing.
			return "";
		}
	}

	public static String decrypt(String text) {
		// Null or blank input, and any decryption failure such as text not produced by encrypt,
		// all give an empty string.
		if (judgStrIsNullOrEmpty(text)) {
			return "";
		}
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, key());
			return new String(cipher.doFinal(Base64.decode(text, Base64.NO_WRAP)), "UTF-8");
		} catch (Exception e) {
			LogUtil.e(TAG, e.toString());
			return "";
		}
	}

	public static String getMd5Code(String text) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
				// Masking with 0xff makes negative bytes print as two lowercase hex digits, so -1
				// becomes "ff". The 16-byte digest gives 32 characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			LogUtil.e(TAG, e.toString());
			return "";
		}
	}

	/**
	 * 十六进制字符串转为文本（UTF-8）
	 */
	public static String hexStr2Str(String hex) throws UnsupportedEncodingException {
		// Each pair of hex digits makes one byte, so "0aFF" gives 10 and 0xFF; with an odd length
		// the last digit is ignored.
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
		}
		return new String(bytes, "UTF-8");
	}

	public static boolean judgStrIsNullOrEmpty(String str) {
		// Whitespace-only strings count as empty.
		return str == null || "".equals(str.trim());
	}

	/**
	 * 读取assets中的图片，没有时为null
	 */
	public static Bitmap getImageFromAssetsFile(String fileName) {
		try {
			InputStream is = MyApplication.mContext.getAssets().open(fileName);
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			is.close();
			return bitmap;
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * 释放ImageView中的图片
	 */
	public static void releaseImageViewResouce(ImageView imageView) {
		Drawable drawable = imageView.getDrawable();
		// The view drops the drawable before its bitmap is recycled, so it never draws a recycled
		// bitmap.
		imageView.setImageDrawable(null);
		if (drawable instanceof BitmapDrawable) {
			Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
	}

	public static Point getDisplayMetrics() {
		DisplayMetrics dm = MyApplication.mContext.getResources().getDisplayMetrics();
		return new Point(dm.widthPixels, dm.heightPixels);
	}

	public static int dip2px(int dpValue) {
		float scale = MyApplication.mContext.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds to the nearest pixel: 240 dp at density 1.5 is 360.5, which truncates
		// to 360.
		return (int) (dpValue * scale + 0.5f);
	}
}
