/*
 * Tests the static user-info reads and writes of SQLiteDBUserInfo and SQLiteDBContact on the app's
 * shared database. Tables are filled either directly through insert or through the same syncs the
 * app runs against the office server. The tests cover attribute values stored encoded and decoded
 * on read, relations joined with departments, and a group member's positions. They also cover a
 * friend update when its table is gone, and a database file marked with a later version.
 */
package com.valrato.customs.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentValues;

import com.valrato.customs.TestSupport;
import com.valrato.customs.bean.RelationTeam;
import com.valrato.customs.bean.Tb_Attribute;
import com.valrato.customs.bean.Tb_attribute_obj;
import com.valrato.customs.callback.GetRelationCallBack;
import com.valrato.customs.servlet.GetRelationData;

import java.util.HashMap;
import java.util.List;

import officeserver.OfficeServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SQLiteDBUserInfoTest {
	private OfficeServer server;
	/**
	 * The helper's shared instance, so rows inserted here are the ones the code under test reads.
	 */
	private SQLiteDBHelper db;

	@Before
	public void setUp() {
		TestSupport.reset();
		server = TestSupport.startServer();
		db = SQLiteDBHelper.getInstance();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Takes column and value in turn; every value is stored as its String form, so 2 goes in as
	 * "2".
	 */
	private void insert(String table, Object... columnsAndValues) {
		ContentValues values = new ContentValues();
		for (int i = 0; i < columnsAndValues.length; i += 2) {
			values.put((String) columnsAndValues[i], String.valueOf(columnsAndValues[i + 1]));
		}
		db.insert(table, null, values);
	}

	@Test
	public void attributeReadsGiveBackTheTablesDecoded() {
		insert("tb_attribute", "attribute_id", 1, "attribute_name", "籍贯", "attribute_type", "text", "attribute_order", 2, "deleteFlag", 0);
		insert("tb_attribute", "attribute_id", 2, "attribute_name", "爱好", "attribute_type", "text", "attribute_order", 3, "deleteFlag", 0);
		insert("tb_attribute_obj", "user_id", 2, "attribute_id", 1, "value", "e7a68fe5bbbae7a68fe5b79e", "deleteFlag", 0);
		// The literal text null stands for no value.
		insert("tb_attribute_obj", "user_id", 2, "attribute_id", 2, "value", "null", "deleteFlag", 0);

		assertEquals("福建福州", SQLiteDBUserInfo.getTb_AttributeObj(db, 2, "籍贯"));
		assertEquals("", SQLiteDBUserInfo.getTb_AttributeObj(db, 2, "爱好"));
		// A missing attribute name and an unknown user both give an empty string, not null.
		assertEquals("", SQLiteDBUserInfo.getTb_AttributeObj(db, 2, "学历"));
		assertEquals("", SQLiteDBUserInfo.getTb_AttributeObj(db, 3, "籍贯"));

		List<Tb_Attribute> attributes = SQLiteDBUserInfo.getTb_Attribute(db, 2);
		assertEquals(2, attributes.size());
		Tb_Attribute first = attributes.get(0);
		assertEquals(1, first.getAttribute_id());
		assertEquals("籍贯", first.getAttribute_name());
		assertEquals("text", first.getAttribute_type());
		// attribute_order comes back as a String, and this list returns the value as stored,
		// without decoding it.
		assertEquals("2", first.getAttribute_order());
		assertEquals("e7a68fe5bbbae7a68fe5b79e", first.getValue());
		// A user with no attribute values gets null, not an empty list.
		assertNull(SQLiteDBUserInfo.getTb_Attribute(db, 3));
	}

	/** What the attribute syncs write is what the reads find. */
	@Test
	public void syncedAttributesAreReadBack() {
		Tb_Attribute attribute = new Tb_Attribute();
		attribute.setAttribute_id(1);
		attribute.setAttribute_name("籍贯");
		Tb_attribute_obj value = new Tb_attribute_obj();
		value.setAttribute_id(1);
		value.setUser_id(2);
		value.setValue("e7a68fe5bbbae7a68fe5b79e");
		// The name and the value are written by separate syncs; the read by name finds the value
		// only because both use attribute_id 1.
		SQLiteDBUserInfo.updateTb_Attribute(db, new Tb_Attribute[] { attribute });
		SQLiteDBUserInfo.updateTb_Attribute_Obj(db, new Tb_attribute_obj[] { value });

		assertEquals("福建福州", SQLiteDBUserInfo.getTb_AttributeObj(db, 2, "籍贯"));
		assertEquals("籍贯", SQLiteDBUserInfo.getTb_Attribute(db, 2).get(0).getAttribute_name());
	}

	@Test
	public void relationTeamGivesThePositionsOfSyncedRelations() {
		insert("tb_department", "department_id", 2, "department_name", "办公室", "deleteFlag", 0);
		// Department 3 is flagged -1, so a relation in it yields no team.
		insert("tb_department", "department_id", 3, "department_name", "监管处", "deleteFlag", -1);
		// Runs the relation sync against the server; it fills tb_relation in the background, hence
		// the wait.
		new GetRelationData(new GetRelationCallBack(null)).doWork();
		TestSupport.waitFor(() -> SQLiteDBUserInfo.getTb_Relation(db, 1, 0).size() == 1);

		List<RelationTeam> teams = SQLiteDBUserInfo.getRelationTeam(db, 2);
		assertEquals(1, teams.size());
		assertEquals(2, teams.get(0).getUser_id());
		assertEquals("办公室", teams.get(0).getDepartmentName());
		assertEquals("主任", teams.get(0).getPositionName());
		assertEquals(2, teams.get(0).getDepartment_id());
		assertEquals(2, teams.get(0).getRelation_id());
		// a deleted department, and a person without a relation
		assertNull(SQLiteDBUserInfo.getRelationTeam(db, 3));
		assertNull(SQLiteDBUserInfo.getRelationTeam(db, 4));
	}

	/** A group member's positions, each named once, the last one too. */
	@Test
	public void groupMemberShowsEachOfSeveralPositions() {
		insert("user", "user_id", 2, "user_name", "李娜");
		insert("groupuser", "userid", 2, "groupid", 7);
		insert("tb_department", "department_id", 2, "department_name", "办公室", "deleteFlag", 0);
		String[] positions = { "主任", "主任", "科长" };
		for (int i = 0; i < positions.length; i++) {
			// Three relations for one user and department, with ids 0 to 2 and one position
			// repeated.
			insert("tb_relation", "relation_id", i, "user_id", 2, "department_id", 2, "position_name", positions[i], "deleteFlag", 0);
		}
		// Repeated positions are named once and comma-joined, with nothing after the last, e.g.
		// "主任,科长".
		assertEquals("主任,科长", SQLiteDBUserInfo.getGroups(db, 2, 7, null).get(0).getPosition());
	}

	/** A friend look-up whose query fails counts as not stored instead of crashing the update. */
	@Test
	public void friendsUpdateWithoutItsTableDoesNotCrash() {
		// Dropping friendrelation makes the look-up query fail; the test passes only if
		// updateFriends returns normally.
		db.excuteSQL("drop table friendrelation");
		HashMap<Integer, Integer> friends = new HashMap<Integer, Integer>();
		// A single entry is enough to reach the failing look-up.
		friends.put(5, 1);
		SQLiteDBContact.updateFriends(db, friends);
	}

	/** Opening a database file of a later version replaces it by the bundled one instead of failing. */
	@Test
	public void newerDatabaseIsReplacedByTheBundledOne() {
		// Adds a row and marks the file as version 2, so a replaced file can be told apart by
		// having no users.
		db.excuteSQL("insert into user(GUID) values('g')", "pragma user_version=2");
		db.close();
		// Reopening through getInstance runs the version check that swaps in the bundled file.
		SQLiteDBHelper.getInstance().getWritableDatabase();
		assertEquals(0, TestSupport.count("user"));
	}
}
