/*
 * Stores and reads messages, devices and per-device attribute rows in the local SQLite database,
 * sending every statement through one DatabaseHelper owned by a lazily created shared instance.
 * Message rows are written from Message beans by saveMessage and rebuilt by readMessages, and both
 * apply the same rule for when the CONTENT column holds a URL. Device rows are keyed by user plus
 * device id: saveDevice tries an update first and inserts only when no row matched, and
 * updateDevices reconciles the stored list against a fresh one. Common attributes are upserted one
 * aid at a time, while alarm data is stored as whole JSON rows that are deleted and inserted per
 * device.
 */
package com.elnomex.seats.model.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.elnomex.seats.app.SeatsApp;
import com.elnomex.seats.eventbus.MsgReceiverEvent;
import com.elnomex.seats.model.bean.Attribute;
import com.elnomex.seats.model.bean.Device;
import com.elnomex.seats.model.bean.Message;
import com.elnomex.seats.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import static com.elnomex.seats.model.database.DatabaseHelper.*;

/**
 * 本地数据存储管理
 */
public class DataManager {

    private final static String TAG = DataManager.class.getSimpleName();
    /**
     * Set only by the Context constructor; the no-argument constructor leaves it null for a
     * subclass to assign before any method here runs.
     */
    protected DatabaseHelper dbHelper;
    private static DataManager sInstance;

    /**
     * Builds the instance from SeatsApp.getInstance() on the first call; synchronized so two
     * threads racing on that first call cannot create two helpers.
     */
    public static synchronized DataManager getInstance() {
        if (sInstance == null) {
            sInstance = new DataManager(SeatsApp.getInstance());
        }
        return sInstance;
    }

    protected DataManager() {

    }

    protected DataManager(Context context) {
        dbHelper = new DatabaseHelper(context);
    }

    /**
     * Returns the new row id, or 0 when message is null or the insert fails. The insert's -1
     * failure value is never returned. The ADD_MESSAGE event is posted only after a successful
     * insert, so listeners that re-query will see the new row.
     */
    public long saveMessage(Message message) {
        long rID = 0;
        if (message != null) {
            ContentValues values = new ContentValues();
            values.put(THIRD_ID, message.getThirdId());
            values.put(NOTIFICATION_ID, message.getNotificationId());
            values.put(TITLE, message.getTitle());
            values.put(NICK, message.getNick());
            // Official messages (category "categoryOfficial", type "typeOfficial") with sub type 2
            // keep their URL in CONTENT instead of their text. readMessages reverses this with the
            // same test, so the two checks must stay identical or URLs will come back as content.
            if ("categoryOfficial".equals(message.getCategory()) && "typeOfficial".equals(message.getType())) {
                if (message.getSubType() == 2) {
                    values.put(CONTENT, message.getUrl());
                } else {
                    values.put(CONTENT, message.getContent());
                }
            } else {
                values.put(CONTENT, message.getContent());
            }
            values.put(DESCRIPTION, message.getDescription());
            values.put(NICK, message.getNick());
            values.put(DEVICE, message.getDeviceId());
            values.put(DEVICE_NAME, message.getDeviceName());
            values.put(RECV_TIME, message.getRecvTime());
            values.put(ISREAD, message.getIsRead());
            values.put(CATEGORY, message.getCategory());
            values.put(TYPE, message.getType());
            values.put(SUB_TYPE, message.getSubType());
            values.put(OFFICIAL_ID, message.getOfficialId());
            // The owning user goes into DUSER. countUnreadMessages and getMessages filter on this
            // column, so a message saved with a different uid is invisible to those queries.
            values.put(DatabaseHelper.DUSER, message.getUid());
            long insertId = dbHelper.insert(MSG_TABLE, null, values);
            // SQLiteDatabase.insert returns -1 on failure, which is why only other values count as
            // success.
            if (insertId != -1) {
                EventBus.getDefault().post(new MsgReceiverEvent(MsgReceiverEvent.MessageId.ADD_MESSAGE));
                rID = insertId;
            }
        }
        return rID;
    }

    /**
     * Matches the autoincrement primary key ID, not THIRD_ID, so callers must pass the id that
     * readMessages put into Message.setId.
     */
    public void deleteMessage(String mID) {
        dbHelper.delete(MSG_TABLE, ID + "=?", new String[]{mID});
    }

