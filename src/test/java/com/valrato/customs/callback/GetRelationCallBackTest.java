/*
 * Checks that a relation sync from the office server writes tb_relation and removes rows the
 * server flags -1. It covers both a relation never stored and one stored by an earlier sync. The
 * sync finishes in the background, so each result is polled.
 */
package com.valrato.customs.callback;

import static org.junit.Assert.assertEquals;


import com.valrato.customs.TestSupport;
import com.valrato.customs.servlet.GetRelationData;

import officeserver.OfficeServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GetRelationCallBackTest {
	private OfficeServer server;

	@Before
	public void setUp() {
		TestSupport.reset();
		server = TestSupport.startServer();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Relations fill tb_relation; one flagged -1 is removed, whether it was new or already held. */
	@Test
	public void relationSyncFillsTheTableAndRemovesRelationsFlaggedMinusOne() {
		// Flags relation 3 before the first sync, so it must be dropped even though it was never
		// stored.
		server.deleteRelation(3);
		fetch();
		TestSupport.waitFor(() -> "1,2".equals(ids()));
		assertEquals("主任", TestSupport.query("select position_name from tb_relation where relation_id=2 and user_id=2 and department_id=2"));

		// Relation 2 was stored by the first sync; flagging it now must remove the existing row.
		server.deleteRelation(2);
		fetch();
		TestSupport.waitFor(() -> "1".equals(ids()));
	}

	private static void fetch() {
		GetRelationData data = new GetRelationData(new GetRelationCallBack(null));
		// Sets the last query time to 0 before each fetch, whatever the previous sync left behind.
		data.setLastQueryTime(0);
		data.doWork();
	}

	private static String ids() {
		// Sorting in the inner query makes group_concat list the ids in order, e.g. "1,2".
		return TestSupport.query("select group_concat(relation_id) from (select relation_id from tb_relation order by relation_id)");
	}
}
