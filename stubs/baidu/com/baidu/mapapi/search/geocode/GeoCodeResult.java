package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;

/**
 * Stand-in for the Baidu search SDK's GeoCodeResult: status 0 with a location, or another status
 * with the error's name and no location.
 */
public class GeoCodeResult {
    public static final int RESULT_NOT_FOUND = 1;

    public int status;
    public String error;
    private final LatLng location;

    GeoCodeResult(int status, String error, LatLng location) {
        this.status = status;
        this.error = error;
        this.location = location;
    }

    public LatLng getLocation() {
        return location;
    }
}
