/*
 * Downloads one package file on its own thread into a timestamped temp file under the app's files
 * directory, and reports to a VersionDownloadHandler through messages. Each chunk read sends
 * INCREASE_PROGRESS with a percentage. The finally block decides the outcome by comparing the temp
 * file's length with the server's Content-Length. On a match it renames the file to its final name
 * and sends FINISHED_PROGRESS with the path; otherwise it deletes the file and sends
 * DOWNLODAD_FAIL. An interrupt from the handler stops the read loop and suppresses the failure
 * message.
 */
package com.bridanix.autoupdatelib;

import android.content.Context;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadFile extends Thread {
	/**
	 * Content-Length from the server, compared in finally with the temp file length to decide
	 * whether the download is complete.
	 */
	private int fileSize;
	private Context context;
	private String urlDownload;
	private VersionDownloadHandler handler;
	private String fileName;// 文件名称

	protected DownloadFile(Context context, String url,
			VersionDownloadHandler h) {
		this.context = context;
		this.urlDownload = url;
		this.handler = h;
		// The final name is the last URL path segment, e.g. .../app/x.apk gives x.apk; a URL with
		// no slash falls back to auto.apk.
		int pos = this.urlDownload.lastIndexOf("/");
		if (pos != -1) {
			fileName = this.urlDownload.substring(pos + 1);
		} else {
			fileName = "auto.apk";
		}
	}

	@Override
	public void run() {
		InputStream is = null;
		FileOutputStream fos = null;
		File myTempFile = null;
		String currentTempFilePath=null;
		try {
			URL myURL = new URL(urlDownload);
			HttpURLConnection conn = (HttpURLConnection) myURL.openConnection();
			conn.connect();
			is = conn.getInputStream();
			fileSize = conn.getContentLength();

			// A missing or zero length is an error, because completion is later judged only by
			// matching this size.
			if (fileSize <= 0) {
				throw new RuntimeException("文件未知大小");
			}
			if (is == null) {
				throw new RuntimeException("stream is null");
			}
			String sd = getMainPath();
			if (sd == null) {
				Message msg = handler.obtainMessage();
				msg.what = VersionDownloadHandler.DOWNLODAD_FAIL;
				msg.sendToTarget();
				return;
			}
			// The timestamp suffix gives each attempt its own temp file, e.g. x.apk_<millis>.temp.
			myTempFile = new File(getMainPath(), fileName + "_"
					+ System.currentTimeMillis() + ".temp");
			currentTempFilePath = myTempFile.getAbsolutePath();
			fos = new FileOutputStream(myTempFile);
			byte buf[] = new byte[1024];
			int downLoadFileSize = 0;
			do {
				int numread = is.read(buf);
				// 取消下载时中断线程，停止读取
				if (numread <= 0 || isInterrupted()) {
					break;
				}
				fos.write(buf, 0, numread);
				downLoadFileSize += numread;
				// 更新进度
				Message msg = handler.obtainMessage();
				msg.what = VersionDownloadHandler.INCREASE_PROGRESS;
				// Long arithmetic keeps 100 times the byte count from overflowing int on large
				// files; e.g. 512 of 2048 bytes gives 25.
				msg.arg1 = (int) (100L * downLoadFileSize / fileSize);
				msg.sendToTarget();

			} while (true);

		} catch (Exception e) {
			// 临时文件已建时由finally发送失败消息
			if (myTempFile == null) {
				Message msg = handler.obtainMessage();
				msg.what = VersionDownloadHandler.DOWNLODAD_FAIL;
				msg.sendToTarget();
			}
			e.printStackTrace();
			// The partial file is removed here, so its length no longer matches fileSize and
			// finally takes the failure branch.
			if (currentTempFilePath != null) {
				File myFile = new File(currentTempFilePath);
				if (myFile.exists()) {
					myFile.delete();
				}
			}
		} finally {
			// 文件大小与服务端一致时视为下载完成，否则删除临时文件
			if (myTempFile != null) {
				if (fileSize == myTempFile.length()) {
					// An older file with the same name is deleted first so the rename can take its
					// place.
					File file = new File(getMainPath() + "/" + fileName);
					if (file.exists()) {
						file.delete();
					}
					myTempFile.renameTo(file);
					// 私有目录中的安装包须可供安装程序读取
					file.setReadable(true, false);
					Message msg = handler.obtainMessage();
					msg.what = VersionDownloadHandler.FINISHED_PROGRESS;
					msg.obj = file.getAbsolutePath();

					msg.sendToTarget();
				} else {
					if (myTempFile.exists()) {
						myTempFile.delete();
					}
					// 取消下载时不提示失败
					if (!isInterrupted()) {
						Message msg = handler.obtainMessage();
						msg.what = VersionDownloadHandler.DOWNLODAD_FAIL;
						msg.sendToTarget();
					}
				}
			}

			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

	}

	// 安装包存于应用私有目录，其他应用无法替换
	private String getMainPath() {
		return context.getFilesDir().getAbsolutePath();
	}

}
