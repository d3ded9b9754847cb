package com.baidu.trace.api.track;

/**
 * Stand-in for the Baidu trace SDK's LatestPointResponse: status 0 with the point, or a non-zero
 * status and no point.
 */
public class LatestPointResponse {
    private final int status;
    private final LatestPoint latestPoint;

    public LatestPointResponse(int status, LatestPoint latestPoint) {
        this.status = status;
        this.latestPoint = latestPoint;
    }

    public int getStatus() {
        return status;
    }

    public LatestPoint getLatestPoint() {
        return latestPoint;
    }
}
