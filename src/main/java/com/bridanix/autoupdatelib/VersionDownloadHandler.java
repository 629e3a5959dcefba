/*
 * Receives check and download messages on its looper thread and drives the user-facing update
 * flow. HAS_NEWVERSION shows a confirm dialog built from the updateversion layout. Confirming it,
 * or receiving NOT_INSTALLED, starts a DownloadFile thread with a horizontal ProgressDialog that
 * INCREASE_PROGRESS updates. FINISHED_PROGRESS closes the dialog and opens the downloaded file
 * with the package installer, while DOWNLODAD_FAIL closes it with a toast. Cancelling the progress
 * dialog interrupts the download thread, and setCheckTime writes the preference key that
 * VersionCheck reads to throttle checks.
 */
package com.bridanix.autoupdatelib;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

public class VersionDownloadHandler extends Handler {
	/**
	 * 能获取到服务器端升级信息，当前app未安装
	 */
	public static final int NOT_INSTALLED = 100;
	/**
	 * 能获取到服务器端升级信息，当前app已安装，版本比客户端新
	 */
	public static final int HAS_NEWVERSION = 200;
	/**
	 * 下载失败
	 */
	public static final int DOWNLODAD_FAIL = 300;
	/**
	 * 增加下载进度
	 */
	public static final int INCREASE_PROGRESS = 400;
	/**
	 * 完成下载，此时obj可获取到下载文件的路径
	 */
	public static final int FINISHED_PROGRESS = 500;

	/**
	 * 当前已是最新版本
	 */
	public static final int IS_NEWVERSION = 600;

	/**
	 * 是否强制升级
	 */
	public static boolean mustUpdate = false;

	private Context context;

	private String urlDownload;

	/**
	 * Holds the running download, if any, so a new start or a cancel can interrupt it.
	 */
	private DownloadFile downloadthread;

	private ProgressDialog versionPd;

	protected VersionDownloadHandler(Context context) {
		this.context = context;
	}

	private void startDownload() {
		// One ProgressDialog is reused across downloads; its listener and progress are reset on
		// each start.
		if (versionPd == null) {
			versionPd = new ProgressDialog(context);
		}

		// 当取消的时候，同时关闭下载线程
		versionPd.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (downloadthread != null) {
					downloadthread.interrupt();
				}
			}
		});
		versionPd.setTitle("升级安装");
		versionPd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		versionPd.setMessage("下载中...");
		versionPd.setProgress(0);
		versionPd.show();
		// An earlier download is interrupted before the new thread replaces it, so the old thread
		// stops at its next read and, being interrupted, sends no failure message.
		if (downloadthread != null) {
			downloadthread.interrupt();

		}
		downloadthread = new DownloadFile(context, urlDownload, this);
		downloadthread.start();
	}

	private void openFile(File f) {
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		// The APK MIME type with a file Uri asks the system to open the download in a package
		// installer; DownloadFile makes the file world-readable for this.
		intent.setDataAndType(Uri.fromFile(f),
				"application/vnd.android.package-archive");
		context.startActivity(intent);
	}

	@SuppressLint("InflateParams")
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case IS_NEWVERSION:
			Toast.makeText(context, "当前已是最新版本", Toast.LENGTH_SHORT).show();
			break;
		case NOT_INSTALLED:// 首次安装
			// 直接下载,断点续传未作
			urlDownload = (String) msg.obj;
			startDownload();
			break;
		case HAS_NEWVERSION:// 有新版本需要升级
			String[] tmp = (String[]) msg.obj;
			// tmp is {version name, download URL, description, force flag} as built by
			// VersionCheck; any other shape shows nothing.
			if (tmp != null && tmp.length == 4) {
				urlDownload = tmp[1];
				// 弹出一个确定提醒
				String tip = "";
				// The force flag is the text true in any letter case; it sets the static
				// mustUpdate that the cancel button also reads.
				if ("true".equalsIgnoreCase(tmp[3])) {
					tip = "检测到最新" + tmp[0] + "版，升级之后可以使用以下功能：(必须更新)";
					mustUpdate = true;
				} else {
					tip = "检测到最新" + tmp[0] + "版，升级之后可以使用以下功能：";
					mustUpdate = false;
				}

				LayoutInflater factory = LayoutInflater.from(context);
				final View view = factory
						.inflate(R.layout.updateversion, null);
				final Dialog querenDialog = new Dialog(context, R.style.MyDialog);
				TextView title = (TextView) view.findViewById(R.id.title);
				TextView content = (TextView) view.findViewById(R.id.content);
				title.setText(tip);
				String str = tmp[2];
				// Turns literal backslash-n sequences in the server text into real line breaks.
				str = str.replace("\\n", "\n");
				content.setText(str);
				Button suerBtn = (Button) view.findViewById(R.id.sureBtn);
				suerBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startDownload();
						// Storing the current time restarts the check interval once the user
						// accepts.
						setCheckTime(System.currentTimeMillis(), context);
						querenDialog.dismiss();
						return;
					}
				});
				Button cancelBtn = (Button) view.findViewById(R.id.cancelBtn);
				cancelBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// In a forced update the cancel button is hidden, and this check also
						// keeps it from closing the dialog.
						if (!mustUpdate) {
							querenDialog.dismiss();
						}
					}
				});
				// Width is 320 dp converted to pixels; height wraps the content.
				querenDialog.setContentView(view, new ViewGroup.LayoutParams(
						dip2px(320), ViewGroup.LayoutParams.WRAP_CONTENT));
				querenDialog.setCanceledOnTouchOutside(true);

				// 是否强制升级
				if (mustUpdate) {
					querenDialog.setCanceledOnTouchOutside(false);
					querenDialog.setCancelable(false);
					cancelBtn.setVisibility(View.GONE);
					// Resetting the stored time to 0 lets the next VersionCheck run pass the
					// interval test, so a forced update is offered again until it is accepted.
					setCheckTime(0, context);
				}
				querenDialog.show();
			}

			break;
		case DOWNLODAD_FAIL:
			if (versionPd != null) {
				versionPd.dismiss();
			}
			Toast.makeText(context, "由于网络错误，软件更新失败", Toast.LENGTH_SHORT).show();
			break;
		case INCREASE_PROGRESS:
			if (versionPd != null) {
				versionPd.setProgress(msg.arg1);
			}

			break;
		case FINISHED_PROGRESS:
			if (versionPd != null) {
				versionPd.setProgress(100);
				versionPd.cancel();
			}
			// obj is the absolute path sent by DownloadFile.
			String filePath = (String) msg.obj;
			openFile(new File(filePath));
			break;

		default:
			break;

		}
	}

	private static final String CHECKUPDATE = "YUEXUN_CHECK_VERSION";

	/**
	 * Writes the same preferences file and key that VersionCheck.run reads; a time of 0 makes the
	 * next check run immediately.
	 */
	public static void setCheckTime(long time, Context context) {
		SharedPreferences prefer = context.getSharedPreferences(CHECKUPDATE,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefer.edit();
		editor.putLong("versionCheckTime", time);
		editor.commit();
	}

	private int dip2px(int dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel; e.g. 3 dp at density 1.5 gives
		// 4.5 + 0.5 = 5.
		return (int) (dpValue * scale + 0.5f);
	}

}
