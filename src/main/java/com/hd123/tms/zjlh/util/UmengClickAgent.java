/*
 * Passes lifecycle and event calls to Umeng's MobclickAgent, each guarded by the public static
 * flag isUmengEvent, so setting it to false turns every method here into a no-op.
 */
package com.hd123.tms.zjlh.util;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.Map;

public class UmengClickAgent {

    /**
     * 总开关
     */
    public static boolean isUmengEvent = true;

    /**
     * The flag is read on each call, so switching it off between start and stop skips the onPause
     * that would match an earlier onResume.
     */
    public static void start(Context context) {
        if (isUmengEvent) {
            MobclickAgent.onResume(context);
        }
    }

    public static void stop(Context context) {
        if (isUmengEvent) {
            MobclickAgent.onPause(context);
        }
    }

    public static void onEvent(Context context, String eventId) {
        if (isUmengEvent) {
            MobclickAgent.onEvent(context, eventId);
        }
    }

    public static void onEvent(Context context, String eventId, Map<String, String> map) {
        if (isUmengEvent) {
            MobclickAgent.onEvent(context, eventId, map);
        }
    }
}
