/*
 * Syncs contact data from server beans (users, departments, relations, attributes) into local
 * SQLite tables and reads it back as beans for contact, department and group screens. The sync
 * methods share one pattern. For each record they check whether the row exists with judgeRecord,
 * hasUser or judgeTb_Attribute_Obj. They put an update, delete or insert statement into the
 * matching slot of a String array and run the whole array with one excuteSQL call. Several then
 * purge rows flagged -1 with deleteByDeleteFlag. Text values go through sqlText before being
 * wrapped in quotes. Readers query through queryTheCursor, copy columns by position into beans,
 * and close the cursor on every branch they take.
 */
package com.valrato.customs.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.valrato.customs.bean.ContactInfo;
import com.valrato.customs.bean.Department;
import com.valrato.customs.bean.GroupItem;
import com.valrato.customs.bean.Relation;
import com.valrato.customs.bean.RelationTeam;
import com.valrato.customs.bean.Tb_Attribute;
import com.valrato.customs.bean.Tb_attribute_obj;
import com.valrato.customs.bean.User;
import com.valrato.customs.bean.VUserBaseInfo;
import com.valrato.customs.bean.VUserInfo;
import com.valrato.customs.util.LogUtil;
import com.valrato.customs.util.PublicFunction;

import java.io.UnsupportedEncodingException;
import java.security.acl.Group;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Has only static methods and no fields, so all state lives in the database reached through the
 * SQLiteDBHelper argument or SQLiteDBHelper.getInstance().
 */
public class SQLiteDBUserInfo {

	/**
	 * Upserts a user row keyed by the integer user_id and stores the value returned by
	 * PublicFunction.getMd5Code instead of the password argument itself.
	 */
	public static void addUserInfo(SQLiteDBHelper db,int user_id, String password) {
		String strSQL = "";
		// The existence check picks the branch, so calling again for the same user_id rewrites the
		// stored digest rather than running the insert.
		if (judgeRecord(db,"user", "user_id", user_id)) {
			strSQL = "update user set password ='"
					+ PublicFunction.getMd5Code(password)
					+ "' where user_id=" + user_id;
		} else {
			strSQL = "insert into user(user_id,password) VALUES(" + user_id
					+ "," + "'" + PublicFunction.getMd5Code(password) + "'" + ")";
		}
		db.excuteSQL(strSQL);
	}
	
	/**
	 * 更新联系人
	 * @param alluser
	 * @return
	 */
	public static boolean updateAllMembers(SQLiteDBHelper db,User[] alluser)
	{
		// Slots match input positions one to one. A user with a nonzero DELETE_FLAG leaves its
		// slot null, because deleteUser runs right away instead of adding a statement. Example:
		// for three users where the second has flag 1, the array is [statement, null, statement],
		// and that row is already deleted before the batch runs.
		String[] strSQL = new String[alluser.length];
		for (int i = 0; i < alluser.length; i++) {
			User friend = alluser[i];
			// Logs the GUID and photo URL only when EXTEND1 equals one fixed name literal; it does
			// not change what is stored.
			if("王强".equals(friend.getEXTEND1())){
				LogUtil.e("dbsync", "GUID="+friend.getGUID()+";url="+friend.getPHOTOURL());
			}
			// Any nonzero flag, not only -1, removes the row matching both GUID and CUST_GUID. It
			// does this through the singleton helper rather than the db argument.
			if (friend.getDELETE_FLAG()!=0) {
				deleteUser(friend.getGUID(), friend.getCUST_GUID());
			}else if(hasUser(db,friend.getGUID(),friend.getCUST_GUID())){
				strSQL[i] = "update user set DUTY = '"+ sqlText(friend.getDUTY()) +"',OFFICE_NAME = '"+sqlText(friend.getOFFICE_NAME())+"',TEL_NO = '"+sqlText(friend.getTEL_NO())+"', TEL_NET = '"+sqlText(friend.getTEL_NET())+"',TEL_MOB = '"+sqlText(friend.getTEL_MOB())+"',TEL_HOME = '"+sqlText(friend.getTEL_HOME())+"',EXTEND1 = '"+sqlText(friend.getEXTEND1())+"',EXTEND2 = '"+sqlText(friend.getEXTEND2())+"',EXTEND3='"+sqlText(friend.getEXTEND3())+"',EXTEND4='"+sqlText(friend.getEXTEND4())+"',EXTEND5='"+sqlText(friend.getEXTEND5())+"',POST='"+sqlText(friend.getPOST())+"',TEL_NO2 = '"+sqlText(friend.getTEL_NO2())+"',SEX = '"+sqlText(friend.getSEX())+"',STATUS = '"+sqlText(friend.getSTATUS())+"',PHOTOURL='"+sqlText(friend.getPHOTOURL())+"',DELETE_FLAG = "+friend.getDELETE_FLAG()+" where GUID = '"+sqlText(friend.getGUID()) +"' and CUST_GUID='"+sqlText(friend.getCUST_GUID())+"'";
			}
			else{
				// The column list and the values list must stay in the same order. DELETE_FLAG is
				// the only value written unquoted.
				strSQL[i] ="insert into user(GUID,CUST_GUID,DUTY,OFFICE_NAME,TEL_NO,TEL_NET,TEL_MOB,TEL_HOME,EXTEND1,EXTEND2,EXTEND3,EXTEND4,EXTEND5,POST,TEL_NO2,SEX,STATUS,PHOTOURL,DELETE_FLAG) values('"
						+ sqlText(friend.getGUID()) + "','" 
						+ sqlText(friend.getCUST_GUID()) + "','" 
						+ sqlText(friend.getDUTY()) + "','" 
						+ sqlText(friend.getOFFICE_NAME()) + "','" 
						+ sqlText(friend.getTEL_NO()) + "','" 
						+ sqlText(friend.getTEL_NET()) + "','" 
						+ sqlText(friend.getTEL_MOB()) + "','" 
						+ sqlText(friend.getTEL_HOME()) + "','"
						+ sqlText(friend.getEXTEND1()) + "','" 
						+ sqlText(friend.getEXTEND2()) + "','" 
						+ sqlText(friend.getEXTEND3()) + "','" 
						+ sqlText(friend.getEXTEND4()) + "','" 
						+ sqlText(friend.getEXTEND5()) + "','" 
						+ sqlText(friend.getPOST()) + "','" 
						+ sqlText(friend.getTEL_NO2()) + "','" 
						+ sqlText(friend.getSEX())+ "','" 
						+ sqlText(friend.getSTATUS()) + "','" 
						+ sqlText(friend.getPHOTOURL()) + "',"  
						+ friend.getDELETE_FLAG() + ")";
			}
		}
		// Returns whatever the helper's batch execution reports for the whole array.
		return db.excuteSQL(strSQL);
	}
	
	/**
	 * 将值转为SQL字符串字面量内容（单引号加倍）
	 */
	private static String sqlText(Object value) {
		// String.valueOf turns null into the text "null", so null bean fields are stored as the
		// string "null"; several readers below test for that string. Doubling quotes keeps the
		// value inside its literal: O'Neil becomes O''Neil.
		return String.valueOf(value).replace("'", "''");
	}
	
	/**
	 * Only the row count matters here. GUID and CUST_GUID are bound as parameters, and the cursor
	 * is closed on both branches before the result is returned.
	 */
	private static boolean hasUser(SQLiteDBHelper db,String GUID,String CUST_GUID){
		String sql = "select GUID from user where GUID=? and CUST_GUID=?";
		boolean exists = false;
		Cursor c = db.queryTheCursor(sql,GUID,CUST_GUID);
		if(c.getCount() == 0){
			c.close();
		}else{
			c.close();
			exists = true;
		}
		return exists;
	}

