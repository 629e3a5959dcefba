/*
 * Thread that downloads one URL into a temporary file in the main folder and checks the byte count
 * against the Content-Length. It then renames the file into the news picture folder and sends
 * message 2015 to the handler. Failures are only logged.
 */
package com.valrato.customs.util;

import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载新闻图片到新闻图片目录，完成后发送消息2015
 */
public class DownLoadFile extends Thread {
	private static final String TAG = "DownLoadFile";
	private String url;
	private String fileName;
	private Handler handler;

	public DownLoadFile(String url, String fileName, Handler handler) {
		this.url = url;
		this.fileName = fileName;
		this.handler = handler;
	}

	@Override
	public void run() {
		// 先写到新闻图片目录之外，下载完整后再移入，目录中只有完整的图片
		File temp = new File(PublicFunction.getMainPath(), fileName + ".tmp");
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new Exception("服务端返回状态：" + conn.getResponseCode());
			}
			InputStream is = conn.getInputStream();
			OutputStream os = new FileOutputStream(temp);
			byte[] buffer = new byte[4096];
			int length;
			long total = 0, expected = conn.getContentLength();
			while ((length = is.read(buffer)) != -1) {
				os.write(buffer, 0, length);
				total += length;
			}
			os.close();
			is.close();
			conn.disconnect();
			// 连接中断时读取也会正常结束，长度不符即为下载失败
			if (expected >= 0 && total != expected) {
				throw new Exception("下载不完整：" + total + "/" + expected);
			}
			// The news folder lies under the main folder, so the rename stays on one file system;
			// the message goes out only if the rename succeeds.
			if (temp.renameTo(new File(PublicFunction.getNewsPictureSavePath(), fileName))) {
				handler.sendEmptyMessage(2015);
			}
		} catch (Exception e) {
			LogUtil.e(TAG, "下载失败：" + url + "，" + e.toString());
		} finally {
			// After a successful rename the temporary path no longer exists, so this only removes
			// partial downloads.
			temp.delete();
		}
	}
}
