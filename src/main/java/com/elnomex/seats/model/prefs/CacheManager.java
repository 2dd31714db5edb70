/*
 * Wraps one private SharedPreferences file opened through the app singleton and reached through a
 * lazily created singleton. Writes take typed values as Object, choose the matching put method and
 * commit at once. Reads return the caller's default when there is no preferences object.
 */
package com.elnomex.seats.model.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.elnomex.seats.util.LogUtils;
import com.elnomex.seats.app.SeatsApp;

public class CacheManager {
    private static final String TAG = CacheManager.class.getSimpleName();
    /**
     * Marked volatile so the double-checked locking in getInstance hands other threads a fully
     * built instance.
     */
    private static volatile CacheManager instance = null;
    private SharedPreferences prefs = null;

    private CacheManager() {
        // The first getInstance call opens the file through SeatsApp.getInstance().
        prefs = SeatsApp.getInstance().getSharedPreferences("maxInfSeatsSp", Context.MODE_PRIVATE);
    }

    public static CacheManager getInstance() {
        // The outer check skips locking once the instance exists; the inner one stops two threads
        // that both saw null from building two managers.
        if (instance == null) {
            synchronized (CacheManager.class) {
                if (instance == null) {
                    instance = new CacheManager();
                }
            }
        }
        return instance;
    }

    /***
     * 添加key-values(string, boolean, int, long, float)
     * @param keys
     * @param values --确保与keys一一对应, 且values必须是string, boolean, int, long, float
     */
    public boolean putValues(String[] keys, Object[] values) {
        boolean result = false;
        if (prefs == null) {
            StringBuilder keyStringBuilder = new StringBuilder();
            for (String key : keys) {
                keyStringBuilder.append(key).append(",");
            }
            LogUtils.logWarning(TAG, "CacheManager未初始化，无法添加key:" + keyStringBuilder.toString());
        } else if (keys.length == values.length) {
            SharedPreferences.Editor edit = prefs.edit();
            // A value of any other type, or null, is skipped, and its key keeps its old value.
            for (int i = 0; i < keys.length; i++) {
                if (values[i] instanceof String) {
                    edit.putString(keys[i], (String) values[i]);
                } else if (values[i] instanceof Boolean) {
                    edit.putBoolean(keys[i], (Boolean) values[i]);
                } else if (values[i] instanceof Integer) {
                    edit.putInt(keys[i], (Integer) values[i]);
                } else if (values[i] instanceof Long) {
                    edit.putLong(keys[i], (Long) values[i]);
                } else if (values[i] instanceof Float) {
                    edit.putFloat(keys[i], (Float) values[i]);
                }
            }
            // commit writes synchronously before returning, so this blocks the calling thread.
            edit.commit();
            result = true;
        }
        return result;
    }

    /***
     * 添加key-value(string, boolean, int, long, float)
     * @param key
     * @param value --必须是string, boolean, int, long, float
     */
    public void putValue(String key, Object value) {
        if (prefs == null) {
            LogUtils.logWarning(TAG, "CacheManager未初始化，无法添加key:" + key);
        } else {
            SharedPreferences.Editor edit = prefs.edit();
            if (value instanceof String) {
                edit.putString(key, (String) value);
            } else if (value instanceof Boolean) {
                edit.putBoolean(key, (Boolean) value);
            } else if (value instanceof Integer) {
                // An int literal boxes to Integer and is stored with putInt, so pass 5L when the
                // key will be read back as a long.
                edit.putInt(key, (Integer) value);
            } else if (value instanceof Long) {
                edit.putLong(key, (Long) value);
            } else if (value instanceof Float) {
                edit.putFloat(key, (Float) value);
            }
            edit.commit();
        }
    }

    /**
     * Falls back to defValue when prefs is null or the key is absent.
     */
    public String getString(String key, String defValue) {
        if (prefs != null) {
            return prefs.getString(key, defValue);
        } else {
            return defValue;
        }
    }

    public boolean getBoolean(String key, boolean defValue) {
        if (prefs != null) {
            return prefs.getBoolean(key, defValue);
        } else {
            return defValue;
        }
    }
}
