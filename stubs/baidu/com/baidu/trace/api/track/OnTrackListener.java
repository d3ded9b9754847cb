package com.baidu.trace.api.track;

/**
 * Stand-in for the Baidu trace SDK's OnTrackListener; override what is wanted.
 */
public abstract class OnTrackListener {
    public void onLatestPointCallback(LatestPointResponse response) {
    }
}
