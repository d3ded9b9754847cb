package com.baidu.trace.model;

/**
 * Stand-in for the Baidu trace SDK's TraceLocation: a real-time position of the stand-in
 * LBSTraceClient, or a non-zero status with a message when there is none.
 */
public class TraceLocation {
    private final int status;
    private final String message;
    private final double latitude;
    private final double longitude;
    private final String time;

    public TraceLocation(int status, String message, double latitude, double longitude, String time) {
        this.status = status;
        this.message = message;
        this.latitude = latitude;
        this.longitude = longitude;
        this.time = time;
    }

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /**
     * Time of the fix as "yyyy-MM-dd HH:mm:ss" in the default time zone, null without a fix.
     */
    public String getTime() {
        return time;
    }
}
