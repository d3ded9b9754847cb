package com.pgyersdk.crash;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Pgyer crash-reporting SDK's PgyCrashManager. It keeps whether the app is
 * registered and writes a caught exception to the local log only; nothing is sent anywhere.
 */
public class PgyCrashManager {
    private static final String TAG = "PgyCrashManager";

    private static boolean registered;

    public static void register(Context context) {
        registered = true;
    }

    public static void register() {
        registered = true;
    }

    public static void unregister() {
        registered = false;
    }

    public static void reportCaughtException(Exception e) {
        if (registered) {
            Log.e(TAG, "caught exception (not reported)", e);
        }
    }
}
