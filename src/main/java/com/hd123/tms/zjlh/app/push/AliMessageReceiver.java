/*
 * Receives push SDK callbacks and turns them into in-app events or screen launches. Displayed
 * notifications are matched by their exact title and posted to EventBus as receive, order or task
 * notifications. In-app notifications whose "event" extra is "NewTaskNotify" post a task count,
 * and raw messages are forwarded as an ExchangeEvent carrying their content. When the user opens a
 * notification, the target activity is chosen from the login state and the title, with taskId or
 * billNumber read from the JSON extras. Removed notifications and clicks with no action are only
 * logged.
 */
package com.hd123.tms.zjlh.app.push;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.alibaba.sdk.android.push.MessageReceiver;
import com.alibaba.sdk.android.push.notification.CPushMessage;
import com.google.gson.JsonParser;
import com.hd123.tms.zjlh.event.ExchangeEvent;
import com.hd123.tms.zjlh.event.NewOrderNotify;
import com.hd123.tms.zjlh.event.NewReceiveNotify;
import com.hd123.tms.zjlh.event.NewTaskNotify;
import com.hd123.tms.zjlh.ui.LoginActivity;
import com.hd123.tms.zjlh.ui.main.MainVehicle;
import com.hd123.tms.zjlh.ui.vehicle.VehicleTaskInfoOngoing;
import com.hd123.tms.zjlh.ui.vendor.OrderDetail;
import com.hd123.tms.zjlh.util.IsEmpty;
import com.hd123.tms.zjlh.util.JWTUtil;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class AliMessageReceiver extends MessageReceiver {
    // 消息接收部分的LOG_TAG
    public static final String REC_TAG = "receiver";

    @Override
    public void onNotification(Context context, String title, String summary, Map<String, String> extraMap) {
        if (extraMap != null) {
            for (Map.Entry<String, String> entry : extraMap.entrySet()) {
                Log.i(REC_TAG, "@Get diy param : Key=" + entry.getKey() + " , Value=" + entry.getValue());
            }
        } else {
            Log.i(REC_TAG, "@收到通知 && 自定义消息为空");
        }
        Log.i(REC_TAG, "收到一条推送通知 ： " + title);
        Log.i(REC_TAG, "收到一条推送通知 ： " + summary);

        // Any title other than these two, including "开始配送", falls through to NewTaskNotify(1).
        if (title.equals("准备收货")) {
            EventBus.getDefault().post(new NewReceiveNotify(1));
        } else if (title.equals("有新订单")) {
            EventBus.getDefault().post(new NewOrderNotify());
        } else {
            EventBus.getDefault().post(new NewTaskNotify(1));
        }
    }

    @Override
    protected void onNotificationReceivedInApp(Context context, String title, String summary, Map<String, String> extraMap, int openType, String openActivity, String openUrl) {
        Log.i(REC_TAG, "onNotificationReceivedInApp ： " + " : " + title + " : " + summary + "  " + extraMap + " : " + openType + " : " + openActivity + " : " + openUrl);

        if (extraMap != null && extraMap.containsKey("event")) {
            String value = extraMap.get("event");
            if (value != null) {
                if (value.equals("NewTaskNotify")) {
                    String total = extraMap.get("total");
                    // When IsEmpty.string reports the total as empty, it is replaced with "0"
                    // before parsing, so the event still carries a count of zero.
                    if (IsEmpty.string(total))
                        total = "0";
                    EventBus.getDefault().post(new NewTaskNotify(Integer.valueOf(total)));
                }
            }
        }
    }

    @Override
    public void onMessage(Context context, CPushMessage cPushMessage) {
        // Exceptions thrown while logging or posting are caught and logged, so a bad message does
        // not escape the SDK callback.
        try {
            Log.i(REC_TAG, "收到一条推送消息 ： " + cPushMessage.getTitle());
            Log.i(REC_TAG, "收到一条推送消息 ： " + cPushMessage.getContent());
            EventBus.getDefault().post(new ExchangeEvent(true, cPushMessage.getContent()));
        } catch (Exception e) {
            Log.i(REC_TAG, e.toString());
        }
    }

    @Override
    public void onNotificationOpened(Context context, String title, String summary, String extraMap) {
        Log.i(REC_TAG, "onNotificationOpened ： " + " : " + title + " : " + summary + " : " + extraMap);
        Intent intent;
        // Without a stored userUuid the login screen opens whatever the title is, so no extras are
        // parsed for a logged-out user.
        if (JWTUtil.getLoginInfo("userUuid") == null) {
            intent = new Intent(context, LoginActivity.class);
        } else if (title.equals("准备收货") || title.equals("开始配送")) {
            // Here extraMap is a JSON string, not a map. For these two titles it must hold a
            // "taskId" member; for example {"taskId":"T1"} opens VehicleTaskInfoOngoing with
            // taskId T1.
            String taskId = new JsonParser().parse(extraMap).getAsJsonObject().get("taskId").getAsString();
            intent = new Intent(context, VehicleTaskInfoOngoing.class);
            intent.putExtra("taskId", taskId);
        } else if (title.equals("有新订单")) {
            // The billNumber from the extras is passed to OrderDetail under the extra key
            // "orderNumber".
            String billNumber = new JsonParser().parse(extraMap).getAsJsonObject().get("billNumber").getAsString();
            intent = new Intent(context, OrderDetail.class);
            intent.putExtra("orderNumber", billNumber);
        } else {
            intent = new Intent(context, MainVehicle.class);
        }
        // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a receiver context
        // rather than from an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void onNotificationRemoved(Context context, String messageId) {
        Log.i(REC_TAG, "onNotificationRemoved ： " + messageId);
    }

    @Override
    protected void onNotificationClickedWithNoAction(Context context, String title, String summary, String extraMap) {
        Log.i(REC_TAG, "onNotificationClickedWithNoAction ： " + " : " + title + " : " + summary + " : " + extraMap);
    }
}
