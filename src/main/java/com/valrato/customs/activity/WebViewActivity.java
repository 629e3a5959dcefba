/*
 * Shows one web page in a full-screen WebView. It loads the URL from the intent, or a bundled
 * offline page when the network status reports an error. Links on the configured server's host
 * stay in the view, and other hosts go to an outside app. Page script reaches the activity through
 * a "WebApp" bridge, whose callbacks reload, open a second web activity, start a download or
 * finish. A download runs on one background thread at a time and posts error, done or progress
 * codes to a main-thread handler, which drives a progress dialog and opens the saved file.
 */
package com.valrato.customs.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.ConsoleMessage;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.valrato.customs.CommontDataConfig;
import com.valrato.customs.R;
import com.valrato.customs.util.CommontSharedPreferences;
import com.valrato.customs.util.FileUtil;
import com.valrato.customs.util.LogUtil;
import com.valrato.customs.util.PublicFunction;
import com.valrato.customs.util.UrlConfig;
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

import org.json.JSONException;
import org.json.JSONObject;

public class WebViewActivity extends BaseActivity implements WebAppInterface.WebViewCallBack {
	private WebView mWebView;
	private Context context;
	/**
	 * Current page URL: set from the intent and updated on each in-server navigation, so reload()
	 * returns to the latest page rather than the first one.
	 */
	private String strurl;
	private static final String NO_NET_URL = "file:///android_asset/www/fail/fail.html";// 无网络提示页面
	private ProgressDialog versionPd;
	/**
	 * Latest download thread: it is interrupted when a new download starts, when the dialog is
	 * cancelled, and in onDestroy.
	 */
	DownloadFile downloadthread;
	/**
	 * Defaults to 0 when the extra is missing, and decides how the back key is handled.
	 */
	private int titleId;

