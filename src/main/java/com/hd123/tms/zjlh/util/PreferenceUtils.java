/*
 * Static wrapper over the default SharedPreferences.
 */
package com.hd123.tms.zjlh.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Settings in the app's default preferences file.
 */
public class PreferenceUtils {

    private static SharedPreferences preferences;

    /**
     * Must run before getInt; until then preferences is null and getInt throws
     * NullPointerException.
     */
    public static void init(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }
}
