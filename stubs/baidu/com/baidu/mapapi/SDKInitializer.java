package com.baidu.mapapi;

import android.content.Context;

/**
 * Stand-in for the Baidu map SDK's SDKInitializer. The stand-in map needs no key or engine, so
 * initialize sets nothing up.
 */
public class SDKInitializer {
    public static void initialize(Context context) {
    }
}
