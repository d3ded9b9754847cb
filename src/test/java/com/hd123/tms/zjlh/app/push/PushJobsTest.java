/*
 * Robolectric tests that broadcast Intents built with the push SDK's MessageReceiver extras to the
 * app, then idle the main looper. They check what each kind of push does. Notifications and in-app
 * notifications set the new-task dot. An opened notification starts a screen chosen by its title
 * and extra map, or the login screen after logout. Each test first logs in through AppCalls as the
 * account it needs.
 */
package com.hd123.tms.zjlh.app.push;

import static com.hd123.tms.zjlh.ui.StartJobsTest.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.sdk.android.push.MessageReceiver;
import com.hd123.tms.zjlh.AppCalls;
import com.hd123.tms.zjlh.R;
import com.hd123.tms.zjlh.StandInServerRule;
import com.hd123.tms.zjlh.cmp.StorageMgr;
import com.hd123.tms.zjlh.ui.LoginActivity;
import com.hd123.tms.zjlh.ui.main.MainVehicle;
import com.hd123.tms.zjlh.ui.vehicle.VehicleTaskInfoOngoing;
import com.hd123.tms.zjlh.ui.vendor.OrderDetail;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Pushes delivered as the push stand-in carries them: a broadcast to the manifest's
 * AliMessageReceiver, while the app runs.
 */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {
    @Rule
    public StandInServerRule server = new StandInServerRule();

    @Test
    public void notificationShowsTheNewTaskDotAndTappingTheWaitingCountHidesIt() throws Exception {
        AppCalls.login("driver1");
        MainVehicle main = Robolectric.buildActivity(MainVehicle.class).setup().get();
        // The same dot id appears in both the task tab and the home page, so each is looked up
        // from its own parent.
        View tabDot = main.findViewById(R.id.ll_task_list).findViewById(R.id.img_new_point);
        View homeDot = main.findViewById(R.id.main_vp).findViewById(R.id.img_new_point);

        push(new Intent().putExtra(MessageReceiver.EXTRA_KIND, MessageReceiver.KIND_NOTIFICATION)
                .putExtra(MessageReceiver.EXTRA_TITLE, "新的配送任务").putExtra(MessageReceiver.EXTRA_EXTRA_MAP, "{}"));
        assertEquals(View.VISIBLE, tabDot.getVisibility());
        assertEquals(View.VISIBLE, homeDot.getVisibility());
        // The notification title becomes a StorageMgr key set to Y; tapping the waiting count
        // later sets it to N.
        assertEquals("Y", StorageMgr.get("新的配送任务"));

        main.findViewById(R.id.ll_waitask_count).performClick();
        // Idles the main looper so the work posted by the click runs before the dots are checked.
        ShadowLooper.idleMainLooper();
        assertEquals(View.INVISIBLE, tabDot.getVisibility());
        assertEquals(View.INVISIBLE, homeDot.getVisibility());
        assertEquals("N", StorageMgr.get("新的配送任务"));
    }

    @Test
    public void inAppNotificationShowsTheDotForATotalAndHidesItForAnEmptyOne() throws Exception {
        AppCalls.login("store1");
        MainVehicle main = Robolectric.buildActivity(MainVehicle.class).setup().get();
        View tabDot = main.findViewById(R.id.ll_task_list).findViewById(R.id.img_new_point);

        push(inApp("{\"event\":\"NewTaskNotify\",\"total\":\"2\"}"));
        assertEquals(View.VISIBLE, tabDot.getVisibility());
        // The dot follows the total: an empty total hides it even though the event is the same.
        push(inApp("{\"event\":\"NewTaskNotify\",\"total\":\"\"}"));
        assertEquals(View.INVISIBLE, tabDot.getVisibility());
    }

    @Test
    public void openingANotificationAfterLogoutShowsTheLogin() throws Exception {
        AppCalls.login("driver1");
        MainVehicle main = Robolectric.buildActivity(MainVehicle.class).setup().get();
        // The logout button sits on the user page, and the exit is confirmed in a dialog.
        main.findViewById(R.id.ll_user).performClick();
        ShadowLooper.idleMainLooper();
        main.findViewById(R.id.tv_exit_login).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm_right).performClick();
        // nextStarted consumes the logout's own launch, so the check below sees only what the push
        // started.
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());

        // After logout, even a push naming a task leads to the login screen.
        push(opened("开始配送", "{\"taskId\":\"task-2\"}"));
        Intent next = nextStarted();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        Activity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        assertTrue(login.findViewById(R.id.btn_login).isShown());
    }

    @Test
    public void openingATaskNotificationShowsThatTaskAndAnyOtherTheMainScreen() throws Exception {
        AppCalls.login("driver1");
        // A task push passes its taskId to the screen of the ongoing task.
        push(opened("准备收货", "{\"taskId\":\"task-2\"}"));
        Intent next = nextStarted();
        assertEquals("task-2", next.getStringExtra("taskId"));
        VehicleTaskInfoOngoing ongoing = Robolectric.buildActivity(VehicleTaskInfoOngoing.class, next).setup().get();
        ViewGroup stops = ongoing.findViewById(R.id.ll_stores);
        // The task's two stops load asynchronously; false maps to null so await keeps polling.
        StandInServerRule.await(() -> stops.getChildCount() == 2 ? true : null);

        // A title with no extra map falls back to the main screen.
        push(opened("其他通知", null));
        assertEquals(MainVehicle.class.getName(), nextStarted().getComponent().getClassName());
    }

    /** The order number comes as "billNumber" and goes on as the "orderNumber" OrderDetail reads. */
    @Test
    public void openingANewOrderNotificationShowsTheOrder() throws Exception {
        AppCalls.login("vendor1");
        push(opened("有新订单", "{\"billNumber\":\"PO20250601002\"}"));
        Intent next = nextStarted();
        assertEquals(OrderDetail.class.getName(), next.getComponent().getClassName());
        assertEquals("PO20250601002", next.getStringExtra("orderNumber"));
    }

    private static Intent inApp(String extraMap) {
        // Same shape as a notification, but with the in-app kind and a fixed title; the test
        // varies only the extra map.
        return new Intent().putExtra(MessageReceiver.EXTRA_KIND, MessageReceiver.KIND_NOTIFICATION_IN_APP)
                .putExtra(MessageReceiver.EXTRA_TITLE, "新任务").putExtra(MessageReceiver.EXTRA_EXTRA_MAP, extraMap);
    }

    private static Intent opened(String title, String extraMap) {
        return new Intent().putExtra(MessageReceiver.EXTRA_KIND, MessageReceiver.KIND_OPENED)
                .putExtra(MessageReceiver.EXTRA_TITLE, title).putExtra(MessageReceiver.EXTRA_EXTRA_MAP, extraMap);
    }

    /**
     * As the README says a push is delivered: a broadcast to this app, then the main looper idles.
     */
    public static void push(Intent push) {
        Application app = RuntimeEnvironment.getApplication();
        // setPackage limits the broadcast to this app, so only its own receiver gets the push
        // action.
        app.sendBroadcast(push.setAction(MessageReceiver.ACTION_PUSH).setPackage(app.getPackageName()));
        // Broadcasts are delivered on the main looper, so idling it lets the receiver run before
        // the caller asserts.
        ShadowLooper.idleMainLooper();
    }
}