	/**
	 * Returns photo_last_update_time from the first row matching user_id. It returns 0 when the
	 * cursor is null or empty.
	 */
	public static long getUpdatePhoto(SQLiteDBHelper db,String userid) {
		long time = 0;
		String strSQL = "select photo_last_update_time from user where user_id=?";
		Cursor c = db.queryTheCursor(strSQL, userid);
		if (c == null||c.getCount() == 0) {
			if(c!=null)
			c.close();
		} else {
			c.moveToFirst();
			time = c.getLong(0);
			c.close();
		}
		return time;
	}

	
	/**
	 * Deletes by the GUID plus CUST_GUID pair through SQLiteDBHelper.getInstance() and returns the
	 * helper's int result.
	 */
	public static int deleteUser(String GUID,String CUST_GUID) {
		String[] args = { GUID, CUST_GUID };
		return SQLiteDBHelper.getInstance().delete("user", "GUID=? and CUST_GUID=?", args);
	}

	public static void updateGroups(SQLiteDBHelper db,Group[] groupList) {

	}

	/**
	 * Removes only the grouptbl row. Membership rows in groupuser are removed separately, through
	 * deleteGroupUsers.
	 */
	public static int deleteGroup(SQLiteDBHelper db,int gid) {
		String[] args = { String.valueOf(gid) };
		return db.delete("grouptbl", "groupid=?", args);
	}
	
	/**
	 * Replaces a group's membership. It clears every groupuser row for gid, then adds one row per
	 * map entry, where the key is the user id and the value is the message setting. A null or
	 * empty map leaves the group with no members.
	 */
	private static void updateGroupUsers(SQLiteDBHelper db,int gid,HashMap<Integer, Integer> users) {
		// 先清空原有组用户
		deleteGroupUsers(db,gid);
		if (users != null && users.size() > 0) {
			Iterator<Map.Entry<Integer, Integer>> iter = users.entrySet()
					.iterator();
			Map.Entry<Integer, Integer> entry;
			int userid;
			Integer frindSetting;
			// Map keys are unique and the group was just cleared, so each updateGroupUser call
			// normally takes its insert branch.
			while (iter.hasNext()) {
				entry = iter.next();
				userid = entry.getKey();
				frindSetting = entry.getValue();
				updateGroupUser(db,gid, userid, frindSetting);
			}
		}
	}
	
	/**
	 * Unlike the private map version, this does not clear the group first. Listed users already in
	 * the group get messageSetting reset to 0, and the others are inserted with 0.
	 */
	public static void updateGroupUsers(SQLiteDBHelper db,int gid,Integer[] list) {
		for (Integer i : list) {
			updateGroupUser(db,gid, i,0);
		}
		
	}

	/**
	 * Both ids are concatenated as integers. It returns true when at least one groupuser row links
	 * the pair.
	 */
	public static boolean judgeGroupUser(SQLiteDBHelper db,int userid, int gid) {
		String strSQL = "select userid from groupuser where userid = " + userid
				+ " and groupid = " + gid;
		Cursor c = db.queryTheCursor(strSQL);
		if (c.getCount()>0) {
			c.close();
			return true;
		} else {
			c.close();
			return false;
		}
	}

	/**
	 * Upserts one membership row. The update rewrites userid and groupid to the values already
	 * matched, so in effect only messageSetting changes.
	 */
	private static void updateGroupUser(SQLiteDBHelper db,int gid, int userid,
			int FriendSetting) {
		String strSQL = "";
		if (judgeGroupUser(db, userid, gid)) {
			strSQL = "update groupuser set userid="+userid+",groupid="+gid+",messageSetting="+FriendSetting+" where userid = "+ userid + " and groupid="+ gid ;
		} else {
			strSQL = "insert into groupuser(userid,groupid,messageSetting) values("+ userid + "," + gid+ ","+ FriendSetting + ")";
		}
		db.excuteSQL(strSQL);
	}

	/**
	 * Deletes every membership row of the group through SQLiteDBHelper.getInstance(), not through
	 * the db argument.
	 */
	public static void deleteGroupUsers(SQLiteDBHelper db,int gid) {
		String[] args = { String.valueOf(gid) };
		SQLiteDBHelper.getInstance().delete("groupuser", "groupid=?", args);
	}
	
	/**
	 * Department sync keyed by GUID. An existing department with flag 0 is updated, and an
	 * existing one with any other flag gets a delete statement in the batch. An unknown GUID is
	 * inserted with whatever flag it carries. Example: a new department arriving with DELETE_FLAG
	 * -1 is inserted, and readers then skip it through their DELETE_FLAG filters.
	 */
	public static boolean updateDepartment(SQLiteDBHelper db,Department[] depts){
		String[] strSQL = new String[depts.length];
		for (int i = 0; i < depts.length; i++) {
			Department dp = depts[i];
			// Uses the String overload of judgeRecord, so the GUID is bound as a parameter.
			if(judgeRecord(db, "tb_department", "GUID", dp.getGUID())){
				if(dp.getDELETE_FLAG()==0){
					strSQL[i] = "update tb_department set PARENT_GUID='"+sqlText(dp.getPARENT_GUID())+"',CUST_CODE='"+sqlText(dp.getCUST_CODE())+"',DISPLAY_NAME='"+sqlText(dp.getDISPLAY_NAME())+"',INNER_SORT='"+sqlText(dp.getINNER_SORT())+"',GLOBAL_SORT='"+sqlText(dp.getGLOBAL_SORT())+"',ALL_PATH_NAME='"+sqlText(dp.getALL_PATH_NAME())+"',BMRS='"+sqlText(dp.getBMRS())+"',ZBMS='"+sqlText(dp.getZBMS())+"',NAME='"+sqlText(dp.getNAME())+"',DELETE_FLAG="+dp.getDELETE_FLAG()+" where GUID ='"+sqlText(dp.getGUID())+"'";
				}else{
					strSQL[i] ="delete from tb_department where GUID='"+sqlText(dp.getGUID())+"'";
				}
			}else{
				strSQL[i] = "insert into tb_department(GUID, PARENT_GUID,CUST_CODE,DISPLAY_NAME,INNER_SORT,GLOBAL_SORT,ALL_PATH_NAME,BMRS,ZBMS,NAME,DELETE_FLAG) values('"+ sqlText(dp.getGUID()) + "','"+ sqlText(dp.getPARENT_GUID()) + "','"+ sqlText(dp.getCUST_CODE()) + "','"+ sqlText(dp.getDISPLAY_NAME()) + "','"+ sqlText(dp.getINNER_SORT()) + "','"+ sqlText(dp.getGLOBAL_SORT()) + "','"+ sqlText(dp.getALL_PATH_NAME()) + "','"+ sqlText(dp.getBMRS()) + "','"+ sqlText(dp.getZBMS()) + "','"+ sqlText(dp.getNAME()) + "',"+ dp.getDELETE_FLAG() + ")";
			}
		}
		
		// All inserts, updates and deletes for the batch run in this single call, after every
		// existence check has already been made.
		return db.excuteSQL(strSQL);
	}
	