    /**
     * Builds the update from parallel arrays and does nothing when either is null or their lengths
     * differ. Only String, Boolean and Integer values are copied. A value of any other type, such
     * as a Long, is skipped and its column is left unchanged.
     */
    public void updateMessage(String messageId, String[] columns, Object[] values) {
        if (columns != null && values != null && columns.length == values.length) {
            ContentValues contentValues = new ContentValues();
            for (int i = 0; i < columns.length; i++) {
                if (values[i] instanceof String) {
                    contentValues.put(columns[i], (String) values[i]);
                } else if (values[i] instanceof Boolean) {
                    contentValues.put(columns[i], (boolean) values[i]);
                } else if (values[i] instanceof Integer) {
                    contentValues.put(columns[i], (int) values[i]);
                }
            }
            // The update is limited to the single row whose primary key ID equals messageId.
            updateMessages(contentValues, ID + "= ?", new String[]{messageId});
        }
    }

    public void updateMessages(ContentValues values, String whereClause, String[] whereArgs) {
        dbHelper.update(MSG_TABLE, values, whereClause, whereArgs);
    }

    /**
     * Counts rows whose ISREAD is stored as '0' for one user, optionally narrowed by device and
     * type. Each filter appends its placeholder and its argument together, so the order stays
     * aligned. For example, device "d1" with a null type gives "...ISREAD='0' and DUSER=? and
     * DEVICE=?" with args [uid, "d1"]. Returns 0 when no row is read.
     */
    public int countUnreadMessages(String device, String type, String uid) {
        StringBuilder sqlBuilder = new StringBuilder();
        List<String> args = new ArrayList<>();
        int count = 0;
        sqlBuilder.append("select count(*) from ").append(MSG_TABLE).append(" where ").append(ISREAD)
                .append("='0' and ").append(DatabaseHelper.DUSER).append("=?");
        // String.valueOf turns a null uid into the text "null", so a null uid matches only rows
        // whose DUSER is literally that text.
        args.add(String.valueOf(uid));
        if (device != null) {
            sqlBuilder.append(" and ").append(DEVICE).append("=?");
            args.add(device);
        }
        if (type != null) {
            sqlBuilder.append(" and ").append(TYPE).append("=?");
            args.add(type);
        }
        Cursor cursor = dbHelper.rawQuery(sqlBuilder.toString(), args.toArray(new String[0]));
        // count(*) yields a single row, and its value is read from column 0.
        if (cursor != null && cursor.getCount() != 0 && cursor.moveToNext()) {
            count = cursor.getInt(0);
            cursor.close();
        }
        return count;
    }

    /**
     * Returns one page of a user's messages, newest first. currentPage is zero-based: page 2 with
     * size 20 gives "limit 40,20", which is rows 41 to 60. The four branches differ only in
     * whether CATEGORY and DEVICE filters are added, and their arguments are appended in the same
     * order as their placeholders.
     */
    public List<Message> getMessages(int currentPage, int pageSize, String uid, String category, String device) {
        List<Message> msgs = new ArrayList<>();
        // Holds the ORDER BY clause. RECV_TIME is a varchar column, so rows sort as text, and
        // times only sort chronologically when they share one fixed-width format.
        String limit = " order by " + RECV_TIME + " desc";
        StringBuilder sqlBuilder = new StringBuilder();
        List<String> args = new ArrayList<>();
        args.add(String.valueOf(uid));
        // The offset is multiplied before concatenation, so very large page numbers can overflow
        // int before the SQL is built.
        String limitIds = " limit " + currentPage * pageSize + "," + pageSize;
        if (category != null) {
            if (device == null) {
                sqlBuilder.append("select * from ").append(MSG_TABLE).append(" where ").append(DatabaseHelper.DUSER).append("=?").append(" and ").append(CATEGORY).append("=?")
                        .append(limit).append(limitIds);
                args.add(category);
            } else {
                sqlBuilder.append("select * from ").append(MSG_TABLE).append(" where ").append(DatabaseHelper.DUSER).append("=?").append(" and ").append(CATEGORY).append("=?")
                        .append(" and ").append(DEVICE).append("=?")
                        .append(limit).append(limitIds);
                args.add(category);
                args.add(device);
            }
        } else {
            if (device == null) {
                sqlBuilder.append("select * from ").append(MSG_TABLE).append(" where ").append(DatabaseHelper.DUSER).append("=?").append(limit).append(limitIds);
            } else {
                sqlBuilder.append("select * from ").append(MSG_TABLE).append(" where ").append(DatabaseHelper.DUSER).append("=?").append(" and ").append(DEVICE).append("=?")
                        .append(limit).append(limitIds);
                args.add(device);
            }
        }
        Cursor cursor = dbHelper.rawQuery(sqlBuilder.toString(), args.toArray(new String[0]));
        readMessages(cursor, msgs);
        return msgs;
    }

