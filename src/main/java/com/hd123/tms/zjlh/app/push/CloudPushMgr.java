/*
 * Wraps the push service for channel setup, account and alias binding, and notification styling,
 * using static calls whose callbacks only log. initCloudChannel must run first, and the
 * application calls it in onCreate. It initialises the push factory, registers the device, saves
 * the push deviceId in global storage and then tries to bind that device to the logged-in user on
 * the server. Each public bind and unbind helper returns early on an empty argument. Results
 * arrive asynchronously, so every call returns before the push service has answered.
 */
package com.hd123.tms.zjlh.app.push;

import android.content.Context;
import android.util.Log;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.alibaba.sdk.android.push.notification.AdvancedCustomPushNotification;
import com.alibaba.sdk.android.push.notification.CustomNotificationBuilder;
import com.hd123.tms.zjlh.R;
import com.hd123.tms.zjlh.cmp.StorageMgr;
import com.hd123.tms.zjlh.http.rest.Cases.UserCase;
import com.hd123.tms.zjlh.http.rest.Util.HttpSubscriber;
import com.hd123.tms.zjlh.model.ActionResult;
import com.hd123.tms.zjlh.util.IsEmpty;
import com.hd123.tms.zjlh.util.JWTUtil;

public class CloudPushMgr {
    private static final String TAG = CloudPushMgr.class.getSimpleName();

    public static String deviceId;

    /**
     * The account bind runs before the alias bind, and each half is skipped on its own when its
     * argument is empty.
     */
    public static void binds(String account, String alias) {
        bindAccount(account);
        bindAlias(alias);
    }

    public static void unBinds(String account, String alias) {
        unBindAccount(account);
        unBindAlias(alias);
    }

    /**
     * 绑定账号
     *
     * @param account
     */
    public static void bindAccount(String account) {
        if (IsEmpty.string(account))
            return;

        PushServiceFactory.getCloudPushService().bindAccount(account, new CommonCallback() {
            @Override
            public void onSuccess(String response) {
                Log.i(TAG, "绑定账号成功---" + response);
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
                Log.e(TAG, "绑定账号失败，errorCode: " + errorCode + ", errorMessage：" + errorMessage);
            }
        });
    }

    /**
     * 取消绑定账号
     *
     * @param account
     */
    public static void unBindAccount(String account) {
        if (IsEmpty.string(account))
            return;

        // The service's unbindAccount takes no account, so the account argument only decides
        // whether the call is made.
        PushServiceFactory.getCloudPushService().unbindAccount(new CommonCallback() {
            @Override
            public void onSuccess(String response) {
                Log.i(TAG, "解绑账户成功---" + response);
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
                Log.e(TAG, "解绑账户失败，errorCode: " + errorCode + ", errorMessage：" + errorMessage);
            }
        });
    }

    /**
     * 绑定别名
     *
     * @param alias
     */
    public static void bindAlias(String alias) {
        if (IsEmpty.string(alias))
            return;

        PushServiceFactory.getCloudPushService().addAlias(alias, new CommonCallback() {
            @Override
            public void onSuccess(String response) {
                Log.i(TAG, "添加别名成功---" + response);
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
                Log.e(TAG, "添加别名失败，errorCode: " + errorCode + ", errorMessage：" + errorMessage);
            }
        });
    }

    /**
     * 取消绑定别名
     *
     * @param alias
     */
    public static void unBindAlias(String alias) {
        if (IsEmpty.string(alias))
            return;

        PushServiceFactory.getCloudPushService().removeAlias(alias, new CommonCallback() {
            @Override
            public void onSuccess(String response) {
                Log.i(TAG, "删除别名成功---" + response);
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
                Log.e(TAG, "删除别名失败，errorCode: " + errorCode + ", errorMessage：" + errorMessage);
            }
        });
    }

    /**
     * 初始化云推送通道
     *
     * @param applicationContext
     */
    public static void initCloudChannel(Context applicationContext) {
        // The factory must be initialised before getCloudPushService is used, both by the register
        // call below and by the other push helpers in this class.
        PushServiceFactory.init(applicationContext);
        final CloudPushService pushService = PushServiceFactory.getCloudPushService();
        pushService.register(applicationContext, new CommonCallback() {
            @Override
            public void onSuccess(String response) {
                Log.i("wcstest", "init cloudchannel success");
                // The deviceId is stored only when the service reports one, so a null leaves any
                // stored value unchanged; the bind below then reads the id back from storage.
                if (pushService.getDeviceId() != null) {
                    StorageMgr.set("deviceId", pushService.getDeviceId(), StorageMgr.LEVEL_GLOBAL);
                }
                // This calls the private no-argument bindAccount, which registers the device with
                // the server, not the public push-account bind.
                bindAccount();
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
                Log.e("wcstest", "init cloudchannel failed -- errorcode:" + errorCode + " -- errorMessage:" + errorMessage);
            }
        });
    }

    /**
     * 自定义通知栏样式
     */
    public static void setCustomNotification() {
        // Builds a layout-based notification whose icon, title and text go into the given view
        // ids. It then registers that notification under id 1 and clears the notifications already
        // shown.
        AdvancedCustomPushNotification notification = new AdvancedCustomPushNotification(R.layout.notification_layout, R.id.m_icon,
                R.id.m_title, R.id.m_text);
        notification.setRemindType(2);
        notification.setIcon(R.drawable.notification_icon);
        notification.setStatusBarDrawable(R.drawable.notification_icon);
        notification.setServerOptionFirst(true);
        notification.setBuildWhenAppInForeground(false);

        CustomNotificationBuilder.getInstance().setCustomNotification(1, notification);
        PushServiceFactory.getCloudPushService().clearNotifications();
    }

    /**
     * Sends userUuid, orgUuid and the stored deviceId to the server through UserCase. It does
     * nothing unless a userUuid is logged in and a deviceId is stored, so a device that registers
     * before login is not bound by this call.
     */
    private static void bindAccount() {
        Log.d("DEBUG_LOG_TAG", "bind" + JWTUtil.getLoginInfo("userUuid") + "," + StorageMgr.get("deviceId", StorageMgr.LEVEL_GLOBAL));
        if (JWTUtil.getLoginInfo("userUuid") != null && StorageMgr.get("deviceId", StorageMgr.LEVEL_GLOBAL) != null) {
            UserCase userCase = new UserCase();
            userCase.bindUserDevice(JWTUtil.getLoginInfo("userUuid"), JWTUtil.getLoginInfo("orgUuid"), StorageMgr.get("deviceId", StorageMgr.LEVEL_GLOBAL),
                    new HttpSubscriber<ActionResult>() {
                        @Override
                        public void onFailure(String errorMsg, ActionResult response) {
                            Log.d("DEBUG_LOG_TAG", errorMsg);
                        }

                        @Override
                        public void onSuccess(ActionResult response) {
                            Log.d("DEBUG_LOG_TAG", "绑定设备成功");
                        }
                    });
        }
    }
}