	/**
	 * 删除所有deleteFlag=-1的本地记录
	 */
	public static  int deleteByDeleteFlag(SQLiteDBHelper db,String table) {
		// Deletes rows whose deleteFlag column equals -1. The table name goes straight into the
		// helper call, so only tables that have a deleteFlag column can be passed.
		String[] args = { String.valueOf(-1) };
		return db.delete(table, "deleteFlag=?", args);
	}
	
	/**
	 * Relation sync keyed by integer relation_id. An existing row with flag 0 is updated, and an
	 * existing row with any other flag is deleted. An unknown id is inserted with its own flag.
	 * Example: a new relation flagged -1 is inserted and then removed by the purge below, while
	 * one flagged 2 is inserted and kept.
	 */
	public static void updatePosition(SQLiteDBHelper db,Relation[] list){
		String[] strSQL = new String[list.length];
		for (int i = 0; i < list.length; i++) {
			Relation up = list[i];
			if(judgeRecord(db, "tb_relation", "relation_id", up.getId())){
				if(up.getDeleteFlag()==0){
					// Every value, including user_id and deleteFlag, is written as a quoted
					// literal. The relation_id in the WHERE clause is a bare integer.
					strSQL[i] = "update tb_relation set position_name = '"+ sqlText(up.getPosition_name()) + "',"
							+ 	"rank_order = '"+ sqlText(up.getRank_order()) + "',"
							+ 	"user_id = '"+ sqlText(up.getUser_id()) + "',"
							+ 	"department_id = '"+ sqlText(up.getDepartment_id())+ "',"
							+ 	"deleteFlag = '"+ sqlText(up.getDeleteFlag())+ "'"
							+ 	" where relation_id =" + up.getId();
				}else{
					strSQL[i] = "delete from tb_relation where relation_id="+up.getId();
				}
			}else{
				strSQL[i] = "insert into tb_relation(relation_id,position_name,rank_order,user_id,department_id,deleteFlag) values("
							+ up.getId()+","
							+ "'"+ sqlText(up.getPosition_name())+ "',"
							+ "'"+ sqlText(up.getRank_order())+ "',"
							+ "'"+ sqlText(up.getUser_id())+ "',"
							+ "'"+ sqlText(up.getDepartment_id())+ "',"
							+ "'"+ sqlText(up.getDeleteFlag())+ "'"
							+ ")";
			}
		}
		// The purge has to run after the batch, so rows the batch inserted or kept with flag -1
		// are removed too.
		db.excuteSQL(strSQL);
		/**
		 * 删除所有deleteFlag=-1的本地记录
		 */
		deleteByDeleteFlag(db, "tb_relation");
	}
	
	/**
	 * Attribute definition sync keyed by attribute_id. It has the same branches as updatePosition:
	 * update on flag 0, delete on other flags for existing rows, and insert for unknown ids.
	 */
	public static void updateTb_Attribute(SQLiteDBHelper db,Tb_Attribute[] list){
		String[] sql = new String[list.length];
		for (int i = 0; i < list.length; i++) {
			Tb_Attribute ta = list[i];
			if(judgeRecord(db, "tb_attribute", "attribute_id", ta.getAttribute_id())){
				if(ta.getDeleteFlag()==0){
					sql[i] = "update tb_attribute set attribute_id = "+ ta.getAttribute_id() + ","
							+ 	" attribute_name = '"+sqlText(ta.getAttribute_name())+"',"
							+ 	"attribute_type = '"+sqlText(ta.getAttribute_type())+"',"
							+ 	"attribute_order = '"+sqlText(ta.getAttribute_order())+"',"
							+ 	"deleteFlag = " + ta.getDeleteFlag()
							+ 	" where attribute_id = " + ta.getAttribute_id();
				}else{
					sql[i] = "delete from tb_attribute where attribute_id="+ta.getAttribute_id();
				}
			}else{
				sql[i] = "insert into tb_attribute(attribute_id,attribute_name,attribute_type,attribute_order,deleteFlag) values("
					+ta.getAttribute_id()+","
					+ "'"+sqlText(ta.getAttribute_name())+"',"
					+ "'"+sqlText(ta.getAttribute_type())+"',"
					+ "'"+sqlText(ta.getAttribute_order())+"',"
					+ ta.getDeleteFlag()+")";
			}
		}
		// The batch runs first and the -1 purge second, so newly inserted rows flagged -1 do not
		// survive.
		db.excuteSQL(sql);
		/**
		 * 删除所有deleteFlag=-1的本地记录
		 */
		deleteByDeleteFlag(db, "tb_attribute");
	}
	/**
	 * 判断记录是否存在
	 * @param table
	 * @param key
	 * @param id
	 * @return
	 */
	public static boolean judgeRecord(SQLiteDBHelper db,String table,String key,int id){
		boolean exists = false;
		// The table and key names are concatenated as they are, so callers pass fixed identifiers.
		// Only the integer id is a value.
		String strSQL = "select " + key + " from " + table + " where " + key + " ="+id;
		Cursor c = db.queryTheCursor(strSQL);
		// A null cursor is treated the same as no matching row.
		if (c == null||c.getCount() == 0) {
			if(c!=null)
			c.close();
		} else {
			c.close();
			exists = true;
		}
		return exists;
	}
	/**
	 * Same check as the integer version, but the id is bound as a query parameter instead of
	 * concatenated.
	 */
	public static boolean judgeRecord(SQLiteDBHelper db,String table,String key,String id){
		boolean exists = false;
		String strSQL = "select " + key + " from " + table + " where " + key + " =?";
		Cursor c = db.queryTheCursor(strSQL, id);
		if (c == null||c.getCount() == 0) {
			if(c!=null)
			c.close();
		} else {
			c.close();
			exists = true;
		}
		return exists;
	}
	
	/**
	 * Attribute value sync keyed by the attribute_id plus user_id pair. The branches are the same
	 * as the other sync methods, followed by the -1 purge on tb_attribute_obj.
	 */
	public static void updateTb_Attribute_Obj(SQLiteDBHelper db,Tb_attribute_obj[] list){
		String[] sql = new String[list.length];
		for (int i = 0; i < list.length; i++) {
			Tb_attribute_obj to = list[i];
			if(judgeTb_Attribute_Obj(db,to.getAttribute_id(),to.getUser_id())){
				if(to.getDeleteFlag()==0){
					sql[i] = "update tb_attribute_obj set user_id = "+ to.getUser_id()+","
							+ "attribute_id = "+to.getAttribute_id()+","
							+ "value = '"+sqlText(to.getValue())+"',"
							+ "deleteFlag = " +to.getDeleteFlag()
							+ " where attribute_id = "+ to.getAttribute_id()+ " and user_id="+to.getUser_id();
				}else{
					sql[i] = "delete from tb_attribute_obj where attribute_id = "+to.getAttribute_id()+" and user_id="+to.getUser_id();
				}
			}else{
				sql[i] = "insert into tb_attribute_obj(user_id,attribute_id,value,deleteFlag) values("
					+to.getUser_id()+","
					+to.getAttribute_id()+","
					+"'"+sqlText(to.getValue())+"',"
					+to.getDeleteFlag()+")";
			}
		}
		db.excuteSQL(sql);
		// Runs after the batch so rows inserted with deleteFlag -1 are removed in the same call.
		deleteByDeleteFlag(db, "tb_attribute_obj");
	}
	
