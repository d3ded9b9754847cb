package com.alibaba.sdk.android.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.alibaba.sdk.android.push.notification.CPushMessage;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Stand-in for the Aliyun push SDK's MessageReceiver. With no push channel here, a push arrives
 * as a broadcast with action {@link #ACTION_PUSH}; the extra {@link #EXTRA_KIND} says which
 * callback gets it, and the other extras carry its fields:
 * <ul>
 * <li>{@link #KIND_NOTIFICATION}: title, summary, extraMap -> onNotification</li>
 * <li>{@link #KIND_NOTIFICATION_IN_APP}: title, summary, extraMap, openType, openActivity, openUrl
 * -> onNotificationReceivedInApp</li>
 * <li>{@link #KIND_MESSAGE}: title, content -> onMessage</li>
 * <li>{@link #KIND_OPENED}: title, summary, extraMap -> onNotificationOpened</li>
 * <li>{@link #KIND_REMOVED}: messageId -> onNotificationRemoved</li>
 * <li>{@link #KIND_CLICKED_WITH_NO_ACTION}: title, summary, extraMap
 * -> onNotificationClickedWithNoAction</li>
 * </ul>
 * extraMap is a JSON object; the map callbacks get its members as strings (null when absent),
 * the others get the JSON text as sent.
 */
public abstract class MessageReceiver extends BroadcastReceiver {
    private static final String TAG = "MessageReceiver";

    public static final String ACTION_PUSH = "com.alibaba.sdk.android.push.ACTION_PUSH";

    public static final String EXTRA_KIND = "kind";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_SUMMARY = "summary";
    public static final String EXTRA_EXTRA_MAP = "extraMap";
    public static final String EXTRA_MESSAGE_ID = "messageId";
    public static final String EXTRA_CONTENT = "content";
    public static final String EXTRA_OPEN_TYPE = "openType";
    public static final String EXTRA_OPEN_ACTIVITY = "openActivity";
    public static final String EXTRA_OPEN_URL = "openUrl";

    public static final String KIND_NOTIFICATION = "notification";
    public static final String KIND_NOTIFICATION_IN_APP = "notificationInApp";
    public static final String KIND_MESSAGE = "message";
    public static final String KIND_OPENED = "opened";
    public static final String KIND_REMOVED = "removed";
    public static final String KIND_CLICKED_WITH_NO_ACTION = "clickedWithNoAction";

    @Override
    public void onReceive(Context context, Intent intent) {
        String kind = intent.getStringExtra(EXTRA_KIND);
        String title = intent.getStringExtra(EXTRA_TITLE);
        String summary = intent.getStringExtra(EXTRA_SUMMARY);
        String extraMap = intent.getStringExtra(EXTRA_EXTRA_MAP);
        if (KIND_NOTIFICATION.equals(kind)) {
            onNotification(context, title, summary, toMap(extraMap));
        } else if (KIND_NOTIFICATION_IN_APP.equals(kind)) {
            onNotificationReceivedInApp(context, title, summary, toMap(extraMap),
                    intent.getIntExtra(EXTRA_OPEN_TYPE, 0), intent.getStringExtra(EXTRA_OPEN_ACTIVITY),
                    intent.getStringExtra(EXTRA_OPEN_URL));
        } else if (KIND_MESSAGE.equals(kind)) {
            onMessage(context, new CPushMessage(title, intent.getStringExtra(EXTRA_CONTENT)));
        } else if (KIND_OPENED.equals(kind)) {
            onNotificationOpened(context, title, summary, extraMap);
        } else if (KIND_REMOVED.equals(kind)) {
            onNotificationRemoved(context, intent.getStringExtra(EXTRA_MESSAGE_ID));
        } else if (KIND_CLICKED_WITH_NO_ACTION.equals(kind)) {
            onNotificationClickedWithNoAction(context, title, summary, extraMap);
        } else {
            Log.w(TAG, "push of unknown kind: " + kind);
        }
    }

    private static Map<String, String> toMap(String json) {
        if (json == null) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(json);
            Map<String, String> map = new HashMap<>();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, object.isNull(key) ? null : String.valueOf(object.get(key)));
            }
            return map;
        } catch (JSONException e) {
            Log.w(TAG, "extraMap is not a JSON object: " + json);
            return null;
        }
    }

    protected void onNotification(Context context, String title, String summary, Map<String, String> extraMap) {
    }

    protected void onNotificationReceivedInApp(Context context, String title, String summary, Map<String, String> extraMap,
                                               int openType, String openActivity, String openUrl) {
    }

    protected void onMessage(Context context, CPushMessage message) {
    }

    protected void onNotificationOpened(Context context, String title, String summary, String extraMap) {
    }

    protected void onNotificationRemoved(Context context, String messageId) {
    }

    protected void onNotificationClickedWithNoAction(Context context, String title, String summary, String extraMap) {
    }
}
