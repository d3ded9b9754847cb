package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * Part of the stand-ins for the Baidu location and trace SDKs: their positions are the device's
 * own last known fix from Android's LocationManager (GPS first, then network), as it gives them;
 * no coordinate conversion is made.
 */
public final class DeviceLocation {
    private DeviceLocation() {
    }

    /**
     * The last known fix, or null when there is none or no permission to read it.
     */
    public static Location last(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return null;
        }
        try {
            Location gps = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            return gps != null ? gps : manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        } catch (SecurityException | IllegalArgumentException e) {
            return null;
        }
    }
}
