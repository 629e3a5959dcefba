package com.valrato.customs;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.sangfor.ssl.SangforAuth;
import com.valrato.customs.activity.BaseActivity;
import com.valrato.customs.db.SQLiteDBHelper;
import com.valrato.customs.util.CommontSharedPreferences;
import com.valrato.customs.util.UpdateBaseData;
import com.valrato.customs.util.UrlConfig;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import officeserver.OfficeServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** What the tests share: the office-server stand-in, the app's static state, waiting for replies. */
public class TestSupport {
	/**
	 * The base address currently written into UrlConfig; each start swaps it for the new server's,
	 * so it must track the last one started.
	 */
	private static String serverUrl = "http://172.16.12.123:15822";

	/** Starts a fresh stand-in and points every setting that names the office server at it. */
	public static OfficeServer startServer() {
		OfficeServer server = OfficeServer.start();
		for (Map.Entry<String, Object> entry : UrlConfig.urlMap.entrySet()) {
			// Every UrlConfig value is cast to String, so a non-string entry fails here. Values
			// without the old base are left unchanged.
			entry.setValue(((String) entry.getValue()).replace(serverUrl, server.url()));
		}
		serverUrl = server.url();
		return server;
	}

	/**
	 * The app keeps its context, preferences, database and VPN in statics; Robolectric makes a new
	 * application for each test in the same JVM, so they are pointed at it again.
	 */
	public static void reset() {
		MyApplication.mContext = RuntimeEnvironment.getApplication();
		setStatic(CommontSharedPreferences.class, "sp", null);
		// The helper is closed so the next getInstance opens the new application's database.
		SQLiteDBHelper.getInstance().close();
		setStatic(SangforAuth.class, "instance", null);
		BaseActivity.finishActivity();
		CommontDataConfig.logoutBoolean = false;
		// The JVM has no default handler; the singleton CrashHandler would otherwise hand on to itself.
		Thread.setDefaultUncaughtExceptionHandler(null);
	}

	/** Runs the main looper until the condition holds: replies come back on other threads. */
	public static void waitFor(BooleanSupplier condition) {
		// After 10 seconds the test fails rather than hanging on a reply that never comes.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			// Handler messages posted from network threads only run when the main looper is idled
			// here.
			ShadowLooper.idleMainLooper();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	public static void setStatic(Class<?> type, String name, Object value) {
		try {
			Field field = type.getDeclaredField(name);
			field.setAccessible(true);
			field.set(null, value);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Syncs users and departments from the server, as the app does, and waits for both replies. */
	public static void syncContacts() {
		final List<Integer> synced = new ArrayList<Integer>();
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				synced.add(msg.arg1);
			}
		};
		UpdateBaseData.updateDepartment(handler, 0);
		UpdateBaseData.updateUser(handler, 0);
		waitFor(() -> synced.size() == 2);
		// Each sync must report arg1 0; any other value fails the test.
		assertEquals("[0, 0]", synced.toString());
	}

	/** The first column of the first row the query gives, "" when it gives none. */
	public static String query(String sql, String... args) {
		Cursor c = SQLiteDBHelper.getInstance().queryTheCursor(sql, args);
		String value = c.moveToFirst() ? c.getString(0) : "";
		c.close();
		return value;
	}

	public static int count(String from) {
		// count(*) always returns one row. The name is pasted into the SQL, so only table names
		// from tests belong here.
		return Integer.parseInt(query("select count(*) from " + from));
	}
}
