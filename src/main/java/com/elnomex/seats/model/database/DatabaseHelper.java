/*
 * Declares the schema of four SQLite tables (messages, devices, common attribute values and alarm
 * JSON) and wraps one cached SQLiteDatabase handle. delete, insert, update and rawQuery each call
 * ensureOpen first, which reopens the handle when it is missing or closed and replaces a read-only
 * handle before a write. The overridden get*Database methods are what assign that handle.
 * Column-name constants are shared across tables, for example ID, DID and MODEL.
 */
package com.elnomex.seats.model.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 数据库操作
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private final static String TAG = DatabaseHelper.class.getSimpleName();
    /**
     * Shared by the four operation methods and replaced only inside the synchronized get*Database
     * overrides.
     */
    private SQLiteDatabase db;

    //设备信息表
    public static final String DEVICE_TABLE = "DEVICE";
    /**
     * Used as the autoincrement primary key in all four tables.
     */
    public final static String ID = "ID";
    public final static String UUID = "UUID";
    public final static String MAC_ADDRESS = "MAC_ADDRESS";
    public final static String NAME = "NAME";
    public final static String DID = "DID";
    public final static String MODEL = "MODEL";
    public final static String RES_VERSION = "RES_VERSION";
    public final static String MODEL_VERSION = "MODEL_VERSION";
    public final static String ORDERNO = "ORDERNO";

    //公共属性信息表
    public static final String DEVICE_COMMON_AID_TABLE = "DEVICE_COMMON_AID";
    public static final String DEVICE_ALARM_AID_TABLE = "DEVICE_ALARM_AID";
    /**
     * The attribute tables key users by UID, whereas the message and device tables use DUSER.
     */
    public final static String UID = "UID";
    public final static String AID = "AID";
    public final static String VALUE = "VALUE";
    public final static String TIME = "TIME";
    public final static String JSON = "JSON";

    //消息表
    public final static String MSG_TABLE = "MSG";
    public final static String THIRD_ID = "THIRD_ID";
    public final static String NOTIFICATION_ID = "NOTIFICATION_ID";
    public final static String TITLE = "TITLE";
    public final static String NICK = "NICK";
    public final static String CONTENT = "CONTENT";
    public final static String DESCRIPTION = "DESCRIPTION";
    /**
     * Has the same text as DEVICE_TABLE: this constant names a column of MSG, the other names a
     * table.
     */
    public final static String DEVICE = "DEVICE";
    public final static String DEVICE_NAME = "DEVICE_NAME";
    public final static String RECV_TIME = "RECV_TIME";
    public final static String ISREAD = "ISREAD";
    public final static String CATEGORY = "CATEGORY";
    public final static String TYPE = "TYPE";
    public final static String SUB_TYPE = "SUB_TYPE";
    public final static String OFFICIAL_ID = "OFFICIAL_ID";
    public final static String IMAGE = "IMAGE";
    public final static String DUSER = "DUSER";

    public DatabaseHelper(Context context) {
        // Schema version 1. SQLiteOpenHelper runs onCreate only when the database file does not
        // exist yet, so schema changes for existing installs need a higher version and work in
        // onUpgrade.
        super(context, "wasu_smarthome.db", null, 1);
    }


    @Override
    public synchronized SQLiteDatabase getReadableDatabase() {
        if (db != null && db.isOpen()) {
            return db;
        }
        db = super.getReadableDatabase();
        return db;
    }

    @Override
    public synchronized SQLiteDatabase getWritableDatabase() {
        // A cached handle that is open but read-only is replaced, so writes never run on it.
        if (db != null && db.isOpen() && !db.isReadOnly()) {
            return db;
        }
        db = super.getWritableDatabase();
        return db;
    }

    // Opens the cached database if needed, reopening it writable when a write is requested
    private void ensureOpen(boolean changeable) {
        // The second check covers a handle that an earlier rawQuery opened read-only and that is
        // now needed for a write.
        if (db == null || (db != null && !db.isOpen())) {
            if (changeable) {
                getWritableDatabase();
            } else {
                getReadableDatabase();
            }
        }
        if (db != null && changeable) {
            if (db.isReadOnly()) {
                getWritableDatabase();
            }
        }
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        ensureOpen(true);
        // Returns the number of rows deleted.
        return db.delete(table, whereClause, whereArgs);
    }

    public long insert(String table, String nullColumnHack, ContentValues values) {
        ensureOpen(true);
        // Returns the new row id, or -1 on failure, which DataManager checks.
        return db.insert(table, nullColumnHack, values);
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        ensureOpen(true);
        // Returns the number of rows changed. DataManager.saveDevice relies on 0 to decide whether
        // to insert.
        return db.update(table, values, whereClause, whereArgs);
    }

    public Cursor rawQuery(String sql, String[] selectionArgs) {
        ensureOpen(false);
        // The returned cursor belongs to the caller, and DataManager's read methods close it.
        return db.rawQuery(sql, selectionArgs);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs once, when the database file is first created. Every table is created here, and
        // none has foreign keys, so their order is free.
        createMsgTable(db);
        createDeviceTable(db);
        createDeviceCommonAidTable(db);
        createDeviceAlarmAidTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    protected void createDeviceCommonAidTable(SQLiteDatabase db) {
        // SQLite does not enforce varchar lengths, so these sizes do not truncate values. int(6)
        // gives AID integer affinity.
        String createDeviceCommonAidTableSql = "create table " + DEVICE_COMMON_AID_TABLE + "("
                + ID + " integer PRIMARY KEY autoincrement,"
                + UID + " varchar(64),"
                + DID + " varchar(36),"
                + MODEL + " varchar(10),"
                + AID + " int(6),"
                + VALUE + " varchar(10),"
                + TIME + " varchar(13));";
        db.execSQL(createDeviceCommonAidTableSql);
    }

    protected void createDeviceAlarmAidTable(SQLiteDatabase db) {
        String createDeviceAlarmAidTableSql = "create table " + DEVICE_ALARM_AID_TABLE + "("
                + ID + " integer PRIMARY KEY autoincrement,"
                + UID + " varchar(64),"
                + DID + " varchar(36),"
                + MODEL + " varchar(10),"
                + JSON + " varchar(1000));";
        db.execSQL(createDeviceAlarmAidTableSql);
    }

    protected void createMsgTable(SQLiteDatabase db) {
        // ISREAD is a one-character text column. countUnreadMessages treats '0' as unread.
        String createMsgTableSql = "create table " + MSG_TABLE + "("
                + ID + " integer PRIMARY KEY autoincrement,"
                + THIRD_ID + " varchar(50),"
                + NOTIFICATION_ID + " int(1),"
                + TITLE + " varchar(100),"
                + DESCRIPTION + " varchar(100),"
                + NICK + " varchar(100),"
                + CONTENT + " varchar(1100),"
                + RECV_TIME + " varchar(50),"
                + DEVICE + " varchar(50),"
                + DEVICE_NAME + " varchar(100),"
                + CATEGORY + " varchar(20),"
                + TYPE + " varchar(20),"
                + SUB_TYPE + " int(8),"
                + OFFICIAL_ID + " varchar(50),"
                + ISREAD + " varchar(1),"
                + IMAGE + " varchar(100),"
                + DUSER + " varchar(64));";
        db.execSQL(createMsgTableSql);
    }

    protected void createDeviceTable(SQLiteDatabase db) {
        // ORDERNO is an integer so getDevices sorts it numerically rather than as text.
        String createDeviceTabelSql = "create table " + DEVICE_TABLE + "("
                + ID + " integer PRIMARY KEY autoincrement,"
                + UUID + " varchar(100),"
                + MAC_ADDRESS + " varchar(20),"
                + DID + " varchar(100),"
                + MODEL + " varchar(100),"
                + RES_VERSION + " varchar(20),"
                + MODEL_VERSION + " varchar(20),"
                + DUSER + " varchar(100),"
                + NAME + " varchar(100),"
                + ORDERNO + " integer);";
        db.execSQL(createDeviceTabelSql);
    }

    @Override
    public synchronized void close() {
        super.close();
    }
}
