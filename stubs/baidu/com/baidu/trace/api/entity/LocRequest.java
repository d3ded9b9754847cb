package com.baidu.trace.api.entity;

/**
 * Stand-in for the Baidu trace SDK's LocRequest (real-time location of this device).
 */
public class LocRequest {
    public LocRequest(long serviceId) {
    }
}
