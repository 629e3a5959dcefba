/*
 * Single shared instance that takes over as the default handler once init has stored a context.
 * Each uncaught exception is then appended to crash.log under a header of date, package, version
 * and thread name, and passed on to the handler that was installed before.
 */
package com.valrato.customs.util;

import android.content.Context;

import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Date;

/**
 * 未捕获异常处理：把异常写入主目录下的crash.log，再交给系统默认的处理
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static final String TAG = "CrashHandler";
	private static CrashHandler instance;
	private Thread.UncaughtExceptionHandler defaultHandler;
	private Context context;

	private CrashHandler() {
	}

	public static synchronized CrashHandler getInstance() {
		if (instance == null) {
			instance = new CrashHandler();
		}
		return instance;
	}

	public void init(Context context) {
		this.context = context;
		// Saved before this handler is installed so the earlier one still runs afterwards. init
		// must come before any crash, because uncaughtException uses context.
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			PrintWriter writer = new PrintWriter(new FileWriter(PublicFunction.getMainPath() + "/crash.log", true));
			writer.println(new Date() + " " + context.getPackageName() + " " + PublicFunction.getVersionName()
					+ " " + thread.getName());
			ex.printStackTrace(writer);
			writer.close();
		} catch (Exception e) {
			LogUtil.e(TAG, e.toString());
		}
		// With no earlier handler, nothing further runs once the log is written.
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}
}
