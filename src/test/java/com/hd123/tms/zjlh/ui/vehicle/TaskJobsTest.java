package com.hd123.tms.zjlh.ui.vehicle;

import static com.hd123.tms.zjlh.AppCalls.call;
import static com.hd123.tms.zjlh.AppCalls.login;
import static com.hd123.tms.zjlh.ui.HandoverJobsTest.bitmap;
import static com.hd123.tms.zjlh.ui.HandoverJobsTest.decode;
import static com.hd123.tms.zjlh.ui.HandoverJobsTest.deviceAt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.hd123.tms.zjlh.R;
import com.hd123.tms.zjlh.StandInServerRule;
import com.hd123.tms.zjlh.cmp.StorageMgr;
import com.hd123.tms.zjlh.http.rest.Cases.TMSCase;
import com.hd123.tms.zjlh.model.Vehicle.Task;
import com.hd123.tms.zjlh.model.Vehicle.TaskState;
import com.hd123.tms.zjlh.server.ServerRows;
import com.hd123.tms.zjlh.ui.main.MainVehicle;
import com.hd123.tms.zjlh.ui.store.LocationMap;
import com.hd123.tms.zjlh.util.BaiduMapService;
import com.hd123.tms.zjlh.widget.TitleBar;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import rx.plugins.RxJavaHooks;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

