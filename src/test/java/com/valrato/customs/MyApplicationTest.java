/*
 * Exercises MyApplication.onCreate on a Robolectric application. Whether the bundled database is
 * installed or kept depends on the update-database preference. After start-up, uncaught exceptions
 * from any thread are appended to crash.log under the app's main path.
 */
package com.valrato.customs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.valrato.customs.db.SQLiteDBHelper;
import com.valrato.customs.util.CommontSharedPreferences;
import com.valrato.customs.util.PublicFunction;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {
	private MyApplication app;

	@Before
	public void setUp() {
		// Reset runs first so the app's static context, preferences and database helper point at
		// this test's application.
		TestSupport.reset();
		app = (MyApplication) RuntimeEnvironment.getApplication();
	}

	/** No database: the bundled fuzhou.db is installed; kept while the flag is set, installed again once it is cleared. */
	@Test
	public void firstStartInstallsTheDatabaseAndAClearedFlagInstallsItAgain() {
		// With no database file, onCreate must take the install branch.
		app.deleteDatabase(SQLiteDBHelper.DATABASE_NAME);
		app.onCreate();
		assertTrue(app.getDatabasePath(SQLiteDBHelper.DATABASE_NAME).exists());
		assertTrue(CommontSharedPreferences.getUpdateDataBase());
		assertEquals(0, TestSupport.count("user"));

		SQLiteDBHelper.getInstance().excuteSQL("insert into user(GUID,CUST_GUID,EXTEND1,DELETE_FLAG) values('g','c','某人',0)");
		// Closing the helper makes the next onCreate reopen the file, so the inserted row is read
		// back from disk.
		SQLiteDBHelper.getInstance().close();
		app.onCreate();
		assertEquals(1, TestSupport.count("user"));

		SQLiteDBHelper.getInstance().close();
		// Clearing the flag makes onCreate replace the database, which drops the row, and then set
		// the flag again.
		CommontSharedPreferences.setUpdateDataBase(false);
		app.onCreate();
		assertEquals(0, TestSupport.count("user"));
		assertTrue(CommontSharedPreferences.getUpdateDataBase());
	}

	/** After the start an uncaught exception on any thread lands in crash.log with the thread's name. */
	@Test
	public void uncaughtExceptionIsWrittenToTheCrashLog() throws Exception {
		app.onCreate();
		Thread thread = new Thread(() -> {
			throw new IllegalStateException("同步失败");
		}, "sync-thread");
		thread.start();
		// join returns only after the default handler, which runs on the dying thread, has written
		// the log.
		thread.join();
		// The file is read as UTF-8 because the logged message carries Chinese text.
		String log = new String(Files.readAllBytes(new File(PublicFunction.getMainPath(), "crash.log").toPath()), "UTF-8");
		assertTrue(log.contains("sync-thread"));
		assertTrue(log.contains("java.lang.IllegalStateException: 同步失败"));
	}
}
