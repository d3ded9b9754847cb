package com.alibaba.sdk.android.push.noonesdk;

import android.content.Context;

import com.alibaba.sdk.android.push.CloudPushService;

/**
 * Stand-in for the Aliyun push SDK's PushServiceFactory: init keeps the application context and
 * getCloudPushService hands out the one local {@link CloudPushService}.
 */
public class PushServiceFactory {
    private static CloudPushService service;

    public static synchronized void init(Context context) {
        if (service == null) {
            service = new CloudPushService(context.getApplicationContext());
        }
    }

    /**
     * Returns null before {@link #init(Context)}.
     */
    public static synchronized CloudPushService getCloudPushService() {
        return service;
    }
}