/**
 * The jobs of drivers and DC users: home page, task lists, drive out, handover-bill QR code,
 * following a task, return, finish, vehicle and map, arrival reminder.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskJobsTest {
    @Rule
    public StandInServerRule server = new StandInServerRule();

    /** Along a meridian, on the sphere the distances are measured on. */
    private static final double METRES_PER_DEGREE = 111195.08;

    /**
     * Robolectric's application, whose shadow records the activities started from any screen.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void freshTrace() throws Exception {
        // the trace singleton outlives the application of the test before
        Field instance = BaiduMapService.class.getDeclaredField("instance");
        // Nulling the static field forces getInstance() on the next line to build a fresh
        // instance, which initial(app) then binds to this test's application.
        instance.setAccessible(true);
        instance.set(null, null);
        BaiduMapService.getInstance().initial(app);
    }

    @Test
    public void driverHomePage() throws Exception {
        // With the extra notices seeded, the message list's first page fills 11 rows, and loading
        // more adds one message and a footer, 13 rows in all.
        ServerRows.copyNotice(server.get(), "n1", "task-2", 11);
        login("driver1");
        MainVehicle main = Robolectric.buildActivity(MainVehicle.class).setup().get();
        TextView count = main.findViewById(R.id.tv_task_count);
        RecyclerView messages = main.findViewById(R.id.recycler_view);
        // The task count and the message adapter load asynchronously, so both are polled before
        // anything is read.
        until(() -> "1".equals(count.getText().toString()) && messages.getAdapter() != null);
        assertEquals("SB20250609001", ((TextView) main.findViewById(R.id.tv_taskid)).getText().toString());
        main.findViewById(R.id.tv_notice_task).performClick();
        // The notice bar opens the driver's current task, task-2, on the ongoing-task screen.
        assertStarted(VehicleTaskInfoOngoing.class, "task-2");

        assertEquals(11, messages.getAdapter().getItemCount());
        scrollToEnd(messages);
        until(() -> messages.getAdapter().getItemCount() == 13);
        // Row 12 is the footer that ends the list; row 11 is the last message, which opens task-1
        // on the plain task screen.
        assertEquals("没有更多了", ((TextView) row(messages, 12).findViewById(R.id.footer_text)).getText().toString());
        row(messages, 11).performClick();
        until(() -> started(VehicleTaskInfo.class, "task-1"));
        row(messages, 0).performClick();
        until(() -> started(VehicleTaskInfoOngoing.class, "task-2"));

        // Tapping the waiting-task count switches the main pager to page 1.
        main.findViewById(R.id.ll_waitask_count).performClick();
        assertEquals(1, ((ViewPager) main.findViewById(R.id.main_vp)).getCurrentItem());
    }

    @Test
    public void dcHomePage() throws Exception {
        login("dcadmin");
        MainVehicle main = Robolectric.buildActivity(MainVehicle.class).setup().get();
        TextView count = main.findViewById(R.id.tv_task_count);
        RecyclerView messages = main.findViewById(R.id.recycler_view);
        // The DC admin's count covers the tasks of every driver, so it reads 2 where driver1 saw
        // 1.
        until(() -> "2".equals(count.getText().toString()) && messages.getAdapter() != null);
        assertEquals("SB20250608001", ((TextView) main.findViewById(R.id.tv_taskid)).getText().toString());
        main.findViewById(R.id.tv_notice_task).performClick();
        assertStarted(VehicleTaskInfoOngoing.class, "task-3");
        row(messages, 0).performClick();
        until(() -> started(VehicleTaskInfo.class, "task-5"));
        main.findViewById(R.id.ll_waitask_count).performClick();
        assertEquals(1, ((ViewPager) main.findViewById(R.id.main_vp)).getCurrentItem());
    }

    @Test
    public void driverTaskLists() throws Exception {
        // The task copies give the waiting list 11 rows on its first page, all numbered from
        // SB20250610001, and loading more adds one row, 12 in all.
        ServerRows.copyTask(server.get(), "task-1", 10);
        login("driver1");
        MainVehicle main = Robolectric.buildActivity(MainVehicle.class).setup().get();
        main.findViewById(R.id.ll_task_list).performClick();
        RecyclerView waiting = list(main, TaskUnExcutedFragment.class);
        until(() -> waiting.getAdapter() != null && waiting.getAdapter().getItemCount() == 11);
        scrollToEnd(waiting);
        until(() -> waiting.getAdapter().getItemCount() == 12);
        for (int i = 0; i < 11; i++) {
            assertTrue(taskNumber(waiting, i).startsWith("SB20250610001"));
        }

        EditText search = main.findViewById(R.id.ed_search);
        // The IME search action sends the query; the exact number leaves 2 adapter rows, the match
        // at position 0 and the extra row every list here carries.
        search.setText("SB20250610001-3");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        until(() -> waiting.getAdapter().getItemCount() == 2);
        assertEquals("SB20250610001-3", taskNumber(waiting, 0));
        row(waiting, 0).performClick();
        assertStarted(VehicleTaskInfo.class, "task-1-3");

        search.setText("");
        ((TabLayout) main.findViewById(R.id.sliding_tabs)).getTabAt(2).select();
        RecyclerView returning = list(main, TaskReturningFragment.class);
        // The empty-state view is a sibling of the list inside the same parent, which is why it is
        // looked up there.
        View empty = ((View) returning.getParent()).findViewById(R.id.nothing_page);
        until(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, returning.getVisibility());
    }

    /** Each tab shows a DC admin the tasks of its states, of every driver. */
    @Test
    public void tabsFilterByState() throws Exception {
        login("dcadmin");
        MainVehicle main = Robolectric.buildActivity(MainVehicle.class).setup().get();
        main.findViewById(R.id.ll_task_list).performClick();
        TabLayout tabs = main.findViewById(R.id.sliding_tabs);
        List<Class<?>> children = Arrays.asList(TaskUnExcutedFragment.class, TaskDeliveryingFragment.class,
                TaskReturningFragment.class, TaskCompletedFragment.class);
        String[][] expected = {{"SB20250610001", "SB20250610002"}, {"SB20250609001"}, {"SB20250608001"},
                {"SB20250608001", "SB20250607001"}};
        // For each tab, waits until the adapter holds the expected tasks plus one extra row, then
        // compares the task numbers in list order; for example, tab 3 waits for 2 + 1 = 3 rows.
        for (int tab = 0; tab < 4; tab++) {
            tabs.getTabAt(tab).select();
            RecyclerView list = list(main, children.get(tab));
            int rows = expected[tab].length;
            until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == rows + 1);
            List<String> numbers = new ArrayList<>();
            for (int i = 0; i < rows; i++) numbers.add(taskNumber(list, i));
            assertEquals(Arrays.asList(expected[tab]), numbers);
        }
    }

    @Test
    public void driveOut() throws Exception {
        login("driver1");
        VehicleTaskInfo info = open(VehicleTaskInfo.class, "task-1");
        // Taken before the tap, so a delivery time reckoned from the moment of driving out is
        // later than this, give or take the one second allowed below.
        long before = System.currentTimeMillis();
        info.findViewById(R.id.tv_execute).performClick();
        // The task screen finishes itself once the server accepts the drive-out.
        until(() -> info.isFinishing());
        assertEquals("出车成功！", ShadowToast.getTextOfLatestToast());
        assertStarted(VehicleTaskInfoOngoing.class, "task-1");
        // Driving out takes a wake lock, which driveReturn shows being released on return.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        Task task = task("task-1");
        assertEquals(TaskState.Deliverying, task.getState());
        // the drive time reckoned from now
        assertTrue(task.getItems().get(0).getWillDeliveryedTime().getTime() > before - 1000);
    }

    @Test
    public void handoverBillQrCode() throws Exception {
        login("driver1");
        VehicleTaskInfo info = open(VehicleTaskInfo.class, "task-1");
        // The click handler sits on the TitleBar itself, so the walk climbs from the title text up
        // to it.
        View bar = info.findViewById(R.id.title_text);
        while (!(bar instanceof TitleBar)) bar = (View) bar.getParent();
        bar.performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        VehicleHandoverQrCode qr = Robolectric.buildActivity(VehicleHandoverQrCode.class, next).setup().get();
        // The QR code on the handover screen must decode to the handover-bill prefix joined to the
        // task's number.
        assertEquals("StoreHandOverBill-SB20250610001", decode(bitmap(qr.findViewById(R.id.img_qr_code))));
    }

    @Test
    public void followTaskAndNavigate() throws Exception {
        PackageInfo baiduMap = new PackageInfo();
        baiduMap.packageName = "com.baidu.BaiduMap";
        shadowOf(app.getPackageManager()).installPackage(baiduMap);
        login("driver1");
        VehicleTaskInfoOngoing ongoing = open(VehicleTaskInfoOngoing.class, "task-2");
        LinearLayout stops = ongoing.findViewById(R.id.ll_stores);
        assertEquals(2, stops.getChildCount());
        // The first stop is delivered and shows its delivery time, marked on time; the next stop
        // shows its expected time and is the one whose address row is visible.
        assertStop(stops.getChildAt(0), "文三路店[S001]", "送达 2025-6-9 08:35  准时", R.mipmap.ic_get_nor);
        View next = stops.getChildAt(1);
        assertStop(next, "莫干山路店[S003]", "预计 今日09:30", R.mipmap.ic_get_prepare);
        assertEquals(View.VISIBLE, next.findViewById(R.id.ll_address_info).getVisibility());
        next.findViewById(R.id.to_store).performClick();
        Intent navigate = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, navigate.getAction());
        assertEquals("baidumap://map/navi?query=浙江省杭州市拱墅区莫干山路300号", navigate.getData().toString());
    }

    @Test
    public void driveReturn() throws Exception {
        login("driver2");
        MainVehicle main = Robolectric.buildActivity(MainVehicle.class).setup().get();
        // driver2's returning task fills the notice bar once the home page loads; the wake lock is
        // already held from the home page alone.
        until(() -> main.findViewById(R.id.tv_notice_task).getVisibility() == View.VISIBLE);
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        main.findViewById(R.id.tv_notice_task).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        // The notice's intent builds the ongoing screen, and loaded waits until its requests are
        // answered before the title is read.
        VehicleTaskInfoOngoing ongoing = loaded(Robolectric.buildActivity(VehicleTaskInfoOngoing.class, next).setup().get());
        assertEquals("回车中", title(ongoing));
        ongoing.findViewById(R.id.tv_go_back).performClick();
        // After 回车 the screen reloads to 已完成, the wake lock is released and the return button is
        // hidden.
        until(() -> "已完成".equals(title(ongoing)));
        assertEquals("回车成功！", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertEquals(View.GONE, ongoing.findViewById(R.id.tv_go_back).getVisibility());
        assertEquals(TaskState.Finished, task("task-3").getState());
    }

    @Test
    public void dcAdminFinishesTasks() throws Exception {
        login("dcadmin");
        VehicleTaskInfo info = open(VehicleTaskInfo.class, "task-5");
        // On the plain task screen one confirmation is enough; on the ongoing screen below,
        // finishing asks twice.
        info.findViewById(R.id.tv_finish).performClick();
        confirm("是否完成任务？");
        until(() -> info.isFinishing());
        assertEquals("任务已完成！", ShadowToast.getTextOfLatestToast());
        assertEquals(TaskState.Finished, task("task-5").getState());

        VehicleTaskInfoOngoing ongoing = open(VehicleTaskInfoOngoing.class, "task-2");
        ongoing.findViewById(R.id.tv_go_finish).performClick();
        confirm("是否完成任务？");
        confirm("是否确定完成？");
        until(() -> ongoing.isFinishing());
        assertEquals("任务完成！", ShadowToast.getTextOfLatestToast());
        assertEquals(TaskState.Finished, task("task-2").getState());
    }

    /**
     * 出车 for the task's driver; 回车 for a carrier user (an admin only as the driver) while the task
     * is Returning; 完成任务 for a DC admin until the task is Finished.
     */
    @Test
    public void whoSeesWhichButton() throws Exception {
        // driver1 drives task-1 and sees 出车, driver2 does not drive it and sees nothing, and the
        // DC admin sees only 完成任务.
        assertEquals("[出车]", buttons("driver1", VehicleTaskInfo.class, "task-1"));
        assertEquals("[]", buttons("driver2", VehicleTaskInfo.class, "task-1"));
        assertEquals("[完成任务]", buttons("dcadmin", VehicleTaskInfo.class, "task-1"));
        assertEquals("[回车]", buttons("driver1", VehicleTaskInfoOngoing.class, "task-3"));
        assertEquals("[]", buttons("driver1", VehicleTaskInfoOngoing.class, "task-2"));
        assertEquals("[完成任务]", buttons("dcadmin", VehicleTaskInfoOngoing.class, "task-3"));
        assertEquals("[]", buttons("dcadmin", VehicleTaskInfoOngoing.class, "task-4"));
    }

    /** The words of the task buttons the user sees on the task's screen. */
    private String buttons(String user, Class<? extends Activity> screen, String taskId) throws Exception {
        // Each call logs in again, so the successive cases in whoSeesWhichButton run as different
        // users in one test.
        login(user);
        Activity shown = open(screen, taskId);
        List<String> words = new ArrayList<>();
        // Not every screen's layout holds all four ids; a missing one returns null and is skipped,
        // and List.toString() gives the form "[出车]".
        for (int id : new int[]{R.id.tv_execute, R.id.tv_finish, R.id.tv_go_back, R.id.tv_go_finish}) {
            TextView button = shown.findViewById(id);
            if (button != null && button.getVisibility() == View.VISIBLE) words.add(button.getText().toString());
        }
        return words.toString();
    }

    /**
     * 1500 m is 1500 / 111195.08 ≈ 0.01349 degrees of latitude, added to the store's 30.2796.
     */
    @Test
    public void vehicleAndMap() throws Exception {
        // the device 1500 m north of the store 文三路店
        deviceAt(30.2796 + 1500 / METRES_PER_DEGREE, 120.1352);
        login("store1");
        VehicleTaskInfoOngoing ongoing = open(VehicleTaskInfoOngoing.class, "task-2");
        // a store opens its own stop, first in the list, and no other
        LinearLayout stops = ongoing.findViewById(R.id.ll_stores);
        // The store user's own stop opens VehicleDistributionInfo with that stop's item id.
        stops.getChildAt(0).performClick();
        Intent own = shadowOf(app).getNextStartedActivity();
        assertEquals(VehicleDistributionInfo.class.getName(), own.getComponent().getClassName());
        assertEquals("item-2-1", own.getStringExtra("taskItemId"));
        // performClick() returns false when no click listener ran, which proves the second stop,
        // another store's, cannot be opened.
        assertFalse(stops.getChildAt(1).performClick());
        ongoing.findViewById(R.id.ll_vehicle_info).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        VehicleInfo vehicle = Robolectric.buildActivity(VehicleInfo.class, next).setup().get();
        TextView type = vehicle.findViewById(R.id.tv_type);
        // The vehicle type comes from the server, so it is polled rather than read at once.
        until(() -> "7.6米冷藏车".equals(type.getText().toString()));
        vehicle.findViewById(R.id.tv_locate).performClick();
        next = shadowOf(app).getNextStartedActivity();
        // Locate passes the store name on to the map screen, which then draws the store's label.
        assertEquals("文三路店", next.getStringExtra("storeName"));
        LocationMap map = Robolectric.buildActivity(LocationMap.class, next).setup().get();
        MapView view = map.findViewById(R.id.map_view);
        until(() -> texts(view).contains("文三路店"));
        // the next poll, 10 s on, measures from the store found
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        // After the poll the map holds four overlays, among them the store's label and the
        // driver's distance label.
        assertEquals(4, view.getOverlays().size());
        assertTrue(texts(view).containsAll(Arrays.asList("文三路店", "司机距您还有2.0公里")));
    }

    /** The labels on the map: the store's and the vehicle's. */
    private static List<String> texts(MapView map) {
        // Only text overlays are kept, so markers do not show up among the labels.
        List<String> texts = new ArrayList<>();
        for (MapView.Overlay overlay : map.getOverlays()) {
            if (overlay.isText()) texts.add(overlay.getText());
        }
        return texts;
    }

    /**
     * While the home page's trace of task-2 runs, the device's position is polled every minute: a
     * store of the task under 1000 m away is reminded, once; at 1010 m it is not.
     */
    @Test
    public void arrivalReminder() throws Exception {
        // Notice counts are taken before the trace starts, so each later check compares against
        // these baselines.
        int st1 = ServerRows.noticesTo(server.get(), "st1", "准备收货");
        int st3 = ServerRows.noticesTo(server.get(), "st3", "准备收货");
        // 990 m is 990 / 111195.08 ≈ 0.008903 degrees of latitude south of the point at 30.3120,
        // 120.1480; building the home page starts the trace that yields st3's first notice.
        deviceAt(30.3120 - 990 / METRES_PER_DEGREE, 120.1480);
        login("driver1");
        Robolectric.buildActivity(MainVehicle.class).setup();
        until(() -> ServerRows.noticesTo(server.get(), "st3", "准备收货") == st3 + 1);

        // 1010 m is about 0.009083 degrees south of 30.2796, 120.1352, the point vehicleAndMap
        // gives for 文三路店: just outside the 1000 m limit.
        deviceAt(30.2796 - 1010 / METRES_PER_DEGREE, 120.1352);
        // The 60 s advance fires the next poll; the sleep lets its background work finish, and the
        // second idle runs whatever it posts back to the main thread before st1's count is
        // checked.
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertEquals(st1, ServerRows.noticesTo(server.get(), "st1", "准备收货"));
        deviceAt(30.2796 - 990 / METRES_PER_DEGREE, 120.1352);
        // Back inside 1000 m, the next poll sends st1 one notice.
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        until(() -> ServerRows.noticesTo(server.get(), "st1", "准备收货") == st1 + 1);
        // st3 got no second notice from the later polls, so each store is reminded once.
        assertEquals(st3 + 1, ServerRows.noticesTo(server.get(), "st3", "准备收货"));
    }

    private static void assertStop(View row, String store, String time, int icon) {
        // Checks a stop's store label, its time text and the resource its state icon came from.
        assertEquals(store, ((TextView) row.findViewById(R.id.tv_store)).getText().toString());
        assertEquals(time, ((TextView) row.findViewById(R.id.tv_time)).getText().toString());
        assertEquals(icon, shadowOf(((ImageView) row.findViewById(R.id.img_state)).getDrawable()).getCreatedFromResId());
    }

    /** The latest confirm dialog asks this; its 确定 is pressed. */
    private static void confirm(String question) {
        // The question is checked before 确定 is pressed, so a test that expects two confirmations
        // fails if they appear in another order.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(question, shadowOf(dialog).getMessage().toString());
        // a device shows a dialog on a screen only
        Context owner = dialog.getContext();
        // Unwraps context wrappers until it reaches an Activity or runs out of wrappers; the
        // assertion then requires that the dialog was built on a screen, not on the application.
        while (owner instanceof ContextWrapper && !(owner instanceof Activity)) {
            owner = ((ContextWrapper) owner).getBaseContext();
        }
        assertTrue(owner instanceof Activity);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the positive button posts before the test goes on.
        ShadowLooper.idleMainLooper();
    }

    private static String title(Activity screen) {
        return ((TextView) screen.findViewById(R.id.title_text)).getText().toString();
    }

    private static Task task(String id) throws Exception {
        // Fetches the task from the server through the app's own REST case, so assertions see the
        // stored state, not the screen's.
        return call(s -> new TMSCase().getTaskById(id, null, s));
    }

    private <A extends Activity> A open(Class<A> screen, String taskId) throws Exception {
        // Task screens read the task to show from the taskId extra.
        Intent intent = new Intent(app, screen).putExtra("taskId", taskId);
        return loaded(Robolectric.buildActivity(screen, intent).setup().get());
    }

    /** Waits until the screen's requests are answered (their loading dialogs closed). */
    private static <A extends Activity> A loaded(A screen) throws Exception {
        // Passes as soon as no shown ProgressDialog is still showing, including when no dialog was
        // ever shown.
        until(() -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog instanceof ProgressDialog && dialog.isShowing()) return false;
            }
            return true;
        });
        return screen;
    }

    private static void assertStarted(Class<?> screen, String taskId) {
        assertTrue(started(screen, taskId));
    }

    private static boolean started(Class<?> screen, String taskId) {
        // Removes the next started intent from the queue; with none yet it answers false, so until
        // keeps polling.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next == null) return false;
        // A started screen or taskId that does not match fails at once rather than being waited
        // out.
        assertEquals(screen.getName(), next.getComponent().getClassName());
        assertEquals(taskId, next.getSerializableExtra("taskId"));
        return true;
    }

    /** The list of the task list's child fragment of that type. */
    private static RecyclerView list(MainVehicle main, Class<?> child) {
        // The tab fragments are children of VehicleTaskListFragment, so the search goes through
        // its child fragment manager.
        for (Fragment page : main.getSupportFragmentManager().getFragments()) {
            if (!(page instanceof VehicleTaskListFragment)) continue;
            for (Fragment f : page.getChildFragmentManager().getFragments()) {
                if (child.isInstance(f)) return f.getView().findViewById(R.id.recycler_view);
            }
        }
        // Reached when the tab's fragment has not been created yet.
        throw new AssertionError(child.getSimpleName() + " not shown");
    }

    private static String taskNumber(RecyclerView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.tv_task_id)).getText().toString();
    }

    private static View row(RecyclerView list, int position) {
        // A RecyclerView keeps holders only for laid-out positions; scrolling and idling first
        // makes the holder exist before it is looked up.
        list.scrollToPosition(position);
        ShadowLooper.idleMainLooper();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** A fling to the end of the list, then the list settles. */
    private static void scrollToEnd(RecyclerView list) {
        // Reaching the last row is what makes the lists load their next page, as driverHomePage
        // and driverTaskLists show.
        list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
        // Five seconds of main-looper time lets the smooth scroll finish and the load-more request
        // go out.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
    }

    private static void until(BooleanSupplier done) throws InterruptedException {
        // The supplier gives Boolean.TRUE once the condition holds and null before, which is how
        // until asks StandInServerRule.await to keep polling.
        StandInServerRule.await(() -> done.getAsBoolean() ? Boolean.TRUE : null);
    }

    /**
     * A driver's map names no store: the vehicle is shown without a distance, and its position is
     * kept as the last point.
     */
    @Test
    public void mapWithoutStoreShowsTheVehicleAndKeepsItsPoint() throws Exception {
        deviceAt(30.2796, 120.1352);
        login("driver1");
        // The intent carries a vehicle and a ship bill but no storeName, so only the vehicle is
        // drawn.
        Intent intent = new Intent(app, LocationMap.class).putExtra("vehicleNum", "浙A67890")
                .putExtra("shipBillNumber", "SB20250609001");
        MapView view = Robolectric.buildActivity(LocationMap.class, intent).setup().get().findViewById(R.id.map_view);
        until(() -> !view.getOverlays().isEmpty());
        assertEquals(1, view.getOverlays().size());
        // The stored point joins latitude and longitude with a semicolon, as placed by deviceAt
        // above.
        assertEquals("30.2796;120.1352", StorageMgr.get("lastPoint"));
    }

    @Test
    public void aShownMessageOpensItsTaskWhileTheHomePageReloads() throws Exception {
        login("dcadmin");
        MainVehicle main = Robolectric.buildActivity(MainVehicle.class).setup().get();
        RecyclerView messages = main.findViewById(R.id.recycler_view);
        until(() -> messages.getAdapter() != null);
        View first = row(messages, 0);
        // The refresh listener is private, so it is read by reflection and called as a
        // pull-to-refresh gesture would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(main.findViewById(R.id.layout_swipe_refresh))).onRefresh();
        // The row was bound before the reload started, and tapping it while the reload runs must
        // still open its task, task-5.
        first.performClick();
        until(() -> started(VehicleTaskInfo.class, "task-5"));
    }

    /** A search while the next page loads shows the tasks found alone, though that page answers last. */
    @Test
    public void searchDuringLoadMoreShowsOnlyTheTasksFound() throws Exception {
        // Seeds copies of task-2 so the delivering tab has a second page to load.
        ServerRows.copyTask(server.get(), "task-2", 10);
        login("dcadmin");
        MainVehicle main = Robolectric.buildActivity(MainVehicle.class).setup().get();
        main.findViewById(R.id.ll_task_list).performClick();
        ((TabLayout) main.findViewById(R.id.sliding_tabs)).getTabAt(1).select();
        RecyclerView delivering = list(main, TaskDeliveryingFragment.class);
        until(() -> delivering.getAdapter() != null && delivering.getAdapter().getItemCount() == 11);
        // the next server call, the next page's, goes out once the search is answered
        CountDownLatch searched = new CountDownLatch(1);
        AtomicBoolean hold = new AtomicBoolean(true);
        // getAndSet(false) returns true only the first time, so only the first action scheduled
        // after this line is wrapped to wait on the latch; every later action runs as it was.
        RxJavaHooks.setOnScheduleAction(call -> !hold.getAndSet(false) ? call : () -> {
            try {
                searched.await();
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            call.call();
        });
        try {
            scrollToEnd(delivering);
            // hold being false proves the scroll did schedule the next-page call that is now
            // waiting.
            assertFalse(hold.get());
            EditText search = main.findViewById(R.id.ed_search);
            search.setText("SB20250609001-3");
            search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            until(() -> delivering.getAdapter().getItemCount() == 2);
            // Lets the held page answer now, after the search result is already shown.
            searched.countDown();
            // Waits until that page's loading dialog is closed, so the checks below see its
            // effect.
            loaded(main);
        } finally {
            // Resetting in finally keeps the hook from reaching later tests, even when an
            // assertion fails.
            RxJavaHooks.reset();
        }
        // The late page must not add its rows to the search result: still one task and the extra
        // row.
        assertEquals(2, delivering.getAdapter().getItemCount());
        assertEquals("SB20250609001-3", taskNumber(delivering, 0));
    }

    /** A vendor's task list holds order lists, and picking a tab reloads its orders. */
    @Test
    public void vendorTaskListTabReloadsItsOrders() throws Exception {
        login("vendor1");
        MainVehicle main = Robolectric.buildActivity(MainVehicle.class).setup().get();
        // The vendor's list fragment is added by hand to the activity's content view; commitNow
        // and the idle make its view and tabs exist before use.
        VehicleTaskListFragment lists = new VehicleTaskListFragment();
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, lists).commitNow();
        ShadowLooper.idleMainLooper();
        ((TabLayout) lists.getView().findViewById(R.id.sliding_tabs)).getTabAt(1).select();
        // The second child fragment holds the list for tab 1, whose orders reload to 11 rows when
        // it is picked.
        RecyclerView booking = lists.getChildFragmentManager().getFragments().get(1).getView().findViewById(R.id.recycler_view);
        until(() -> booking.getAdapter() != null && booking.getAdapter().getItemCount() == 11);
    }
}