	/**
	 * Returns true when a value row exists for this attribute and user pair.
	 */
	public static boolean judgeTb_Attribute_Obj(SQLiteDBHelper db,int attribute_id,int user_id){
		String strSQL = "select attribute_id,user_id from tb_attribute_obj where attribute_id ="+ attribute_id+" and user_id="+user_id;
		Cursor c = db.queryTheCursor(strSQL);
		if (c.getCount()>0) {
			c.close();
			return true;
		} else {
			c.close();
			return false;
		}
	}
	/**
	 * Finds the first user whose number matches any of five phone columns. It joins each user to
	 * the department whose GUID equals the user's CUST_GUID and skips rows flagged -1 on either
	 * side. It uses the singleton helper and returns null when nothing matches.
	 */
	public static User getUserByTel(String telNumber) {
		User user = null;
		String strSQL = "select u.EXTEND1,u.EXTEND2,d.DISPLAY_NAME,u.GUID,d.PARENT_GUID from user u,tb_department d where " +
				"u.DELETE_FLAG <> -1 and d.DELETE_FLAG <> -1 " +
				"and (TEL_NO=? or TEL_NET=? or TEL_MOB=? or TEL_HOME=? or TEL_NO2=?) and u.CUST_GUID = d.GUID" ;
		Cursor c = SQLiteDBHelper.getInstance().queryTheCursor(strSQL,telNumber,telNumber,telNumber,telNumber,telNumber);
		if (c == null || c.getCount() == 0) {
			if (c != null)
				c.close();
		} else {
			// The query has no ORDER BY, so when several users share the number, which row comes
			// first is up to SQLite.
			c.moveToFirst();
			user = new User();
			user.setEXTEND1(c.getString(0));
			user.setEXTEND2(c.getString(1));
			// The department's DISPLAY_NAME goes into DEPARTMENT_NAME, and the department's
			// PARENT_GUID goes into PARENT_CUST_GUID.
			user.setDEPARTMENT_NAME(c.getString(2));
			user.setGUID(c.getString(3));
			user.setPARENT_CUST_GUID(c.getString(4));
			
			c.close();
		}
		return user;
	}
	/**
	 * 根据GUID获取部门名
	 * @param db
	 * @param guid
	 * @return
	 */
	public static String getParentDepartment(SQLiteDBHelper db,String guid){
		// Returns the DISPLAY_NAME of the department with exactly this GUID, or an empty string
		// when there is none. It does not filter on the delete flag.
		String name = "";
		String strSQL = "select DISPLAY_NAME from tb_department where GUID=?";
		Cursor c = db.queryTheCursor(strSQL,guid);
		if (c.getCount() == 0) {
			c.close();
		} else {
			c.moveToFirst();
			name = c.getString(0);
			c.close();
		}
		return name;
	}
	

	/**
	 * Sets update_photo to -1 on the row matching the integer user_id.
	 */
	public static void updateUpdatePhoto(SQLiteDBHelper db,int userid) {
		String strSQL = "update user set update_photo=-1 where user_id="+userid;
		db.excuteSQL(strSQL);
	}

	/**
	 * 获取联系人 
	 * @param GUID
	 * @param CUST_GUID
	 * @return
	 */
	public static VUserInfo getUser(String GUID,String CUST_GUID) {
		// Only rows with DELETE_FLAG equal to 0 qualify. Columns are read by position 0 to 7 in
		// SELECT order, so reordering the SELECT means remapping the setters. It returns null when
		// no row matches.
		VUserInfo user = null;
		String strSQL = "SELECT ui.GUID AS USER_ID,ui.EXTEND1 AS USER_NAME,ui.TEL_NO,ui.TEL_NET AS TEL_CORNET,ui.TEL_MOB,ui.TEL_HOME,ui.PHOTOURL,ui.EXTEND2"+
				" FROM user as ui WHERE ui.DELETE_FLAG=0 AND ui.GUID=? AND ui.CUST_GUID=?";
		
		Cursor c = SQLiteDBHelper.getInstance().queryTheCursor(strSQL,GUID,CUST_GUID);
		if (c == null || c.getCount() == 0) {
			if (c != null)
				c.close();
		} else {
			user = new VUserInfo();
			c.moveToFirst();
			user.setUSER_ID(c.getString(0));
			user.setUSER_NAME(c.getString(1));
			user.setTEL_NO(c.getString(2));
			user.setTEL_CORNET(c.getString(3));
			user.setTEL_MOB(c.getString(4));
			user.setTEL_HOME(c.getString(5));
			user.setPHOTOURL(c.getString(6));
			user.setEXTEND2(c.getString(7));		
			
			c.close();
		}
		return user;
	}
	
	/**
	 * Matches users whose EXTEND1 contains the given text. The LEFT JOIN keeps users with no
	 * matching department, whose DEPT_ID and DEPT_NAME then come back null. PHOTOURL is returned
	 * under the EXTEND2 alias.
	 */
	public static ArrayList<VUserBaseInfo> getUserByUsername(SQLiteDBHelper db, String username) {
		ArrayList<VUserBaseInfo> userBaseInfos = new ArrayList<VUserBaseInfo>();
		String strSQL = "SELECT a.GUID AS USER_ID,a.EXTEND1 AS USER_NAME,a.PHOTOURL as EXTEND2,b.GUID AS DEPT_ID,b.DISPLAY_NAME AS DEPT_NAME" + 
				" FROM user a LEFT JOIN tb_department b ON a.CUST_GUID =" + 
				"	b.GUID WHERE a.DELETE_FLAG=0 AND a.EXTEND1 LIKE ?";
		LogUtil.i(strSQL);
		// The text is wrapped in percent signs, so "li" becomes "%li%". Any percent or underscore
		// inside the argument also acts as a LIKE wildcard.
		Cursor c = db.queryTheCursor(strSQL, "%"+username+"%");
		VUserBaseInfo userBaseInfo;
		while (c.moveToNext()) {
			userBaseInfo = new VUserBaseInfo();
			userBaseInfo.setUSER_ID(c.getString(0));
			userBaseInfo.setUSER_NAME(c.getString(1));
			userBaseInfo.setEXTEND2(c.getString(2));
			userBaseInfo.setDEPT_ID(c.getString(3));
			userBaseInfo.setDEPT_NAME(c.getString(4));
			userBaseInfos.add(userBaseInfo);
		}
		c.close();
		return userBaseInfos;
	}
	
	/**
	 * 插入数据
	 * @param db
	 * @param filepath
	 */
	public static void insertDownLoad(SQLiteDBHelper db,String filepath) {
		// Always inserts a row with dowmloadFlag 1 and does not check for the path first.
		String strSQL = "insert into downloadinfo (filepath,dowmloadFlag) values('"+sqlText(filepath)+"',"+ 1 +")";
		db.excuteSQL(strSQL);
	}
	
	/**
	 * 搜索
	 * @param db
	 * @param filepath
	 */
	public static int queryDownLoad(SQLiteDBHelper db,String filepath) {
		// Returns dowmloadFlag from the first row for the path, or 0 when none exists. After
		// insertDownLoad this yields 1.
		int flag = 0;
		String strSQL = "select dowmloadFlag from downloadinfo where filepath=?";
		Cursor c = db.queryTheCursor(strSQL, filepath);
		if (c.getCount()==0) {
			c.close();
		} else {
			c.moveToFirst();
			flag = c.getInt(0);
			c.close();
		}
		return flag;
	}
	
