package com.baidu.trace.api.track;

/**
 * Stand-in for the Baidu trace SDK's LatestPointResponse: status 0 with the point, or a non-zero
 * status with a message and no point.
 */
public class LatestPointResponse {
    private final int tag;
    private final int status;
    private final String message;
    private final LatestPoint latestPoint;

    public LatestPointResponse(int tag, int status, String message, LatestPoint latestPoint) {
        this.tag = tag;
        this.status = status;
        this.message = message;
        this.latestPoint = latestPoint;
    }

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public LatestPoint getLatestPoint() {
        return latestPoint;
    }
}
