/*
 * Keeps one friendrelation row per friend id and counts rows in the user table. updateFriends asks
 * judgeFriendUser whether each friend id already has a row, then builds an update or an insert and
 * runs it through SQLiteDBHelper.excuteSQL. All methods are static and stateless; the first two
 * use the helper passed in, and getContactsNum uses the singleton.
 */
package com.valrato.customs.db;

import android.database.Cursor;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SQLiteDBContact {
    /**
     * Does nothing for a null or empty map; otherwise each key is a friend id and its value the
     * status to store.
     */
    public static void updateFriends(SQLiteDBHelper db, HashMap<Integer, Integer> mapFriend){
        if(mapFriend != null && mapFriend.size() > 0){
            Iterator<Map.Entry<Integer, Integer>> iter = mapFriend.entrySet().iterator();
             while (iter.hasNext())
             {
                 Map.Entry<Integer, Integer> entry = iter.next();
                 Integer friendId = entry.getKey();

                 Integer status = entry.getValue();
                 String strSQL = "";
                 // Chooses update or insert per entry, e.g. entry 7→2 with an existing row for 7
                 // updates that row's status to 2, otherwise a new row (7, 2) is inserted.
                 if(judgeFriendUser(db, friendId)){
                     strSQL = "update friendrelation set friendid="+friendId+",status="+ status+" where friendid = "+friendId;
                 }else{
                     strSQL = "insert into friendrelation(friendid,status) values("+friendId+","+status+")";
                 }
                 // Each entry runs in its own excuteSQL call and transaction, so a failing entry
                 // leaves earlier entries written; the boolean result is not checked here.
                 db.excuteSQL(strSQL);
             }
        }
    }
    
    /**
     * 
     * @param db
     * @param friendid
     * @return    if false,user is not exist in the database.
     */
    public static boolean judgeFriendUser(SQLiteDBHelper db, int friendid){
        boolean booflag = false;
        String strSQL = "select friendid from friendrelation  where friendid = "+friendid;
        // queryTheCursor yields null when the query throws, which this method reports as false.
        Cursor cursor = db.queryTheCursor(strSQL); 
        // Any matching row counts as existing; the cursor is closed on both branches.
        if(cursor != null && cursor.getCount() > 0){
            booflag = true;
            cursor.close();
        }else if(cursor != null){
            cursor.close();
        }
        return booflag;
    }
    public static Integer getContactsNum(){
        int result = 0;
        String strSql = "select count(user_id) from user";
        Cursor cursor = SQLiteDBHelper.getInstance().queryTheCursor(strSql);
        if(cursor.getCount() == 0){
            cursor.close();
        }else{
            // The count query returns a single row whose first column holds the number of user_id
            // values.
            cursor.moveToFirst();
            result = cursor.getInt(0);
            cursor.close();
        }
        return result;
    }
}
