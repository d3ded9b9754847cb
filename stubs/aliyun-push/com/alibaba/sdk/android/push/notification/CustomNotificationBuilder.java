package com.alibaba.sdk.android.push.notification;

/**
 * Stand-in for the Aliyun push SDK's CustomNotificationBuilder: accepts the custom notification
 * styles; this stand-in shows no notifications, so none is used.
 */
public class CustomNotificationBuilder {
    private static final CustomNotificationBuilder INSTANCE = new CustomNotificationBuilder();

    public static CustomNotificationBuilder getInstance() {
        return INSTANCE;
    }

    public boolean setCustomNotification(int id, AdvancedCustomPushNotification notification) {
        return true;
    }
}