	/**
	 * 删除
	 * @param db
	 * @param filepath
	 */
	public static void deleteDownLoad(SQLiteDBHelper db,String filepath){
		// Removes every downloadinfo row stored under this path.
		String[] args = { filepath };
		db.delete("downloadinfo", "filepath=?", args);
	}
	
	
	/**
	 * Dispatches on type. Type 2 lists the members of groupid, type 4 lists all groups, and types
	 * 0, 1 or any other value return an empty list.
	 */
	public static ArrayList<GroupItem> getGroups(SQLiteDBHelper db,int type, int groupid, String keyword) {
		ArrayList<GroupItem> groups = new ArrayList<GroupItem>();
		if (type == 0 || type == 1){
		} else if (type == 2) {
			getCurrentGroupItem(db,groupid, groups, false);
		} else if (type == 4) {
			getMyGroups(db,groups);
		}

		return groups;
	}
	
	/**
	 * Type 0 gives the top-level departments and type 1 gives the contents of depid. Any other
	 * type returns an empty list.
	 */
	public static ArrayList<GroupItem> getGroups(SQLiteDBHelper db, int type, String depid,String selectedIds) {
		ArrayList<GroupItem> groups = new ArrayList<GroupItem>();
		LogUtil.i("================="+selectedIds);
		if (type == 0) {
			getDeptList(db, selectedIds, groups);
		} else if (type == 1) {
			getCurrentDeptItem(db, depid, groups, selectedIds);
		}
		return groups;
	}

	/**
	 * Lists live top-level departments (parent '0') in department_order. Departments named in
	 * selectedIds move to the front, keep their relative order, and the last of them gets a
	 * dividing line. Example: rows 5, 3, 9 with selectedIds ",3,9," give [3, 9, 5], and 9 carries
	 * the line.
	 */
	public static void getDeptList(SQLiteDBHelper db, String selectedIds, ArrayList<GroupItem> groups) {
		int index = 0;
		String sql = "select department_id,department_name,image_id,bmrs,zbms from tb_department where deleteFlag=0 and parent_department_id = '0' order by department_order";
		String count = "";
		Cursor c1 = db.queryTheCursor(sql);
		GroupItem item;
		while (c1.moveToNext()) {
			item = new GroupItem();
			item.setItemType(GroupItem.GROUP_DEPT);
			item.setDepId(c1.getString(0));
			item.setGroupName(c1.getString(1));
			item.setImageid(c1.getInt(2));
			// Each row triggers further queries through getDepCount to build its label.
			count = getDepCount(db, c1.getString(0));
			item.setCount(count);

			// 本人所在部门排在前面
			if (selectedIds.indexOf("," + c1.getString(0) + ",")!=-1) {
				item.setMydep(1);
				groups.add(index, item);
				index++;
			} else
				groups.add(item);
		}
		// The dividing line is set only when at least one department was moved forward; index - 1
		// is the last of those.
		if (index > 0) {
			GroupItem temp = groups.get(index - 1);
			temp.setDividing_line(1);
			groups.set(index - 1, temp);
		}
		c1.close();
	}

	/**
	 * Builds a label. When the department has child departments it returns their count plus "个部门".
	 * Otherwise it returns the count of tb_relation rows plus "个人". With neither it returns an
	 * empty string. Example: 0 children and 4 relation rows give "4个人". Neither count filters on
	 * deleteFlag.
	 */
	private static String getDepCount(SQLiteDBHelper db, String depid) {
		String strSQL;
		String count = "";
		strSQL = "select count(*) from tb_department where parent_department_id=?";
		Cursor c = db.queryTheCursor(strSQL, depid);
		if (c.getCount() > 0) {
			c.moveToFirst();
			if (c.getInt(0) > 0) {
				count = c.getInt(0) + "个部门";
			} else {
				strSQL = "select count(*) from tb_relation where department_id=?";
				// The first cursor is closed before the variable is reused. The close at the end
				// then closes whichever cursor is current.
				c.close();
				c = db.queryTheCursor(strSQL, depid);
				if (c.getCount() > 0) {
					c.moveToFirst();
					if (c.getInt(0) > 0) {
						count = c.getInt(0) + "个人";
					}
				}
			}
		}
		c.close();
		return count;
	}

	/**
	 * Fills groups with the live child departments of id first, marking those found in
	 * selectedIds. It then adds the people related to id, ordered by weixin. The WHERE filter on
	 * p.deleteFlag and p.department_id means only users with a live relation row in this
	 * department appear, despite the LEFT JOIN.
	 */
	public static void getCurrentDeptItem(SQLiteDBHelper db,String id,ArrayList<GroupItem> groups, String selectedIds) {
		String count;
		GroupItem item;
		String sql = "select department_id,department_name,image_id,bmrs,zbms "
				+ "from tb_department "
				+ "where deleteFlag=0 and parent_department_id=?"
				+ " order by department_order";
		Cursor cursor = db.queryTheCursor(sql, id);
		while (cursor.moveToNext()) {
			item = new GroupItem();
			String idsString = "," + cursor.getString(0) + ",";
				if (selectedIds.indexOf(idsString) > -1) {
					item.setMydep(1);
				}
			item.setDepId(cursor.getString(0));
			item.setGroupName(cursor.getString(1));
			item.setImageid(cursor.getInt(2));
			item.setItemType(GroupItem.GROUP_DEPT);
			count = getDepCount(db, cursor.getString(0));
			item.setCount(count);
			groups.add(item);
		}
		cursor.close();

		sql = "select user.user_id,user.user_name,user.photo_last_update_time,p.position_name,user.person_id,user.sortkey "
				+ "from user "
				+ "left join tb_relation as p on user.user_id=p.user_id "
				+ "where p.deleteFlag=0 and p.department_id=?"
				+ " order by weixin";
	Cursor c = db.queryTheCursor(sql, id);
				while (c.moveToNext()) {
					// Constructor arguments are the select columns 0, 4, 1, 2 and 3, then the
					// literal 0, then column 5, so a change to the SELECT must keep these indexes
					// in step.
					item = new GroupItem(GroupItem.GROUP_ITEM,
							c.getInt(0), c.getString(4), c.getString(1),
							c.getLong(2), c.getString(3), 0,c.getString(5));
					groups.add(item);
				}
				c.close();
	}

	/**
	 * Lists the members of group id. With isDelete the group's creator (grouptbl.userid) is left
	 * out and no order is applied; otherwise members are ordered by weixin. Each member's label is
	 * the comma-joined, de-duplicated position names from getRelationTeam.
	 */
	public static void getCurrentGroupItem(SQLiteDBHelper db,int id,ArrayList<GroupItem> groups, boolean isDelete) {
		GroupItem item;
		String sql;
		if (isDelete) {
			sql = "select u.user_id,u.user_name,u.photo_last_update_time,u.person_id,u.sortkey "
					+ "from groupuser g,user u "
					+ "where u.user_id = g.userid and u.user_id<>(select userid from grouptbl where groupid ="
					+ id + ") and g.groupid =" + id;
		}else{
			sql = "select u.user_id,u.user_name,u.photo_last_update_time,u.person_id,u.sortkey "
					+ "from groupuser g,user u "
					+ "where g.userid=u.user_id and g.groupid=" + id
					+ " order by u.weixin";
		}

		Cursor c = db.queryTheCursor(sql);
		while (c.moveToNext()) {
			// The nested lookup goes through the singleton helper while the outer cursor is still
			// open.
			List<RelationTeam> list = getRelationTeam(SQLiteDBHelper.getInstance(), c.getInt(0));
			String posName = "";
			// getRelationTeam returns null rather than an empty list when there are no rows, so a
			// non-null list here always has at least one entry.
			if (list != null) {
				if (list.size() > 1) {
					// Removes later duplicates of entry i before appending it. The j-- re-checks
					// the element that shifts into the removed slot. Example: [A, B, A, C] becomes
					// [A, B, C] and gives "A,B,C".
					for (int i = 0; i < list.size(); i++) {
						for (int j = i + 1; j < list.size(); j++) {
							if (list.get(i).getPositionName()
									.equals(list.get(j).getPositionName()))
								list.remove(j--);
						}
						if (i == 0) {
							posName = list.get(i).getPositionName();
						} else {
							posName += "," + list.get(i).getPositionName();
						}
					}
				} else
					posName = list.get(0).getPositionName();
			}
			
			item = new GroupItem(GroupItem.GROUP_ITEM,c.getInt(0), c.getString(3), c.getString(1),c.getLong(2),posName , 0,c.getString(4));
			groups.add(item);
		}
		c.close();

	}

