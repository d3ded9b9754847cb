package com.baidu.location;

import android.location.Location;
import android.location.LocationManager;

/**
 * Stand-in for the Baidu location SDK's BDLocation: one result of the stand-in LocationClient,
 * made from the device's fix (see {@link DeviceLocation}). Without a fix its type is
 * {@link #TYPE_NONE} and its position 0,0.
 */
public class BDLocation {
    public static final int TYPE_NONE = 0;
    public static final int TYPE_GPS = 1;
    public static final int TYPE_NETWORK = 2;

    private final int locType;
    private final double latitude;
    private final double longitude;

    BDLocation(Location location) {
        if (location == null) {
            locType = TYPE_NONE;
            latitude = 0;
            longitude = 0;
        } else {
            locType = LocationManager.GPS_PROVIDER.equals(location.getProvider()) ? TYPE_GPS : TYPE_NETWORK;
            latitude = location.getLatitude();
            longitude = location.getLongitude();
        }
    }

    public int getLocType() {
        return locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
