/*
 * Hosts a Cordova web view that loads the URL from the launching intent, exposes a WebApp
 * JavaScript bridge and handles file downloads the page starts. The download listener builds a
 * file name from the Attach_ID query parameter and the Content-Disposition header. If that file
 * already exists under the download folder it is opened; otherwise a DownloadFile thread is
 * started. That thread streams the response to disk and posts progress (what 2), success with the
 * path (what 1) or failure (what 0) to a main-thread handler, which drives one shared
 * ProgressDialog and opens the finished file. Only one thread is tracked, and starting another or
 * destroying the activity interrupts it.
 */
package com.valrato.customs;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.webkit.DownloadListener;
import android.widget.Toast;

import com.valrato.customs.util.FileUtil;
import com.valrato.customs.util.LogUtil;
import com.valrato.customs.util.PublicFunction;
import com.valrato.customs.util.WebAppInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;

import org.apache.cordova.CordovaActivity;

public class CordovaApp extends CordovaActivity implements WebAppInterface.WebViewCallBack {
	private ProgressDialog versionPd;
	private Context mContext;
	private String strurl;
	/**
	 * The single tracked download thread; it is replaced on each new download and interrupted on
	 * destroy or dialog cancel.
	 */
	DownloadFile downloadthread;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.init();
		mContext = getActivity().getApplicationContext();
		strurl = this.getIntent().getStringExtra("url");
		loadUrl(strurl);
		// Page scripts reach the bridge as the global WebApp object, and its callbacks come back
		// to this activity.
		appView.addJavascriptInterface(new WebAppInterface(getActivity(), this, WebAppInterface.OTHER), "WebApp");
		appView.setDownloadListener(new MyWebViewDownLoadListener());
	}

	@Override
	public void onDestroy() {
		if (downloadthread != null) {
			downloadthread.interrupt();
		}
		super.onDestroy();
	}

	private class MyWebViewDownLoadListener implements DownloadListener {

		@Override
		public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
				long contentLength) {
			LogUtil.i("下载地址" + url);
			String filename = "";
			// 文件名以附件ID作为前缀
			int _index = url.indexOf("?");
			if (_index != -1) {
				String[] strss = url.substring(_index + 1).split("&");
				for (int i = 0; i < strss.length; i++) {
					if (strss[i].contains("Attach_ID=")) {
						filename = strss[i].replaceAll("Attach_ID=", "") + "_";
						break;
					}
				}

			}

			// Only the second ";" segment of Content-Disposition is read, and its text after "="
			// less any quote marks is taken as the name; no header, or one without ";" or "=",
			// means nothing is opened or downloaded.
			if (contentDisposition == null) {
				return;
			}
			String[] strs = contentDisposition.split(";");
			if (strs.length > 1) {
				String str = strs[1];
				// Example: the header attachment; filename="a%20b.pdf" gives the segment text
				// a%20b.pdf, which decodes to "a b.pdf", so the full name is "42_a b.pdf";
				// URLDecoder also turns + into a space.
				int index = str.indexOf("=");
				if (index != -1) {

					try {
						filename += URLDecoder.decode(str.substring(index + 1).replace("\"", ""), "UTF-8");
						File file = new File(PublicFunction.getDownLoadFilePath() + "/" + filename);
						// The decoded name may contain path segments such as ../, so the resolved
						// path must stay inside the download folder before anything is opened or
						// written.
						if (!isInDownLoadFolder(file)) {
							return;
						}
						// A file with the same name is reused without downloading again, so a
						// changed server file with an unchanged name is not fetched again.
						if (file.exists()){
							// 文件存在。打开
							Intent intent = FileUtil.openFile(file.getAbsolutePath());
							try {
								startActivity(intent);
							} catch (Exception e) {
								Toast.makeText(MyApplication.mContext, "没有找到打开该文件的应用", Toast.LENGTH_SHORT).show();
							}
						} else {
							startDownload(url, filename);
						}
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
			}

		}

	}

	private void startDownload(String urlDownload, String fileName) {
		// The dialog is created once and reused across downloads, along with its cancel listener.
		if (versionPd == null) {
			versionPd = new ProgressDialog(getActivity());
		}

		// Cancelling the dialog interrupts the thread; DownloadFile checks the flag after each read,
		// then deletes its file and neither opens it nor touches the dialog.
		versionPd.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				if (downloadthread != null) {
					downloadthread.interrupt();
				}
			}

		});
		Log.i("cktest", "开始下载");
		versionPd.setTitle("附件下载");
		versionPd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		versionPd.setMessage("下载中...");
		versionPd.setProgress(0);
		versionPd.show();
		// A running download is interrupted before a new one starts; both share the one dialog
		// and handler, which the interrupted one leaves alone.
		if (downloadthread != null) {
			downloadthread.interrupt();
		}

		downloadthread = new DownloadFile(urlDownload, fileName);
		downloadthread.start();
	}

	/**
	 * Runs one download on a background thread, and talks to the UI only through the handler.
	 */
	class DownloadFile extends Thread {

		String urlDownload;
		String fileName;
		int fileSize;

		public DownloadFile(String urlDownload, String fileName) {
			this.urlDownload = urlDownload;
			this.fileName = fileName;
		}

		@Override
		public void run() {
			FileOutputStream fos = null;
			InputStream is = null;
			String currentTempFilePath = null;
			try {
				URL myURL = new URL(urlDownload);
				HttpURLConnection conn = (HttpURLConnection) myURL.openConnection();
				conn.connect();
				is = conn.getInputStream();
				fileSize = conn.getContentLength();
				// getContentLength returns -1 when the length is unknown, and such a download
				// fails here because percent progress divides by this size.
				if (fileSize <= 0)
					throw new RuntimeException("无法获知文件大小 ");
				if (is == null) {
					throw new RuntimeException("stream is null");
				}

				File myTempFile = new File(PublicFunction.getDownLoadFilePath() + "/" + fileName);
				// The name is checked again here, since this thread takes whatever name it is
				// given.
				if (!isInDownLoadFolder(myTempFile)) {
					throw new RuntimeException("invalid file name");
				}
				currentTempFilePath= myTempFile.getAbsolutePath();
				LogUtil.i("文件保存至"+currentTempFilePath);
				fos = new FileOutputStream(myTempFile);

				byte buf[] = new byte[1024];
				int downLoadFileSize = 0;
				do {
					int numread = is.read(buf);
					// Interruption is checked only between reads, so a cancel takes effect once
					// the current read returns.
					if (numread <= 0 || isInterrupted()) {
						break;
					}
					fos.write(buf, 0, numread);
					downLoadFileSize += numread;

					Message msg = handler.obtainMessage();
					msg.what = 2;
					// The count is widened to long so that multiplying by 100 cannot overflow on
					// large files; for example, 512000 of 1024000 bytes gives 50.
					msg.arg1 = (int) ((long) downLoadFileSize * 100 / fileSize);
					msg.sendToTarget();

				} while (true);
				// Throwing here sends a cancelled download through the catch, which deletes the
				// partial file; isInterrupted does not clear the flag, so the catch still sees it.
				if (isInterrupted()) {
					throw new InterruptedIOException("下载已取消");
				}

				Message msg = handler.obtainMessage();
				msg.what = 1;
				msg.obj = currentTempFilePath;
				msg.sendToTarget();

			} catch (Exception e) {
				// A cancelled or replaced download posts no failure, so it cannot dismiss the
				// dialog that a newer download is using.
				if (!isInterrupted()) {
					Message msg = handler.obtainMessage();
					msg.what = 0;
					msg.sendToTarget();
				}
				e.printStackTrace();
				// The path is set only after the folder check passes, so failures before that
				// point delete nothing.
				if (currentTempFilePath != null) {
					File myFile = new File(currentTempFilePath);
					if (myFile.exists()) {
						myFile.delete();
					}
				}

			} finally {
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

	}

	/**
	 * The Handler is built during activity construction on the main thread, so messages from
	 * DownloadFile are handled where the dialog and activities may be touched.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (versionPd != null)
					versionPd.dismiss();
				Toast.makeText(MyApplication.mContext, "由于网络错误，下载失败", Toast.LENGTH_SHORT).show();
				break;
			case 1:
				if (versionPd != null) {
					versionPd.setProgress(100);
					// cancel() also fires the cancel listener, which interrupts downloadthread;
					// the sender has already left its read loop by the time it posts this message.
					versionPd.cancel();
				}

				String filePath = msg.obj.toString();
				LogUtil.i("打开文件" + filePath);
				Toast.makeText(MyApplication.mContext, "附件下载完成,正在打开...", Toast.LENGTH_SHORT).show();
				Intent intent = FileUtil.openFile(filePath);
				try {
					startActivity(intent);
				} catch (Exception e) {
					Toast.makeText(MyApplication.mContext, "没有找到打开该文件的应用", Toast.LENGTH_SHORT).show();
				}

				break;
			case 2:
				if (versionPd != null) {
					versionPd.setProgress(msg.arg1);
				}
				break;

			default:
				break;
			}
		};
	};

	/**
	 * Both paths are made canonical, so ../ segments and symlinks are resolved. A trailing
	 * separator is added to the base so that a sibling folder such as Download2 does not count as
	 * inside Download. Any IO error counts as outside.
	 */
	private static boolean isInDownLoadFolder(File file) {
		try {
			String basePath = new File(PublicFunction.getDownLoadFilePath() + "/").getCanonicalPath();
			if (!basePath.endsWith(File.separator)) {
				basePath += File.separator;
			}
			return file.getCanonicalPath().startsWith(basePath);
		} catch (IOException e) {
			return false;
		}
	}

	@Override
	public void activityFinish() {
		this.getActivity().finish();
	}

	/**
	 * These bridge callbacks are empty here; page downloads go through the web view's download
	 * listener instead.
	 */
	@Override
	public void downLoadFile(String params) {
	}

	@Override
	public void openWebview(String params) {
	}

	@Override
	public void reload() {

	}

}
