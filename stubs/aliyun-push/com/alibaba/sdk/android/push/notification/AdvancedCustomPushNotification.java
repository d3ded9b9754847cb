package com.alibaba.sdk.android.push.notification;

/**
 * Stand-in for the Aliyun push SDK's AdvancedCustomPushNotification: the settings of a custom
 * notification style, kept as given. This stand-in shows no notifications itself.
 */
public class AdvancedCustomPushNotification {
    private final int layoutId;
    private final int iconViewId;
    private final int titleViewId;
    private final int textViewId;
    private int remindType;
    private int icon;
    private int statusBarDrawable;
    private boolean serverOptionFirst;
    private boolean buildWhenAppInForeground;

    public AdvancedCustomPushNotification(int layoutId, int iconViewId, int titleViewId, int textViewId) {
        this.layoutId = layoutId;
        this.iconViewId = iconViewId;
        this.titleViewId = titleViewId;
        this.textViewId = textViewId;
    }

    public void setRemindType(int remindType) {
        this.remindType = remindType;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public void setStatusBarDrawable(int statusBarDrawable) {
        this.statusBarDrawable = statusBarDrawable;
    }

    public void setServerOptionFirst(boolean serverOptionFirst) {
        this.serverOptionFirst = serverOptionFirst;
    }

    public void setBuildWhenAppInForeground(boolean buildWhenAppInForeground) {
        this.buildWhenAppInForeground = buildWhenAppInForeground;
    }
}
