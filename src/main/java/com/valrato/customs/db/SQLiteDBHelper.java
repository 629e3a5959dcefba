/*
 * Shares one SQLiteOpenHelper instance and one lazily opened SQLiteDatabase across the app. Each
 * wrapper (update, insert, delete, queryTheCursor, excuteSQL) locks on the helper, opens the
 * database on first use and delegates to SQLiteDatabase. When the schema is first created,
 * onCreate builds five tables: users, user-to-department relations, departments, per-user
 * attribute values and attribute definitions. A downgrade or deleteDatabase replaces the database
 * file with a copy of the bundled asset of the same name. close drops both the open handle and the
 * singleton, so the next getInstance builds a new helper.
 */
package com.valrato.customs.db;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.valrato.customs.MyApplication;
import com.valrato.customs.util.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SQLiteDBHelper extends SQLiteOpenHelper {
    
    private static final String TAG = "SQLiteDBHelper";
    
    /**
     * The shared helper; cleared by close so getInstance creates a fresh one afterwards.
     */
    private static SQLiteDBHelper mInstance = null;
    /**
     * Opened on the first wrapper call and reset to null by close, after which the next wrapper
     * call reopens it.
     */
    private SQLiteDatabase db;
    
    public static final String DATABASE_NAME = "fuzhou.db";
    /**
     * SQLiteOpenHelper compares this with the version stored in the file; a stored version above 1
     * leads to onDowngrade.
     */
    private static final int DATABASE_VERSION = 1; 
       
    /**
     * Uses the application context in MyApplication.mContext, which must be set before the first
     * getInstance call.
     */
    SQLiteDBHelper() {
        super(MyApplication.mContext, DATABASE_NAME, null, DATABASE_VERSION);
    }
    
    /**
     * Synchronized so concurrent first calls create only one instance.
     */
    public static synchronized SQLiteDBHelper getInstance(){
        if(mInstance == null){
            LogUtil.i(TAG, "SQLiteDBHelper is Instance");
            mInstance = new SQLiteDBHelper();
        }
        return mInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        LogUtil.i(TAG, "SQL OnCreate");
        db.execSQL("CREATE TABLE [user] (  [user_id] INTEGER,   [phone_no] VARCHAR,   [user_name] VARCHAR,   [telephone1] VARCHAR,   [telephone2] INTEGER,   [qq] VARCHAR,   [weixin] VARCHAR,   [email] VARCHAR,   [contact_info_private] INTEGER,   [person_id] VARCHAR,   [sex] VARCHAR,   [photo_url] VARCHAR,   [photo_last_update_time] LONG,   [send_sms_authority] INTEGER,   [sortkey] VARCHAR,   [password] VARCHAR,   [phototype] INT,   [update_photo] INT);");
        db.execSQL("CREATE TABLE [tb_relation] (  [relation_id] INTEGER,   [user_id] INTEGER,   [department_id] INTEGER,   [position_name] VARCHAR,   [rank_order] VARCHAR,   [deleteFlag] INTEGER);");
        db.execSQL("CREATE TABLE [tb_department] (  [department_id] INTEGER,   [department_name] VARCHAR,   [full_name] VARCHAR,   [parent_department_id] INTEGER,   [image_id] INTEGER,   [manager_person_id] INTEGER,   [send_message_grade] INTEGER,   [department_order] VARCHAR,   [deleteFlag] INTEGER,   [zbms] INT,  [bmrs] INT);");
        db.execSQL("CREATE TABLE [tb_attribute_obj] (  [user_id] INTEGER,   [attribute_id] INTEGER,   [value] VARCHAR,   [deleteFlag] INTEGER);");
        db.execSQL("CREATE TABLE [tb_attribute] ([attribute_id] INTEGER, [attribute_name] VARCHAR, [attribute_type] VARCHAR, [attribute_order] INTEGER, [deleteFlag] INTEGER);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
    
    @SuppressLint("NewApi")
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The file on disk is removed and replaced from the bundled asset.
        deleteDatabase();
        copyDataBase(MyApplication.mContext);
    }
    
    @Override
    public synchronized void close() {
        LogUtil.i(TAG, "SQLiteDBHelper is close");
        if (db!=null){
            db.close();
            db = null;
        }
        if (mInstance != null){
            mInstance = null;
        }
    }
    
    /**
     * Returns the number of rows changed. The inner synchronized block takes the same monitor
     * again, which Java permits because monitors are reentrant.
     */
    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        synchronized (this) {
            if (null == db){
                db = getWritableDatabase();
            }
            synchronized (this) {
                return db.update(table, values, whereClause, whereArgs);
            }
        }
    }
    
    /**
     * Returns the new row id, or -1 when SQLiteDatabase.insert reports a failure.
     */
    public long insert(String table, String nullColumnHack, ContentValues values){
        synchronized (this) {
            if (null == db){
                db = getWritableDatabase();
            }
            synchronized (this) {
                return db.insert(table, nullColumnHack, values);
            }
        }
    }
    
    /**
     * Returns the number of rows removed.
     */
    public int delete(String table, String whereClause, String[] whereArgs){
        synchronized (this) {
            if (null == db){
                db = getWritableDatabase();
            }
            synchronized (this) {
                return db.delete(table, whereClause, whereArgs);
            }
        }
    }
    
    /**
     * Any exception from rawQuery is swallowed and null is returned, so callers must check for
     * null before using the cursor. Opening the database here happens outside the try.
     */
    public Cursor queryTheCursor(String strSQL,String... selectionArgs) {
        synchronized (this) {
            if (null == db){
                db = getWritableDatabase();
            }
            Cursor cursor = null;
            try{
                synchronized (this) {
                    cursor = db.rawQuery(strSQL, selectionArgs);
                }
            }catch(Exception e){
            }
            return cursor;
        }
    }
    /**
     * A call with only a SQL string binds to this overload, because Java prefers a non-varargs
     * match. Unlike the varargs form, a failure while opening the database is also caught here,
     * with null returned.
     */
    public Cursor queryTheCursor(String strSQL) {
        synchronized (this) {
            Cursor cursor = null;
            try{
                if(null == db){
                    db = getWritableDatabase();
                }
                synchronized (this) {
                    cursor = db.rawQuery(strSQL, null);
                }
            }catch(Exception e){
                e.printStackTrace();
            }
            return cursor;
        }
    }
    
    /**
     * Runs every non-null statement in one transaction, e.g. excuteSQL(a, null, b) runs a then b
     * together. Any exception rolls all of them back and returns false.
     */
    public boolean excuteSQL(String... strSQL) {
        boolean result = false;
        synchronized (this) {
            if (null == db){
                db = getReadableDatabase();
            }
            synchronized (this) {
                try {
                    db.beginTransaction();
                    for (String sql : strSQL) {
                        if (sql != null) {
                            db.execSQL(sql);
                        }
                    }
                    // Reached only when every statement succeeded; endTransaction in finally
                    // commits only a transaction marked successful and rolls back otherwise.
                    db.setTransactionSuccessful();
                    result = true;
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    db.endTransaction();
                }
            }
            return result;
        }
    }
    
    /**
     * The result reports only whether Context.deleteDatabase removed the file, not whether the
     * asset copy worked. close then drops the cached handle and the singleton, so later access
     * opens the copied file.
     */
    public boolean deleteDatabase(){
        boolean result = MyApplication.mContext.deleteDatabase(DATABASE_NAME);
        copyDataBase(MyApplication.mContext);
        close();
        return result;
    }

    /**
     * Streams the asset to the app's database path in 1 KB chunks, creating parent folders and
     * removing any existing file first. The asset is opened before anything is deleted, so a
     * missing asset leaves the current file in place. An IOException is only printed.
     */
    public static void copyDataBase(Context context) {
        Log.i("LeiTest", "copyDatabase");
        try {
            InputStream myInput = context.getAssets().open(DATABASE_NAME);
            File outFile = context.getDatabasePath(DATABASE_NAME);
            if (!outFile.getParentFile().exists()) {
                outFile.getParentFile().mkdirs();
            }
            if (outFile.exists()) {
                outFile.delete();
            }

            if (!outFile.exists()) {
                outFile.createNewFile();
            }
            Log.i("gwtest", "outFile:" + outFile.getAbsolutePath());
            OutputStream myOutput;
            myOutput = new FileOutputStream(outFile.getAbsoluteFile());
            byte[] buffer = new byte[1024];
            int length;
            // read returns -1 at end of stream, which ends the loop.
            while ((length = myInput.read(buffer)) > 0) {
                myOutput.write(buffer, 0, length);
            }
            myOutput.flush();
            myOutput.close();
            myInput.close();
            // Reached only after the whole copy succeeded.
            initConfig();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    

    public static void initConfig()
    {
        LogUtil.i(TAG, "初始化最后更新时间");
    }
}
