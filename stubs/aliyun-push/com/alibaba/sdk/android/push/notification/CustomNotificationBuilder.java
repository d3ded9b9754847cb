package com.alibaba.sdk.android.push.notification;

import android.util.SparseArray;

/**
 * Stand-in for the Aliyun push SDK's CustomNotificationBuilder: keeps the custom notification
 * styles by id.
 */
public class CustomNotificationBuilder {
    private static final CustomNotificationBuilder INSTANCE = new CustomNotificationBuilder();

    private final SparseArray<AdvancedCustomPushNotification> notifications = new SparseArray<>();

    public static CustomNotificationBuilder getInstance() {
        return INSTANCE;
    }

    public boolean setCustomNotification(int id, AdvancedCustomPushNotification notification) {
        notifications.put(id, notification);
        return true;
    }
}