	@SuppressWarnings("deprecation")
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mWebView = new WebView(WebViewActivity.this);
		setContentView(mWebView);
		addActivity(WebViewActivity.this);
		context = getApplicationContext();
		Intent intent = getIntent();
		strurl = intent.getStringExtra("url");
		titleId = intent.getIntExtra("titleId", 0);
		WebSettings s = mWebView.getSettings();
		s.setJavaScriptEnabled(true);
		s.setAllowFileAccess(true);
		s.setUseWideViewPort(true);
		s.setLoadWithOverviewMode(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			s.setAllowUniversalAccessFromFileURLs(false);// 本地页面的脚本不能读取其他文件和网站
		}
		mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);// 提高渲染的优先级
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);// 默认缓存使用模式  
		// The flag is reset after one clear, so later pages keep their cache until something sets
		// it again.
		if(CommontSharedPreferences.getWebViewClear()){ // 清楚缓存标志
			LogUtil.i("清楚缓存");
			mWebView.clearCache(true);
			CommontSharedPreferences.setWebViewClear(false);// 清楚缓存 更改标志位
		}
		mWebView.setDownloadListener(new MyWebViewDownLoadListener());
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Both branches return true, so the WebView never follows a link by itself. A URL
				// on the server host is loaded here, and one on any other host is sent to
				// ACTION_VIEW.
				if (!TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(UrlConfig.getString("server_url")).getHost())) {
					try {// 办公服务器以外的链接交给浏览器，不在带WebApp接口的页面中打开
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					} catch (Exception e) {
						Toast.makeText(context, "没有找到打开该链接的应用", Toast.LENGTH_SHORT).show();
					}
					return true;
				}
				// Stored before loading so that reload() and the bridge reload the page the user
				// navigated to.
				strurl = url;
				view.loadUrl(strurl);
				return true;
			}

			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// Any load error closes this page instead of showing an error page; the failing
				// URL is shown in a toast and logged.
				WebViewActivity.this.finish();
				Toast.makeText(getApplicationContext(), failingUrl + "加载失败",
						Toast.LENGTH_SHORT).show();
				LogUtil.i("errorCode:" + errorCode + ",description="
						+ description + ",failingUrl=" + failingUrl);

			}

			@SuppressLint("NewApi")
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				// Cancelling means a page with a bad certificate is never shown.
				handler.cancel(); // 证书校验失败时拒绝加载
				}

			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				LogUtil.i("页面加载完成"+url);
			}
			@SuppressLint("NewApi")
			public boolean onConsoleMessage(ConsoleMessage cm) { 
			    Log.d("123", cm.message() + " -- From line "
			                         + cm.lineNumber() + " of "
			                         + cm.sourceId() );
			      return true;
			    }


		});
		// Page script calls the bridge as window.WebApp; this activity receives its callbacks
		// through WebViewCallBack.
		mWebView.addJavascriptInterface(new WebAppInterface(WebViewActivity.this,this, WebAppInterface.OTHER), "WebApp");

		if (PublicFunction.getNetworkStatus() == CommontDataConfig.NET_ERROR) {
			// 本地加载
			mWebView.loadUrl(NO_NET_URL);
		} else {
			mWebView.loadUrl(strurl);
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (downloadthread != null)
			downloadthread.interrupt();// 离开页面时停止下载
		mWebView.destroy();
	}

	@Override
	public void reload() {
		// Reloads strurl, not the offline page, so after the network returns the real page is
		// tried again.
		mWebView.loadUrl(strurl);
		
	}
	@Override
	public void openWebview(String params) {
		try {
			JSONObject object = new JSONObject(params);
			Intent intent = new Intent(WebViewActivity.this,SecondWebViewActivity.class);
			Bundle bundle = new Bundle();
			String url = object.getString("url");
			CommontSharedPreferences.setWebViewUrl(url);
			bundle.putString("option", object.getString("option"));
			intent.putExtras(bundle);
			startActivity(intent);			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	// 按返回键：能后退时交给网页处理或后退，否则结束当前页面
		@Override
		public void onBackPressed() {
			if (mWebView.canGoBack()) {
				// Except on the screen titled mainAct_file, the page's own Back() script decides
				// what back does, while the history still allows going back.
				if(titleId != R.string.mainAct_file){
					mWebView.loadUrl("javascript:Back()");
				}else{
					mWebView.goBack();// 返回前一个工作页面
				}
			} else {
				super.onBackPressed();
			}
		}
		private class MyWebViewDownLoadListener implements DownloadListener {
			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype, long contentLength) {
				LogUtil.i("下载地址"+url);
				String filename = "";
				// The Attach_ID value becomes a name prefix. For example, "...?a=1&Attach_ID=42"
				// gives "42_". Without a query or that key, the prefix stays empty.
				int _index = url.indexOf("?");
				if(_index != -1){
					String[] strss = url.substring(_index+1).split("&");
					for (int i = 0; i < strss.length; i++) {
						if(strss[i].contains("Attach_ID=")){
							filename = strss[i].replaceAll("Attach_ID=", "");
							filename += "_";
							break;
						}
					}
				}
				// With no Content-Disposition there is no file name, so nothing is downloaded or
				// opened.
				if (contentDisposition == null)
					return;// 没有文件名
				String[] strs = contentDisposition.split(";");
				// Only the part after the first ';' is read, and its value starts after the first
				// '='. For example, filename="report%20v1.pdf" becomes "report v1.pdf", giving
				// "42_report v1.pdf".
				if (strs.length > 1) {
					String str = strs[1];
					int index = str.indexOf("=");
					if (index != -1) {
						try {
							filename= filename + URLDecoder.decode(str.substring(index + 1).replace("\"", ""),
									"UTF-8");// 附件id_文件名，文件已存在则直接打开，否则下载
							File file = new File(PublicFunction.getDownLoadFilePath() + "/"
									+ filename);
							// Names that leave the download directory, such as ones with "../",
							// are ignored.
							if (!isInDownloadDir(file)) {
								return;
							}
							// The attachment id in the name lets an earlier download of the same
							// attachment be reused instead of fetched again.
							if (file.exists()) {
								Intent intent = FileUtil.openFile(file.getAbsolutePath());
								try {
									startActivity(intent);
								} catch (Exception e) {
									Toast.makeText(context, "没有找到打开该文件的应用", Toast.LENGTH_SHORT)
											.show();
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
		/**
		 * 开始下载
		 */
		private  void startDownload(String urlDownload, String fileName) {
			// One dialog is reused for every download; its cancel listener interrupts whichever
			// thread is current.
			if (versionPd == null)
				versionPd = new ProgressDialog(WebViewActivity.this);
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

			// An interrupted thread skips its error message, so the new dialog is not dismissed by
			// the old download.
			if (downloadthread != null)
				downloadthread.interrupt();

			downloadthread = new DownloadFile(urlDownload, fileName);
			downloadthread.start();
		}
		@Override
		public void downLoadFile(String params) {
			
			LogUtil.i(params);
			try {
				JSONObject obj = new JSONObject(params);
				startDownload(obj.getString("href"),obj.getString("fileName"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		/**
		 * Fetches one URL into the download directory and reports to the handler with codes 0
		 * (error), 1 (done, obj = path) and 2 (progress, arg1 = percent).
		 */
		class DownloadFile extends Thread {
			String urlDownload;
			int fileSize;
			String fileName;

			public DownloadFile(String urlDownload, String fileName) {
				this.urlDownload = urlDownload;
				this.fileName = fileName;
			}

			@Override
			public void run() {
				URL myURL = null;
				FileOutputStream fos = null;
				InputStream is = null;
				String currentTempFilePath = null;// 下载失败时，删除未下载完成的文件。
				try {
					myURL = new URL(urlDownload);
					HttpURLConnection conn;
					conn = (HttpURLConnection) myURL.openConnection();
					conn.connect();
					is = conn.getInputStream();
					// A length is required. Responses with no Content-Length, which report -1,
					// fail with the network-error toast.
					fileSize = conn.getContentLength();
					if (fileSize <= 0)
						throw new RuntimeException("无法获知文件大小 ");
					if (is == null)
						throw new RuntimeException("stream is null");

					File myTempFile = new File(PublicFunction.getDownLoadFilePath()
							+ "/" + fileName);
					if (!isInDownloadDir(myTempFile))
						throw new IOException("invalid file name: " + fileName);
					// Set only after the path check, so the catch deletes files only inside the
					// download directory.
					currentTempFilePath = myTempFile.getAbsolutePath();

					LogUtil.i("文件保存至" + currentTempFilePath);

					fos = new FileOutputStream(myTempFile);
					byte buf[] = new byte[1024];
					int downLoadFileSize = 0;
					int numread;
					// Interruption is checked before each 1 KB read. With fileSize 2048, after
					// 1024 bytes arg1 is 1024*100/2048 = 50. The 100L keeps the product from
					// overflowing int above about 21 MB.
					while (!isInterrupted() && (numread = is.read(buf)) > 0) {
						fos.write(buf, 0, numread);
						downLoadFileSize += numread;
						// 更新进度条
						Message msg = handler.obtainMessage();
						msg.what = 2;
						msg.arg1 = (int) ((downLoadFileSize * 100L) / fileSize);
						msg.sendToTarget();
					}
					// A cancel that stops the loop is turned into an exception, so the partial
					// file is deleted and no done message is sent.
					if (isInterrupted())
						throw new InterruptedIOException("下载已取消");
					// 发送文件路径 提示下载完成
					Message msg = handler.obtainMessage();
					msg.what = 1;
					msg.obj = currentTempFilePath;
					msg.sendToTarget();
				} catch (Exception e) {
					if (!isInterrupted()) {// 取消的下载不提示，也不动新下载的进度条
						Message msg = handler.obtainMessage();
						msg.what = 0;
						msg.sendToTarget();
					}
					e.printStackTrace();
					// A partly written file is removed so the existing-file check won't open it
					// later.
					if (currentTempFilePath != null) {
						File myFile = new File(currentTempFilePath);
						if (myFile.exists()) {
							myFile.delete();// 删除当前未下载完成的文件
						}
					}
				} finally {
					// Streams are closed on every path, including failure and cancel.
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
		/*附件下载 handler返回处理*/
		private Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				
				// Created on the main thread with the activity, so dialog and toast updates happen
				// on the UI thread.
				switch (msg.what) {
				case 0://下载出错
					if (versionPd != null)
						versionPd.dismiss();
					Toast.makeText(context, "由于网络错误，下载失败", Toast.LENGTH_SHORT)
							.show();

					break;
				case 1:// 下载完成
					if (versionPd != null){
						versionPd.setProgress(100);
						// cancel() also fires the dialog's cancel listener, which interrupts the
						// thread that has just finished.
						versionPd.cancel();
					}
					// obj holds the absolute path set by DownloadFile.
					String filePath = msg.obj.toString();
					LogUtil.i("打开文件" + filePath);
					Toast.makeText(context, "附件下载完成,正在打开...", Toast.LENGTH_SHORT).show();
					Intent intent = FileUtil.openFile(filePath);
					try {
						startActivity(intent);
					} catch (Exception e) {
						Toast.makeText(context, "没有找到打开该文件的应用", Toast.LENGTH_SHORT)
								.show();
					}

					break;
				case 2://更新进度条
					if (versionPd != null)
						versionPd.setProgress(msg.arg1);
					break;
				default:
					break;
				}

			}
		};

		/**
		 * Bridge callback that lets page script close this page.
		 */
		public void activityFinish() {
			finish();
		}

		/**
		 * Canonical paths resolve ".." and symbolic links before comparing. The trailing separator
		 * keeps "/dl2/x" from passing for "/dl", and the length check rejects the directory
		 * itself. An IOException counts as outside.
		 */
		private static boolean isInDownloadDir(File file) {
			try {
				String dir = new File(PublicFunction.getDownLoadFilePath() + "/").getCanonicalPath();
				String path = file.getCanonicalPath();
				String prefix = dir.endsWith(File.separator) ? dir : dir + File.separator;
				return path.startsWith(prefix) && path.length() > prefix.length();
			} catch (IOException e) {
				return false;
			}
		}
		
}