    /**
     * Returns the first row whose THIRD_ID matches, or null when none does. A null thirdId is
     * queried as the text "null".
     */
    public Message getMessageByThirdId(String thirdId) {
        List<Message> msgs = new ArrayList<>();
        StringBuilder sqlBuilder = new StringBuilder();
        sqlBuilder.append("select * from ").append(MSG_TABLE).append(" where ").append(THIRD_ID).append("=?");
        Cursor cursor = dbHelper.rawQuery(sqlBuilder.toString(), new String[]{String.valueOf(thirdId)});
        readMessages(cursor, msgs);
        return msgs.size() > 0 ? msgs.get(0) : null;
    }


    /**
     * Appends one Message per remaining cursor row and closes the cursor in finally, so callers
     * must not use the cursor afterwards. An exception such as a missing column is only logged.
     * Rows read before the failure stay in rtnList.
     */
    public void readMessages(Cursor cursor, List<Message> rtnList) {
        try {
            while (cursor.moveToNext()) {
                Message msg = new Message();
                msg.setId(cursor.getString(cursor.getColumnIndex(ID)));
                msg.setThirdId(cursor.getString(cursor.getColumnIndex(THIRD_ID)));
                msg.setNotificationId(cursor.getInt(cursor.getColumnIndex(NOTIFICATION_ID)));
                msg.setTitle(cursor.getString(cursor.getColumnIndex(TITLE)));
                msg.setDescription(cursor.getString(cursor.getColumnIndex(DESCRIPTION)));
                msg.setNick(cursor.getString(cursor.getColumnIndex(NICK)));
                msg.setDeviceId(cursor.getString(cursor.getColumnIndex(DEVICE)));
                msg.setDeviceName(cursor.getString(cursor.getColumnIndex(DEVICE_NAME)));
                msg.setRecvTime(cursor.getString(cursor.getColumnIndex(RECV_TIME)));
                msg.setIsRead(cursor.getString(cursor.getColumnIndex(ISREAD)));
                msg.setSubType(cursor.getInt(cursor.getColumnIndex(SUB_TYPE)));
                msg.setOfficialId(cursor.getString(cursor.getColumnIndex(OFFICIAL_ID)));
                msg.setCategory(cursor.getString(cursor.getColumnIndex(CATEGORY)));
                msg.setType(cursor.getString(cursor.getColumnIndex(TYPE)));
                // Mirrors the split in saveMessage: for official sub type 2 rows, CONTENT is
                // restored into url and content stays unset.
                if ("categoryOfficial".equals(msg.getCategory())
                        && "typeOfficial".equals(msg.getType())) {
                    if (msg.getSubType() == 2) {
                        msg.setUrl(cursor.getString(cursor.getColumnIndex(CONTENT)));
                    } else {
                        msg.setContent(cursor.getString(cursor.getColumnIndex(CONTENT)));
                    }
                } else {
                    msg.setContent(cursor.getString(cursor.getColumnIndex(CONTENT)));
                }
                rtnList.add(msg);
            }
        } catch (Exception e) {
            LogUtils.logError(TAG, e.getMessage());
        } finally {
            cursor.close();
        }
    }

