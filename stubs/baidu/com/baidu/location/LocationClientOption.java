package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's LocationClientOption. Only the scan span changes what the
 * stand-in LocationClient does; the coordinate type and GPS switch are not used (positions are the
 * device's, unconverted).
 */
public class LocationClientOption {
    private int scanSpan;

    public void setCoorType(String coorType) {
    }

    /**
     * Milliseconds between results; under 1000 means one result per start().
     */
    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    int getScanSpan() {
        return scanSpan;
    }

    public void setOpenGps(boolean openGps) {
    }
}