	/**
	 * Returns one item per grouptbl row. The LEFT JOIN with GROUP BY gives a group with no
	 * membership rows a count of 0. The literal 4 matches the type value that getGroups uses for
	 * this list.
	 */
	public static void getMyGroups(SQLiteDBHelper db,ArrayList<GroupItem> groups) {
		String sql = "select g.groupid,g.groupname,g.imageid,count(u.userid),g.userid "
				+ "from grouptbl as g left join groupuser as u on g.groupid=u.groupid group by g.groupid";

		Cursor c = db.queryTheCursor(sql);
		while (c.moveToNext()) {
			GroupItem item = new GroupItem(4,
					c.getInt(0), c.getString(1), c.getInt(2), c.getInt(3), 0,
					c.getInt(4));
			groups.add(item);
		}
		c.close();
	}	
	
	/**
	 * Looks up the dictionary entry by item_code and type_code together. It returns the first
	 * item_name, or an empty string when none exists.
	 */
	public static String queryItemName(SQLiteDBHelper db,String item_code,String type_code){
		String strSQL = "select item_name from dictionary_data where item_code =? and type_code = ?";
		Cursor c = db.queryTheCursor(strSQL, item_code, type_code);
		if (c.getCount() == 0) {
			c.close();
			return "";
		} else {
			c.moveToFirst();

			String itemName = c.getString(0);
			c.close();
			return itemName;
		}
	}
	
	/**
	 * Flag 0 filters live relations by user_id, and any other flag filters by department_id. It
	 * returns an empty list, never null, when nothing matches.
	 */
	public static List<Relation> getTb_Relation(SQLiteDBHelper db,int id,int flag) {
		List<Relation> list = new ArrayList<Relation>();
		String sql = "";
		if(flag == 0){
			sql = "select relation_id,user_id,department_id,position_name,rank_order "
				+ "from tb_relation "
				+ "where user_id="+id+" and deleteFlag=0";
		}else{
			sql = "select relation_id,user_id,department_id,position_name,rank_order "
					+ "from tb_relation "
					+ "where department_id="+id+" and deleteFlag=0";
		}
		Cursor c = db.queryTheCursor(sql);
		if (c == null||c.getCount() == 0) {
			if(c!=null)
			c.close();
		} else {
			while (c.moveToNext()) {
				Relation ou = new Relation();
				ou.setId(c.getInt(0));
				ou.setUser_id(c.getInt(1));
				ou.setDepartment_id(c.getString(2));
				ou.setPosition_name(c.getString(3));
				ou.setRank_order(c.getString(4));
				list.add(ou);
			}
			c.close();
		}

		return list;
	}
	
	/**
	 * Returns null when the GUID is unknown or its row is flagged -1. The bean's GUID is taken
	 * from the argument, not read from the row.
	 */
	public static Department getTb_Department(SQLiteDBHelper db,String GUID){
		Department department = null;
		String sql = "select PARENT_GUID,CUST_CODE,DISPLAY_NAME,INNER_SORT,GLOBAL_SORT,ALL_PATH_NAME,NAME from tb_department "
				+ "where DELETE_FLAG<>-1 and GUID=?";
		Cursor c = db.queryTheCursor(sql, GUID);
		if (c == null||c.getCount() == 0) {
			if(c!=null)
			c.close();
		} else {
			department = new Department();
			c.moveToFirst();
			department.setGUID(GUID);
			department.setPARENT_GUID(c.getString(0));
			department.setCUST_CODE(c.getString(1));
			department.setDISPLAY_NAME(c.getString(2));
			department.setINNER_SORT(c.getString(3));
			department.setGLOBAL_SORT(c.getString(4));
			department.setALL_PATH_NAME(c.getString(5));
			department.setNAME(c.getString(6));
			c.close();
		}
		return department;
	}
	
	/**
	 * The subquery finds the parent id of the given department. The outer query returns that
	 * parent's name only if the parent row is live, and an empty string otherwise.
	 */
	public static String getTb_ParentName(SQLiteDBHelper db,String id){
		String parentName = "";
		String sql = "select department_name "
				+ "from tb_department "
				+ "where deleteFlag=0 and department_id = (select parent_department_id from tb_department where department_id=?)";
		Cursor c = db.queryTheCursor(sql, id);
		if (c == null||c.getCount() == 0) {
			if(c!=null)
			c.close();
		} else {
			c.moveToFirst();
			parentName=c.getString(0);
			c.close();
		}
		return parentName;
	}
	