    /**
     * Upserts one device for a user. It first updates only NAME on the row matching uid and device
     * id. Only when no row matched does it add the remaining columns and insert. An existing row
     * therefore keeps its stored ORDERNO and other fields. Returns false for null input or a
     * failed insert.
     */
    public boolean saveDevice(Device device, String uid) {
        if (device != null && uid != null) {
            ContentValues values = new ContentValues();
            values.put(NAME, device.getDeviceName());
            long rID = updateDevice(device.getDeviceId(), values, uid);
            // updateDevice returns the number of rows changed, so 0 means this device is not yet
            // stored for this uid.
            if (rID <= 0) {
                values.put(UUID, device.getUuid());
                values.put(MAC_ADDRESS, device.getMac());
                values.put(DID, device.getDeviceId());
                values.put(DatabaseHelper.DUSER, uid);
                values.put(MODEL, device.getModelId());
                values.put(RES_VERSION, device.getResVer());
                values.put(MODEL_VERSION, device.getDeviceVer());
                values.put(ORDERNO, device.getOrderNo());
                rID = dbHelper.insert(DEVICE_TABLE, null, values);
            }
            // After a successful update, rID is a row count of at least 1, so this check holds for
            // updates as well as inserts.
            return rID != -1;
        }
        return false;
    }

    /**
     * Makes the stored devices of uid match the given list. An empty list deletes all of that
     * user's devices. Otherwise stored devices whose id is absent from the list are deleted, then
     * each listed device is upserted. For example, stored {A,B} with new {B,C} deletes A, renames
     * B and inserts C. A null list or uid does nothing.
     */
    public void updateDevices(List<Device> devices, String uid) {
        if (devices != null && uid != null) {
            if (devices.isEmpty()) {
                int delCount = deleteDevicesByUser(uid);
                LogUtils.logError(TAG, "updateDevices delete all device count:" + delCount);
            } else {
                // uid is non-null here, so only this user's devices are compared.
                List<Device> oldDevices = getDevices(uid);
                for (Device oldDevice : oldDevices) {
                    boolean isOldExist = false;
                    for (Device newDevice : devices) {
                        if (oldDevice.getDeviceId().equals(newDevice.getDeviceId())) {
                            isOldExist = true;
                            break;
                        }
                    }
                    if (!isOldExist) {
                        int delCount = deleteDevice(oldDevice.getDeviceId(), uid);
                        LogUtils.logError(TAG, "delete old device count:" + delCount + "," + oldDevice.getDeviceId());
                    }
                }
                for (Device newDevice : devices) {
                    saveDevice(newDevice, uid);
                }
            }
        }
    }

    /**
     * With a null uid every stored device of every user is returned in no set order. Otherwise one
     * user's devices are returned sorted by ORDERNO, highest first.
     */
    public List<Device> getDevices(String uid) {
        List<Device> list = new ArrayList<>();
        String sql = "select * from " + DEVICE_TABLE;
        String[] args = null;
        if (uid != null) {
            sql += " where " + DatabaseHelper.DUSER + "=? order by " + DatabaseHelper.ORDERNO + " desc";
            args = new String[]{uid};
        }
        Cursor cursor = dbHelper.rawQuery(sql, args);
        readDevices(cursor, list);
        return list;
    }

    /**
     * Changes only ORDERNO. If no row matches did and uid, nothing is inserted.
     */
    public void updateDeviceOrder(String did, int orderNo, String uid) {
        ContentValues values = new ContentValues();
        values.put(ORDERNO, orderNo);
        updateDevice(did, values, uid);
    }

    /**
     * Same contract as readMessages: closes the cursor in finally, logs any exception and keeps
     * the devices read so far.
     */
    public void readDevices(Cursor cursor, List<Device> devices) {
        try {
            while (cursor.moveToNext()) {
                Device device = new Device();
                device.setUuid(cursor.getString(cursor.getColumnIndex(DatabaseHelper.UUID)));
                device.setMac(cursor.getString(cursor.getColumnIndex(DatabaseHelper.MAC_ADDRESS)));
                device.setDeviceId(cursor.getString(cursor.getColumnIndex(DatabaseHelper.DID)));
                device.setDeviceName(cursor.getString(cursor.getColumnIndex(DatabaseHelper.NAME)));
                device.setModelId(cursor.getString(cursor.getColumnIndex(DatabaseHelper.MODEL)));
                device.setResVer(cursor.getString(cursor.getColumnIndex(DatabaseHelper.RES_VERSION)));
                device.setResVer(cursor.getString(cursor.getColumnIndex(DatabaseHelper.RES_VERSION)));
                device.setDeviceVer(cursor.getString(cursor.getColumnIndex(DatabaseHelper.MODEL_VERSION)));
                device.setOrderNo(cursor.getInt(cursor.getColumnIndex(DatabaseHelper.ORDERNO)));
                devices.add(device);
            }
        } catch (Exception e) {
            LogUtils.logError(TAG, e.getMessage());
        } finally {
            cursor.close();
        }
    }

