package com.baidu.location;

import android.location.Location;

/**
 * Stand-in for the Baidu location SDK's BDLocation: one result of the stand-in LocationClient,
 * made from the device's fix (see {@link DeviceLocation}). Without a fix its position is 0,0.
 */
public class BDLocation {
    private final double latitude;
    private final double longitude;

    BDLocation(Location location) {
        latitude = location == null ? 0 : location.getLatitude();
        longitude = location == null ? 0 : location.getLongitude();
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
