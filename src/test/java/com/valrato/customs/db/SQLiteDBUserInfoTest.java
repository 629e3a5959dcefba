package com.valrato.customs.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentValues;

import com.valrato.customs.TestSupport;
import com.valrato.customs.bean.RelationTeam;
import com.valrato.customs.bean.Tb_Attribute;
import com.valrato.customs.callback.GetRelationCallBack;
import com.valrato.customs.servlet.GetRelationData;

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
		insert("tb_attribute_obj", "user_id", 2, "attribute_id", 2, "value", "null", "deleteFlag", 0);

		assertEquals("福建福州", SQLiteDBUserInfo.getTb_AttributeObj(db, 2, "籍贯"));
		assertEquals("", SQLiteDBUserInfo.getTb_AttributeObj(db, 2, "爱好"));
		assertEquals("", SQLiteDBUserInfo.getTb_AttributeObj(db, 2, "学历"));
		assertEquals("", SQLiteDBUserInfo.getTb_AttributeObj(db, 3, "籍贯"));

		List<Tb_Attribute> attributes = SQLiteDBUserInfo.getTb_Attribute(db, 2);
		assertEquals(2, attributes.size());
		Tb_Attribute first = attributes.get(0);
		assertEquals(1, first.getAttribute_id());
		assertEquals("籍贯", first.getAttribute_name());
		assertEquals("text", first.getAttribute_type());
		assertEquals("2", first.getAttribute_order());
		assertEquals("e7a68fe5bbbae7a68fe5b79e", first.getValue());
		assertNull(SQLiteDBUserInfo.getTb_Attribute(db, 3));
	}

	@Test
	public void relationTeamGivesThePositionsOfSyncedRelations() {
		insert("tb_department", "department_id", 2, "department_name", "办公室", "deleteFlag", 0);
		insert("tb_department", "department_id", 3, "department_name", "监管处", "deleteFlag", -1);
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
}
