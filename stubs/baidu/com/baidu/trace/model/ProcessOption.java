package com.baidu.trace.model;

/**
 * Stand-in for the Baidu trace SDK's ProcessOption. The stand-in client drops a fix less accurate
 * than the radius threshold (metres, 0 = no limit); it does no denoising.
 */
public class ProcessOption {
    private int radiusThreshold;

    public void setNeedDenoise(boolean needDenoise) {
    }

    public void setRadiusThreshold(int radiusThreshold) {
        this.radiusThreshold = radiusThreshold;
    }

    public int getRadiusThreshold() {
        return radiusThreshold;
    }
}
