package com.baidu.trace.api.track;

import com.baidu.trace.model.LatLng;

/**
 * Stand-in for the Baidu trace SDK's LatestPoint.
 */
public class LatestPoint {
    private final LatLng location;

    public LatestPoint(LatLng location) {
        this.location = location;
    }

    public LatLng getLocation() {
        return location;
    }
}
