package com.baidu.trace.model;

/**
 * Stand-in for the Baidu trace SDK's OnTraceListener: the answers to starting and stopping a
 * trace and its gathering (status 0 = success), the ones the stand-in client gives.
 */
public interface OnTraceListener {
    void onStartTraceCallback(int errorNo, String message);

    void onStopTraceCallback(int errorNo, String message);

    void onStartGatherCallback(int errorNo, String message);

    void onStopGatherCallback(int errorNo, String message);
}
