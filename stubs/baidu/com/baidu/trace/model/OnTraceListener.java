package com.baidu.trace.model;

/**
 * Stand-in for the Baidu trace SDK's OnTraceListener: the answers to starting and stopping a
 * trace and its gathering (status 0 = success). The stand-in sends no pushes and has no BOS.
 */
public interface OnTraceListener {
    void onBindServiceCallback(int errorNo, String message);

    void onStartTraceCallback(int errorNo, String message);

    void onStopTraceCallback(int errorNo, String message);

    void onStartGatherCallback(int errorNo, String message);

    void onStopGatherCallback(int errorNo, String message);

    void onPushCallback(byte messageType, PushMessage pushMessage);

    void onInitBOSCallback(int errorNo, String message);
}
