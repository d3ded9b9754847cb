package com.alibaba.sdk.android.push.notification;

/**
 * Stand-in for the Aliyun push SDK's AdvancedCustomPushNotification: the settings of a custom
 * notification style, accepted and not used, as this stand-in shows no notifications itself.
 */
public class AdvancedCustomPushNotification {
    public AdvancedCustomPushNotification(int layoutId, int iconViewId, int titleViewId, int textViewId) {
    }

    public void setRemindType(int remindType) {
    }

    public void setIcon(int icon) {
    }

    public void setStatusBarDrawable(int statusBarDrawable) {
    }

    public void setServerOptionFirst(boolean serverOptionFirst) {
    }

    public void setBuildWhenAppInForeground(boolean buildWhenAppInForeground) {
    }
}