	/**
	 * Resolves the attribute id by name, then reads this user's value. Null, empty and "null"
	 * values, the last being what sqlText writes for a null, all give an empty string. Other
	 * values pass through PublicFunction.hexStr2Str. An UnsupportedEncodingException is printed
	 * and also leaves an empty string.
	 */
	public static String getTb_AttributeObj(SQLiteDBHelper db,int user_id,String attribute_name){
		String obj = "";
		String sql = "select value "
				+ "from tb_attribute_obj "
				+ "where attribute_id=(select attribute_id from tb_attribute where attribute_name=?) and user_id="+user_id;
		Cursor c = db.queryTheCursor(sql, attribute_name);
		if (c == null||c.getCount() == 0) {
			if(c!=null)
			c.close();
		} else {
			c.moveToFirst();
			try {
				if(c.getString(0) == null||"".equals(c.getString(0))||"null".equals(c.getString(0)))
				{
					obj = "";
				}
				else
					obj = PublicFunction.hexStr2Str(c.getString(0));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			c.close();
		}
		return obj;
	}
	
	/**
	 * Returns null, not an empty list, when the user has no attribute values. The LEFT JOIN keeps
	 * values whose definition row is missing, with null name, type and order.
	 */
	public static List<Tb_Attribute> getTb_Attribute(SQLiteDBHelper db,int user_id){
		List<Tb_Attribute> list = null;
		String sql = "select tbo.attribute_id,tbo.value, tba.attribute_name,tba.attribute_type,tba.attribute_order "
				+ "from tb_attribute_obj as tbo left join tb_attribute as tba on tbo.attribute_id=tba.attribute_id "
				+ "where tbo.user_id="+user_id;
		Cursor c = db.queryTheCursor(sql);
		if (c == null||c.getCount() == 0) {
			c.close();
		} else {
			list = new ArrayList<Tb_Attribute>();
			while (c.moveToNext()) {
				Tb_Attribute ou = new Tb_Attribute();
				ou.setAttribute_id(c.getInt(0));
				ou.setValue(c.getString(1));
				ou.setAttribute_name(c.getString(2));
				ou.setAttribute_type(c.getString(3));
				ou.setAttribute_order(c.getString(4));
				list.add(ou);
			}
			c.close();
		}
		return list;
	}
	
	/**
	 * Returns the parent_department_id of the department, or an empty string when the department
	 * is not found.
	 */
	public static String getParentDepId(SQLiteDBHelper db,String id){
		String sql = "select parent_department_id from tb_department where department_id=?";
		Cursor c = db.queryTheCursor(sql, id);
		String _id="";
		if (c == null||c.getCount() == 0) {
			if(c!=null)
			c.close();
		} else {
			c.moveToFirst();
			_id = c.getString(0);
			c.close();
		}
		return _id;
	}
	/**
	 * Builds a comma-wrapped list of every department the user has a live relation in, plus all
	 * their ancestors. Example: a user in 12, whose parent is 5, whose parent is 0, gives
	 * ",12,5,". A shared ancestor appears once per branch, which is harmless for the indexOf
	 * checks in getDeptList. It returns an empty string when the user has no live relations.
	 */
	public static String getDepertmentIDList(SQLiteDBHelper db,int userid){
		int i=0;
		String idString ="";
		String sql = "select department_id from tb_relation where deleteFlag=0 and user_id="+userid;
		String[] gid;
		String parentid = "";
		Cursor c = db.queryTheCursor(sql);
		if (c == null||c.getCount() == 0) {
			if(c!=null)
			c.close();
			return "";
		} else {
			gid = new String[c.getCount()];
			while (c.moveToNext()) {
				gid[i]=c.getString(0);
				i++;
				idString += ","+c.getString(0);
				parentid = getParentDepId(SQLiteDBHelper.getInstance(), c.getString(0));
				// 向上查找到根部门为止
				while(parentid != null && !"".equals(parentid) && !"0".equals(parentid)){
					idString += ","+ parentid;
					parentid = getParentDepId(SQLiteDBHelper.getInstance(), parentid);
				}
			}
			c.close();
		}
		// The trailing comma wraps the last id too, so each id can be found as ",id,".
		return idString + ",";
	}
	
	/****
	 * 获取用户列表但不包含当前选定小组
	 * @param db
	 * @param gid：小组id, 若为0,则获取全部用户列表
	 * @return
	 */
	public static ArrayList<GroupItem> getMembersWithoutGroup(SQLiteDBHelper db,int gid) {
		// Lists users who are not members of group gid, with position names from a LEFT JOIN on
		// tb_relation. A gid of 0 switches to the unfiltered query without DISTINCT. A user with
		// several relation rows can therefore appear once per position.
		ArrayList<GroupItem> groups = new ArrayList<GroupItem>();
		String sql = "";
		sql = "select distinct user_name,person_id,photo_last_update_time,sortkey,user.user_id,phone_no,update_photo,tb_relation.position_name from user left join tb_relation on user.user_id=tb_relation.user_id where user.user_id not in((select userid from groupuser where groupid="						
				+ gid + "))order by weixin desc";
		
		if (gid == 0)
			sql = "select user_name,person_id,photo_last_update_time,sortkey,user.user_id,phone_no,update_photo,tb_relation.position_name from user left join tb_relation on user.user_id=tb_relation.user_id order by weixin desc";
		Cursor c = db.queryTheCursor(sql);
		if (c == null||c.getCount() == 0) {
			if(c!=null)
			c.close();
		} else {
			while (c.moveToNext()){
					String s = "";
					// Treats both null and the stored text "null" as no position.
					if (c.getString(7)==null||c.getString(7).equals("null")) {
						s = "";
					} else {
						s = c.getString(7);
					}
				GroupItem	item = new GroupItem(GroupItem.GROUP_ITEM, c.getInt(4), c.getString(1),
							c.getString(0), -1L, s,-1, c.getString(3),PublicFunction.decrypt(c.getString(5)));
					// Inserting at index 0 reverses the rows, so the weixin DESC order from SQL
					// ends up ascending in the list.
					groups.add(0, item);
			}
			c.close();
		}
		return groups;
	}
	/**
	 * Type 0 gives the same top-level department list as getDeptList. Type 1 hands deptid to
	 * getGroupAddCurrentDeptItem, and any other type returns an empty list.
	 */
	public static ArrayList<GroupItem> getGroups1(SQLiteDBHelper db,int type,int id,int deptid,String selectedIds) {
		ArrayList<GroupItem> groups = new ArrayList<GroupItem>();
		if (type == 0) {
			getDeptList(db,selectedIds,groups);
		} else if (type == 1) {
			getGroupAddCurrentDeptItem(db,deptid, groups, selectedIds);
		}

		return groups;
	}
	
	public static void getGroupAddCurrentDeptItem(SQLiteDBHelper db,int id,ArrayList<GroupItem> groups,String selectedIds) {
	}	
	/****
	 * 写入数据库中
	 * @param db
	 * @param gid
	 * @param userid
	 * @param image
	 * @param title
	 * @param summary
	 * @param time
	 */
	public static void createGroup(SQLiteDBHelper db,int gid,int userid, int image,
			String title, String summary, long time) {

		// Inserts the group row first, then the creator as its first member with messageSetting 0.
		ContentValues cv = new ContentValues();
		cv.put("groupid", gid);
		cv.put("groupname", title);
		cv.put("imageid", image);
		cv.put("userid", userid);
		cv.put("createTime", time);
		cv.put("summary", summary);
		db.insert("grouptbl", null, cv);

		// Clearing is needed because the same ContentValues is reused. Without it, the groupuser
		// insert would carry groupname, imageid and the other group columns.
		cv.clear();
		cv.put("userid", userid);
		cv.put("groupid", gid);
		cv.put("messageSetting", 0);
		db.insert("groupuser", null, cv);
	}	
	/**
	 * 更新小组信息
	 * @param db
	 * @param gid
	 * @param title
	 * @param image
	 * @param summary
	 */
	public static void updateGroup(SQLiteDBHelper db,int gid, String title,
			int image, String summary) {

		// Changes only the name, image and summary. The creator and createTime are left as they
		// were.
		ContentValues cv = new ContentValues();
		cv.put("groupname", title);
		cv.put("imageid", image);
		cv.put("summary", summary);
		String[] args = { String.valueOf(gid) };
		db.update("grouptbl", cv, "groupid=?", args);
	}
	/**
	 * 读取小组具体信息
	 * @param db
	 * @param item
	 * @return
	 */
	public static boolean getGroup(SQLiteDBHelper db,GroupItem item) {

		// Joins with a one-row count subquery, so c.* adds the member count as column 5. The inner
		// join on the creator means no row comes back when the creator is missing from user; the
		// item is then left unchanged, and true is returned either way.
		String sql = "select u.user_name,g.createTime,g.summary,g.groupname,g.imageid,c.* "
				+ "from user as u,grouptbl as g ,(select count(*) from groupuser "
				+ "where groupid="
				+ item.getId()
				+ ") as c "
				+ "where u.user_id=g.userid and g.groupid=" + item.getId();

		Cursor c = db.queryTheCursor(sql);
		while (c.moveToNext()) {
			item.setCreatorName(c.getString(0));
			item.setCreateTime(c.getLong(1));
			item.setSummary(c.getString(2));
			item.setName(c.getString(3));
			item.setImage(c.getInt(4));
			item.setChildCount(c.getInt(5));
		}
		c.close();

		return true;
	}
	public static String getUserPwd(SQLiteDBHelper db) {
		String password = "";

		return password;
	}

	/**
	 * 读取联系人（显示部门和职务信息）
	 * @param db
	 * @param gid
	 * @return
	 */
	public static ArrayList<GroupItem> getOthers(SQLiteDBHelper db,int gid) {
		// Lists every user whose user_id differs from gid, once per live relation in a live
		// department, so a user with two positions appears twice. A position stored as "null"
		// becomes an empty string, and the phone column is decrypted.
		ArrayList<GroupItem> groups = new ArrayList<GroupItem>();
		GroupItem item;
		String strSQL = "select u.user_id,u.user_name,d.full_name,r.position_name,u.sortkey,u.phone_no from user u,tb_relation r,tb_department d where r.deleteFlag=0 and u.user_id = r.user_id and r.department_id=d.department_id and d.deleteFlag=0 and u.user_id<>"
				+ gid + " order by u.weixin";
		Cursor c = db.queryTheCursor(strSQL);
		while (c.moveToNext()) {
			item = new GroupItem(GroupItem.GROUP_ITEM,
					c.getInt(0), c.getString(2), c.getString(1), -1L,
					c.getString(3).equals("null") ? "" : c.getString(3),
					-1,c.getString(4),PublicFunction.decrypt(c.getString(5)));
			groups.add(item);
		}
		c.close();

		return groups;
	}
	/**
	 * Returns null when the user has no rows, which is why callers null-check. The WHERE filter on
	 * d.deleteFlag drops relations whose department row is missing, despite the LEFT JOIN.
	 */
	public static List<RelationTeam> getRelationTeam(SQLiteDBHelper db,int user_id){
		List<RelationTeam> list = null;
		String sql = "select d.department_name,r.position_name,d.department_id,r.relation_id "
				+ "from tb_relation r left join tb_department d on r.department_id=d.department_id "
				+ "where d.deleteFlag=0 and r.deleteFlag=0 and r.user_id="+user_id;
		Cursor c = db.queryTheCursor(sql);
		if (c == null||c.getCount() == 0) {
			c.close();
		} else {
			list = new ArrayList<RelationTeam>();
			while (c.moveToNext()) {
				RelationTeam ou = new RelationTeam();
				ou.setUser_id(user_id);
				ou.setDepartmentName(c.getString(0));
				ou.setPositionName(c.getString(1));
				ou.setDepartment_id(c.getInt(2));
				ou.setRelation_id(c.getInt(3));
				list.add(ou);
			}
			c.close();
		}
		return list;
	}
	
	/**
	 * Looks up a department's name by its integer department_id without a delete-flag filter. It
	 * returns an empty string when not found.
	 */
	public static String getDeptName(SQLiteDBHelper db,int deptId) {
		String strDeptName = "";
		String strSQL = "select department_name from tb_department where department_id = "+deptId;
		Cursor c = db.queryTheCursor(strSQL);
		if (c.getCount() == 0) {
			c.close();
		} else {
			c.moveToFirst();
			strDeptName = c.getString(0);
			c.close();
		}
		return strDeptName;
	}
	
	/**
	 * Here a position id is a relation_id. It returns that live relation's position_name, or an
	 * empty string.
	 */
	public static String getPosName(SQLiteDBHelper db,int posId) {
		String strPosName = "";
		String strSQL = "select position_name from tb_relation where deleteFlag=0 and relation_id = "+posId;
		Cursor c = db.queryTheCursor(strSQL);
		if (c.getCount() == 0) {
			c.close();
		} else {
			c.moveToFirst();
			strPosName = c.getString(0);
			c.close();
		}
		return strPosName;
	}
	
	/**
	 * Removes only the listed users from the group, with one delete call per user id.
	 */
	public static void deleteGroupUsers(SQLiteDBHelper db,int gid,Integer[] list) {
		for (Integer i : list) {
			String[] args = { String.valueOf(gid), String.valueOf(i) };
			db.delete("groupuser", "groupid=? and userid=?", args);
		}
	}
	
	/**
	 * Deletes by department_id through SQLiteDBHelper.getInstance() and returns the helper's int
	 * result.
	 */
	public static int deleteDept(long deptId) {
		String[] args = { String.valueOf(deptId) };
		return SQLiteDBHelper.getInstance().delete("tb_department", "department_id=?", args);
	}
	
	/**
	 * Deletes from the table named relation by its id column, through the singleton helper.
	 */
	public static int deletePos(long posId) {
		String[] args = { String.valueOf(posId) };
		return SQLiteDBHelper.getInstance().delete("relation", "id=?", args);
	}
	
	
	/**
	 * Builds one list holding both kinds of entry, with all child departments first (CLASS 'DEPT',
	 * ordered by INNER_SORT) and then the department's users (CLASS 'USER', ordered by EXTEND3).
	 * Department rows carry ZBMS and BMRS in EXTEND1 and EXTEND2. User rows carry EXTEND2 and
	 * PHOTOURL there and leave ALL_PATH_NAME unset.
	 */
	public static ArrayList<ContactInfo> getDepartmentList(SQLiteDBHelper db,String guid){
		ArrayList<ContactInfo> ciList= new ArrayList<ContactInfo>();
		
		//根据guid查询所有子部门
		String strSQL = "SELECT 'DEPT' AS 'CLASS',GUID AS ID,PARENT_GUID AS PARENT_ID,DISPLAY_NAME,ALL_PATH_NAME,ZBMS AS EXTEND1,BMRS AS EXTEND2 FROM tb_department "+
				" WHERE DELETE_FLAG=0 AND PARENT_GUID=? ORDER BY INNER_SORT ASC";
		Cursor c = db.queryTheCursor(strSQL,guid);
		while(c.moveToNext()){
			ContactInfo ci = new ContactInfo();
			ci.setCLASS(c.getString(0));
			ci.setID(c.getString(1));
			ci.setPARENT_ID(c.getString(2));
			ci.setDISPLAY_NAME(c.getString(3));
			ci.setALL_PATH_NAME(c.getString(4));
			ci.setEXTEND1(c.getString(5));
			ci.setEXTEND2(c.getString(6));
			ciList.add(ci);
		}
		c.close();
		
		
		//根据guid查询当前部门用户
		strSQL = "SELECT 'USER' AS 'CLASS',ui.GUID AS ID,ui.CUST_GUID AS PARENT_ID,ui.EXTEND1 AS DISPLAY_NAME,ui.EXTEND2 AS EXTEND1,ui.PHOTOURL AS EXTEND2 FROM user ui WHERE DELETE_FLAG=0 AND ui.CUST_GUID=? order by ui.EXTEND3 asc";
		LogUtil.i(strSQL);
		c = db.queryTheCursor(strSQL, guid);
		if (c.getCount() == 0) {
			c.close();
		} else {
			ContactInfo ci;
			while (c.moveToNext()) {
				ci = new ContactInfo();
				ci.setCLASS(c.getString(0));
				ci.setID(c.getString(1));
				ci.setPARENT_ID(c.getString(2));
				ci.setDISPLAY_NAME(c.getString(3));
				ci.setEXTEND1(c.getString(4));
				ci.setEXTEND2(c.getString(5));
				ciList.add(ci);
				// Prints the photo URL to standard output only when the display name equals one
				// fixed literal; the list is not affected.
				if (c.getString(3).equals("周平")) {
					System.out.println(c.getString(5));
				}
			}
			c.close();
		}
		return ciList;
	}

}
