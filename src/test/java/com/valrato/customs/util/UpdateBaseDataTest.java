/*
 * Runs UpdateBaseData's user and department syncs against the local OfficeServer, then checks the
 * local tables, the reply messages and the stored last-query times. Each sync sends its stored
 * time; the server returns only records changed after it, with a new time that is stored for the
 * next run. Tests edit server records between syncs to show that changes, deletions and errors are
 * handled incrementally.
 */
package com.valrato.customs.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.valrato.customs.TestSupport;
import com.valrato.customs.db.SQLiteDBHelper;

import java.util.ArrayList;
import java.util.List;

import officeserver.OfficeServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UpdateBaseDataTest {
	private static final String LINA = "B7E2A9D1-1C3F-4E5A-8B6D-000000000002";
	private static final String CHENJING = "B7E2A9D1-1C3F-4E5A-8B6D-000000000004";
	private static final String LIUYANG = "B7E2A9D1-1C3F-4E5A-8B6D-000000000005";
	private static final String ZONGHEKE = "6A1F3C52-7B0E-4D21-9E4A-3C5D2B1A0201";

	private OfficeServer server;
	/** "what/arg1" of each message the callbacks send. */
	private final List<String> replies = new ArrayList<String>();
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			replies.add(msg.what + "/" + msg.arg1);
		}
	};

	@Before
	public void setUp() {
		TestSupport.reset();
		server = TestSupport.startServer();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Runs both syncs with the stored server times, as MainActicity does, and waits for both replies. */
	private void sync() {
		replies.clear();
		// Both calls return before their replies arrive; waiting for two replies covers both, in
		// whatever order they come.
		UpdateBaseData.updateUser(handler, CommontSharedPreferences.getServerContactsLastQueryTime());
		UpdateBaseData.updateDepartment(handler, CommontSharedPreferences.getServerDepLastQueryTime());
		TestSupport.waitFor(() -> replies.size() == 2);
	}

	@Test
	public void syncFillsUsersAndDepartmentsAndStoresTheServerTime() {
		// Taken before the sync: the server returns a time no earlier than its current clock, so
		// the stored times cannot be earlier than this.
		long before = System.currentTimeMillis();
		sync();

		assertTrue(replies.contains("2001/0") && replies.contains("2002/0"));
		// The first sync brings every record, since the server marks them all as changed a day
		// before it started: five users and four departments.
		assertEquals("13805910002", TestSupport.query("select TEL_MOB from user where GUID=? and EXTEND1='李娜'", LINA));
		assertEquals(5, TestSupport.count("user"));
		assertEquals("福州海关/监管处/综合科", TestSupport.query("select ALL_PATH_NAME from tb_department where GUID=?", ZONGHEKE));
		assertEquals(4, TestSupport.count("tb_department"));
		assertTrue(CommontSharedPreferences.getServerContactsLastQueryTime() >= before);
		assertTrue(CommontSharedPreferences.getServerDepLastQueryTime() >= before);
	}

	@Test
	public void secondSyncBringsOnlyLaterChangesAndDeletedRecordsLeave() {
		sync();
		// gone locally but unchanged on the server: a sync that fetched everything would bring it back
		SQLiteDBHelper.getInstance().excuteSQL("delete from user where GUID='" + LIUYANG + "'");
		// Each edit stamps the record with a time strictly greater than the one the first sync
		// stored (a stored T gives T + 1 or later), so only these records come back.
		server.renameUser(LINA, "李娜娜");
		server.deleteUser(CHENJING);
		server.deleteDepartment(ZONGHEKE);
		sync();

		assertTrue(replies.contains("2001/0") && replies.contains("2002/0"));
		assertEquals("李娜娜", TestSupport.query("select EXTEND1 from user where GUID=?", LINA));
		// Five users, minus one deleted locally and one deleted on the server, leave three; one
		// deleted department leaves three.
		assertEquals(3, TestSupport.count("user"));
		assertEquals(0, TestSupport.count("user where GUID in ('" + CHENJING + "','" + LIUYANG + "')"));
		assertEquals(3, TestSupport.count("tb_department"));
		assertEquals("", TestSupport.query("select GUID from tb_department where GUID=?", ZONGHEKE));
	}

	@Test
	public void serverErrorReportsMinusOneAndLeavesTheTables() {
		sync();
		long users = CommontSharedPreferences.getServerContactsLastQueryTime();
		long departments = CommontSharedPreferences.getServerDepLastQueryTime();
		server.renameUser(LINA, "李娜娜");
		server.deleteDepartment(ZONGHEKE);
		// The failing server answers -1 to both requests. The pending rename and deletion must not
		// be applied, and the times must stay, so a later sync still fetches those changes.
		server.setFailing(true);
		sync();

		assertTrue(replies.contains("2001/-1") && replies.contains("2002/-1"));
		assertEquals("李娜", TestSupport.query("select EXTEND1 from user where GUID=?", LINA));
		assertEquals(5, TestSupport.count("user"));
		assertEquals(4, TestSupport.count("tb_department"));
		assertEquals(users, CommontSharedPreferences.getServerContactsLastQueryTime());
		assertEquals(departments, CommontSharedPreferences.getServerDepLastQueryTime());
	}
}
