/*
 * Static helpers that read the installed app's version name and package name from the Context, and
 * the device maker from Build.
 */
package com.hd123.tms.zjlh.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public class SystemUtil {

    /**
     * versionName of the installed app, or "" when the package can't be read.
     */
    public static String getVersionName(Context context) {
        try {
            // Flags 0 asks for no extra package details; only versionName is read.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getDeviceManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getApplicationPackageName(Context context) {
        return context.getPackageName();
    }
}