    /**
     * Returns the count of changed rows. saveDevice treats 0 as "not stored yet".
     */
    public int updateDevice(String did, ContentValues values, String uid) {
        return dbHelper.update(DEVICE_TABLE, values, DatabaseHelper.DUSER + "=? and " + DID + "=?", new String[]{uid, did});
    }

    /**
     * Deletes only this user's copy of the device, because the same did can be stored under
     * several users.
     */
    public int deleteDevice(String did, String uid) {
        return dbHelper.delete(DEVICE_TABLE, DatabaseHelper.DUSER + "=? and " + DID + "=?", new String[]{uid, did});
    }

    private int deleteDevicesByUser(String uid) {
        return dbHelper.delete(DEVICE_TABLE, DatabaseHelper.DUSER + "=?", new String[]{uid});
    }

    /**
     * 公共属性表查询
     */
    public ArrayList<Attribute> getCommonAttributes(String uid, String did, String dmid) {
        // Reads every attribute row for one user, device and model id. TIME is parsed with
        // Long.valueOf, so a null or non-numeric TIME throws. That exception is caught below,
        // which ends the read and returns the attributes collected before that row.
        Cursor cursor = dbHelper.rawQuery("select * from " + DatabaseHelper.DEVICE_COMMON_AID_TABLE + " where " + DatabaseHelper.UID + "=? and "
                + DatabaseHelper.DID + "=? and " + DatabaseHelper.MODEL + "=?", new String[]{uid, did, dmid});
        ArrayList<Attribute> attrList = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                Attribute attribute = new Attribute();
                attribute.setAid(cursor.getInt(cursor.getColumnIndex(DatabaseHelper.AID)));
                attribute.setValue(cursor.getString(cursor.getColumnIndex(DatabaseHelper.VALUE)));
                attribute.setTs(Long.valueOf(cursor.getString(cursor.getColumnIndex(DatabaseHelper.TIME))));
                attrList.add(attribute);
            }
        } catch (Exception e) {
            LogUtils.logError(TAG, e.getMessage());
        } finally {
            cursor.close();
        }
        return attrList;
    }

    /**
     * Upserts a single aid by checking for an existing row and then updating or inserting. The
     * outcome is only logged, so callers get no success flag.
     */
    public void updateCommonData(String uid, String did, String dmid, int aid, String value, String ts) {
        LogUtils.logWarning(TAG, "====updateDeviceCommonData:");
        boolean flag;
        if (hasCommonAttribute(uid, did, dmid, aid)) {
            flag = updateCommonAttribute(uid, did, dmid, aid, value, ts);
            LogUtils.logWarning(TAG, "====Common修改:" + flag);
        } else {
            flag = insertCommonAttribute(uid, did, dmid, aid, value, ts);
            LogUtils.logWarning(TAG, "====Common插入:" + flag);
        }
    }

    /**
     * Removes all aids stored for this user, device and model in one statement.
     */
    public void deleteCommonData(String uid, String did, String dmid) {
        int count = dbHelper.delete(DatabaseHelper.DEVICE_COMMON_AID_TABLE, DatabaseHelper.UID + "=? and " + DatabaseHelper.DID + "=? and " + DatabaseHelper.MODEL + "=?", new String[]{uid, did, dmid});
        LogUtils.logWarning(TAG, "====Common删除:" + (count > 0));
    }

    /**
     * aid is passed as text. Because AID is declared int(6) it has INTEGER affinity in SQLite, so
     * the text argument is converted before comparison and "5" matches the stored 5.
     */
    private boolean updateCommonAttribute(String uid, String did, String dmid, int aid, String value, String ts) {
        ContentValues cv = new ContentValues();
        cv.put(DatabaseHelper.VALUE, value);
        cv.put(DatabaseHelper.TIME, ts);
        int count = dbHelper.update(DatabaseHelper.DEVICE_COMMON_AID_TABLE, cv, DatabaseHelper.UID + "=? and "
                + DatabaseHelper.DID + "=? and " + DatabaseHelper.MODEL + "=? and " + DatabaseHelper.AID + "=?", new String[]{uid, did, dmid, aid + ""});
        return count > 0;
    }

    private boolean insertCommonAttribute(String uid, String did, String dmid, int aid, String value, String ts) {
        ContentValues cv = new ContentValues();
        cv.put(DatabaseHelper.UID, uid);
        cv.put(DatabaseHelper.DID, did);
        cv.put(DatabaseHelper.MODEL, dmid);
        cv.put(DatabaseHelper.AID, aid);
        cv.put(DatabaseHelper.VALUE, value);
        cv.put(DatabaseHelper.TIME, ts);
        long rid = dbHelper.insert(DatabaseHelper.DEVICE_COMMON_AID_TABLE, null, cv);
        // AUTOINCREMENT ids start at 1 and insert returns -1 on failure, so any positive id means
        // the row was written.
        return rid > 0;
    }

    /**
     * Returns true when at least one row matches all four keys. The cursor is closed in finally,
     * but there is no catch, so a query error reaches the caller.
     */
    private boolean hasCommonAttribute(String uid, String did, String dmid, int aid) {
        boolean flag = false;
        Cursor cursor = dbHelper.rawQuery("select * from " + DatabaseHelper.DEVICE_COMMON_AID_TABLE + " where " + DatabaseHelper.UID + "=? and "
                + DatabaseHelper.DID + "=? and " + DatabaseHelper.MODEL + "=? and " + DatabaseHelper.AID + "=?", new String[]{uid, did, dmid, aid + ""});
        try {
            if (cursor.moveToNext()) {
                flag = true;
            }
        } finally {
            cursor.close();
        }
        return flag;
    }

    /**
     * ALARM公共属性表查询
     */
    public ArrayList<Attribute> getAlarmAttributes(String uid, String did, String dmid) {
        // Unlike getCommonAttributes, aid is filled from the row's primary key ID and value from
        // the JSON column, and no timestamp is set.
        Cursor cursor = dbHelper.rawQuery("select * from " + DatabaseHelper.DEVICE_ALARM_AID_TABLE + " where " + DatabaseHelper.UID + "=? and "
                + DatabaseHelper.DID + "=? and " + DatabaseHelper.MODEL + "=?", new String[]{uid, did, dmid});
        ArrayList<Attribute> attrList = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                Attribute attribute = new Attribute();
                attribute.setAid(cursor.getInt(cursor.getColumnIndex(DatabaseHelper.ID)));
                attribute.setValue(cursor.getString(cursor.getColumnIndex(DatabaseHelper.JSON)));
                attrList.add(attribute);
            }
        } catch (Exception e) {
            LogUtils.logError(TAG, e.getMessage());
        } finally {
            cursor.close();
        }
        return attrList;
    }

    /**
     * Clears every alarm row of one user, device and model. Pair it with insertAlarmData to
     * replace a device's alarm data.
     */
    public void deleteAlarmData(String uid, String did, String dmid) {
        int count = dbHelper.delete(DatabaseHelper.DEVICE_ALARM_AID_TABLE, DatabaseHelper.UID + "=? and " + DatabaseHelper.DID + "=? and " + DatabaseHelper.MODEL + "=?", new String[]{uid, did, dmid});
        LogUtils.logWarning(TAG, "====Alarm删除:" + (count > 0));
    }

    /**
     * Appends a row without checking for an existing one, so calling it twice without
     * deleteAlarmData in between stores two rows for the same device.
     */
    public void insertAlarmData(String uid, String did, String dmid, String json) {
        ContentValues cv = new ContentValues();
        cv.put(DatabaseHelper.UID, uid);
        cv.put(DatabaseHelper.DID, did);
        cv.put(DatabaseHelper.MODEL, dmid);
        cv.put(DatabaseHelper.JSON, json);
        long rid = dbHelper.insert(DatabaseHelper.DEVICE_ALARM_AID_TABLE, null, cv);
        LogUtils.logWarning(TAG, "====Alarm插入:" + (rid > 0));
    }

}
