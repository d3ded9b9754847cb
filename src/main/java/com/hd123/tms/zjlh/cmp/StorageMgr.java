/*
 * Wraps one private SharedPreferences file that holds strings, or objects turned into JSON by
 * GsonUtil. User-level keys are prefixed with the current user's code and an underscore, and
 * global keys are stored as given. init(Context) must be called before any read or write.
 */
package com.hd123.tms.zjlh.cmp;

import android.content.Context;
import android.content.SharedPreferences;

import com.hd123.tms.zjlh.model.User;
import com.hd123.tms.zjlh.util.GsonUtil;
import com.hd123.tms.zjlh.util.IsEmpty;

public class StorageMgr {

    private static SharedPreferences storage;
    
    public static String LEVEL_USER = "user";
    public static String LEVEL_GLOBAL = "global";

    public static void init(Context context) {
        storage = context.getSharedPreferences("TMS123", Context.MODE_PRIVATE);
    }
    
    /**
     * apply commits the change to memory at once and writes it to disk in the background.
     */
    private static void setStorage(String key, String value) {
        SharedPreferences.Editor editor = storage.edit();
        editor.putString(key, value);
        editor.apply();
    }
    
    /**
     * The object overloads serialise to JSON first and, without a level, default to the user
     * level.
     */
    public static <T> void set(String key, T t) throws RuntimeException {
        set(key, GsonUtil.toJson(t), LEVEL_USER);
    }
    
    public static <T> void set(String key, T t, String level) throws RuntimeException {
        set(key, GsonUtil.toJson(t), level);
    }
    
    public static void set(String key, String value) throws RuntimeException {
        set(key, value, LEVEL_USER);
    }

    /**
     * User level requires a user: with code "A1" and key "order" the stored key is "A1_order", and
     * with no user a NullPointerException is thrown before anything is written.
     */
    public static void set(String key, String value, String level) throws RuntimeException {
        User session = SessionMgr.getUser();

        String prefix = "";
        
        if (level.equals(LEVEL_USER)) {
            if (IsEmpty.object(session)) {
                throw new NullPointerException("用户为空");
            }
            prefix += session.getCode();
            prefix += "_";
        }

        setStorage(prefix + key, value);
    }

    /**
     * Returns null for a missing key, but stays "" when storage has not been initialised.
     */
    private static String getStorage(String key) {
        String value = "";

        try {
            // storage is null until init() has been called
            value = storage.getString(key, null);
        } catch (NullPointerException ignored) {}

        return value;
    }
    
    /**
     * A null value is returned as null without parsing, but "" from uninitialised storage does go
     * to the parser.
     */
    public static <T> T get(String key, Class<T> c) {
        String value = get(key, LEVEL_USER);
        if (value == null) {
            return null;
        }
        return GsonUtil.parse(value , c);
    }
    
    public static <T> T get(String key, Class<T> c, String level) {
        String value = get(key, level);
        if (value == null) {
            return null;
        }
        return GsonUtil.parse(value, c);
    }

    public static String get(String key) {
        return get(key, LEVEL_USER);
    }

    /**
     * Unlike set, a user-level read without a user does not throw: the prefix is just "_", so key
     * "order" reads "_order".
     */
    public static String get(String key, String level) {
        User session = SessionMgr.getUser();
        
        String prefix = "";

        if (level.equals(LEVEL_USER)) {
            if (!IsEmpty.object(session)) {
                prefix += session.getCode();
            }
            prefix += "_";
        }

        return getStorage(prefix + key);
    }

}
