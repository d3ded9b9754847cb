/*
 * Connectivity check through ConnectivityManager.
 */
package com.hd123.tms.zjlh.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {

    /**
     * True while a network is connected.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network gives null info and counts as unavailable; a network that is present
        // but not connected also gives false.
        return info != null && info.isConnected();
    }
}
