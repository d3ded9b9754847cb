package com.baidu.trace.api.entity;

import com.baidu.trace.model.TraceLocation;

/**
 * Stand-in for the Baidu trace SDK's OnEntityListener; override what is wanted.
 */
public abstract class OnEntityListener {
    public void onReceiveLocation(TraceLocation location) {
    }

    public void onAddEntityCallback(AddEntityResponse response) {
    }
}
