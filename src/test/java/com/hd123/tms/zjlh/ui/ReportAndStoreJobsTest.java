package com.hd123.tms.zjlh.ui;

import static com.hd123.tms.zjlh.AppCalls.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieEntry;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.hd123.tms.zjlh.R;
import com.hd123.tms.zjlh.StandInServerRule;
import com.hd123.tms.zjlh.ui.alcntc.ArticleBrowser;
import com.hd123.tms.zjlh.ui.main.MainVehicle;
import com.hd123.tms.zjlh.ui.main.QueryArticleFragment;
import com.hd123.tms.zjlh.ui.main.StoreHomePageFragment;
import com.hd123.tms.zjlh.ui.store.ArticleBills;
import com.hd123.tms.zjlh.ui.store.StoreAlcNtcReportActivity;
import com.hd123.tms.zjlh.ui.store.StoreOrderInfo;
import com.hd123.tms.zjlh.ui.vehicle.ReportInfoFragment;
import com.hd123.tms.zjlh.ui.vehicle.VehicleDistributionInfo;
import com.hd123.tms.zjlh.ui.vehicle.VehicleTaskInfoOngoing;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Set;
import java.util.TreeSet;

/**
 * The jobs of the report tab and of the store's pages, each from the main screen of its role,
 * against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportAndStoreJobsTest {
    /**
     * A new rule for each test, since JUnit builds a fresh instance of the class per test method.
     */
    @Rule
    public StandInServerRule server = new StandInServerRule();

    @Test
    public void dcAdminSeesTaskOverviewAndQueriesAgainOnDate() throws Exception {
        View report = reportTab("dcadmin");
        // The button loads the task report; assertCounts waits for the total before it checks the
        // other two numbers.
        report.findViewById(R.id.layout_view_report_task_btn).performClick();
        // store deliveries of all tasks: 5 done (1 early, 3 on time, 1 late), 4 waiting
        assertCounts(report, "9", "5", "4");
        // Each label joins the kind with its count, printed as a float after three spaces; 1 early
        // delivery gives "早到   1.0". Comparing sets ignores slice order.
        assertEquals(set("早到   1.0", "准时   3.0", "晚到   1.0"), slices(report, R.id.report_task_count_piechart));

        // Months are 0-based, so 5 is June, shown as 2025-06-09. From that begin date on, 5 tasks
        // remain: 1 delivered and 4 waiting.
        pickDate(report, R.id.edt_beginDate, 2025, 5, 9);
        assertEquals("2025-06-09", text(report, R.id.edt_beginDate));
        assertCounts(report, "5", "1", "4");
        assertEquals(set("准时   1.0"), slices(report, R.id.report_task_count_piechart));

        // The query fired by picking the end date now goes to port 1 on the loopback address and
        // fails.
        System.setProperty("tms.server", "http://127.0.0.1:1");
        pickDate(report, R.id.edt_endDate, 2025, 5, 10);
        // The date picker is still the latest dialog until the failure dialog replaces it, so the
        // lambda returns null, and keeps waiting, while the picker is on top.
        Dialog failed = StandInServerRule.await(() -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog
                ? null : ShadowDialog.getLatestDialog());
        assertEquals("报表查询失败！", ((TextView) failed.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void driverSeesOwnDeliveryQuality() throws Exception {
        View report = reportTab("driver1");
        report.findViewById(R.id.layout_view_report_driver_btn).performClick();
        // tasks 1, 2, 4: three stops delivered, two on time and one late, scored 4 and 5
        TextView count = report.findViewById(R.id.report_item_driver_count);
        // The count view is empty until the driver report's reply fills it.
        StandInServerRule.await(() -> count.getText().length() > 0 ? true : null);
        assertEquals("3", count.getText().toString());
        // The score is 4.5, the mean of the two scores 4 and 5.
        assertEquals("4.5", text(report, R.id.report_item_driver_score));
        assertEquals(set("准时   2.0", "晚到   1.0"), slices(report, R.id.report_driver_count_piechart));
    }

    @Test
    public void reportSectionsFollowTheRole() throws Exception {
        // Each row pairs a user with the one section it should see; "none" means neither report
        // section, only the none_report view.
        String[][] roles = {{"dcadmin", "task"}, {"driver1", "driver"}, {"vendor1", "none"}};
        for (String[] role : roles) {
            View report = reportTab(role[0]);
            // The user name is the assertion message, so a failure tells which role broke.
            assertEquals(role[0], role[1].equals("task"), report.findViewById(R.id.layout_view_report_task).isShown());
            assertEquals(role[0], role[1].equals("driver"), report.findViewById(R.id.layout_view_report_driver).isShown());
            assertEquals(role[0], role[1].equals("none"), report.findViewById(R.id.none_report).isShown());
            // the delivery-notice entry stays hidden for everyone
            assertEquals(View.GONE, report.findViewById(R.id.layout_view_report_alcntc).getVisibility());
        }
    }

    @Test
    public void datesWithoutDeliveriesHideThePie() throws Exception {
        View report = reportTab("dcadmin");
        report.findViewById(R.id.layout_view_report_task_btn).performClick();
        assertCounts(report, "9", "5", "4");
        // Month 0 is January: a begin date of 2030-01-01 lies after every delivery, so all three
        // counts drop to 0.
        pickDate(report, R.id.edt_beginDate, 2030, 0, 1);
        assertCounts(report, "0", "0", "0");
        // An empty result hides the chart instead of drawing an empty pie; slices() would fail
        // here, since it asserts the chart is visible.
        assertEquals(View.GONE, report.findViewById(R.id.report_task_count_piechart).getVisibility());
    }

    @Test
    public void storeHomeShowsWaitingTasksDeliveryAndPagedMessages() throws Exception {
        login("store3");
        MainVehicle main = Robolectric.buildActivity(MainVehicle.class).setup().get();
        View home = page(main, StoreHomePageFragment.class);
        // task 5 waits to leave; task 2 is under way with this store's stop still open
        StandInServerRule.await(() -> "1".equals(text(home, R.id.tv_task_count)) ? true : null);
        // The banner only shows once the ongoing task is known; the lambda then hands back the
        // view holding its number.
        TextView banner = StandInServerRule.await(() -> home.findViewById(R.id.tv_notice_task).isShown()
                ? (TextView) home.findViewById(R.id.tv_taskid) : null);
        assertEquals("HO20250609002", banner.getText().toString());
        home.findViewById(R.id.tv_notice_task).performClick();
        assertStarted(VehicleTaskInfoOngoing.class, "taskId", "task-2");

        RecyclerView messages = home.findViewById(R.id.recycler_view);
        StandInServerRule.await(() -> messages.getAdapter() != null ? true : null);
        // The first page holds ten messages, and the adapter counts one item more than the
        // messages it holds.
        assertEquals(10 + 1, messages.getAdapter().getItemCount());
        // Scrolling to the last row brings in the next page; each try advances the main looper 100
        // ms of virtual time until the count reaches 11 messages plus one.
        messages.smoothScrollToPosition(10);
        StandInServerRule.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return messages.getAdapter().getItemCount() == 11 + 1 ? true : null;
        });

        // Back at the top and idled, so row 0 is laid out; findViewHolderForAdapterPosition
        // returns null for a row that is not.
        messages.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        messages.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertStarted(VehicleTaskInfoOngoing.class, "taskId", "task-2");
        // Opening the message marks notice n17 of org st3 read; the server's own flag is polled
        // until it says true.
        StandInServerRule.await(() -> readOnServer("st3", "n17") ? true : null);
    }

    @Test
    public void messageOfFinishedTaskOpensThisStoresDeliveries() throws Exception {
        login("store1");
        MainVehicle main = Robolectric.buildActivity(MainVehicle.class).setup().get();
        RecyclerView messages = page(main, StoreHomePageFragment.class).findViewById(R.id.recycler_view);
        StandInServerRule.await(() -> messages.getAdapter() != null ? true : null);
        shadowOf(Looper.getMainLooper()).idle();
        // the second message tells of task 4, finished, with one stop at this store
        messages.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertStarted(VehicleDistributionInfo.class, "taskItemId", "item-4-1");
        // The click started exactly one activity: the queue is empty after assertStarted took the
        // first.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void storeFindsNoticesByArticleAndOpensTheirBillsAndTasks() throws Exception {
        login("store1");
        MainVehicle main = Robolectric.buildActivity(MainVehicle.class).setup().get();
        // For a store, the third tab is the article query page.
        main.findViewById(R.id.ll_distribution_report).performClick();
        View query = page(main, QueryArticleFragment.class);
        LinearLayout rows = query.findViewById(R.id.ll_details);
        // The unfiltered load fills ll_details with eleven rows.
        StandInServerRule.await(() -> rows.getChildCount() == 11 ? true : null);

        EditText key = query.findViewById(R.id.ed_search);
        key.setText("葡萄");
        SwipeRefreshLayout swipe = query.findViewById(R.id.layout_swipe_refresh);
        // SwipeRefreshLayout keeps its listener in the private field mListener; reading it by
        // reflection fires a refresh without a swipe gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // With the key 葡萄, the refresh narrows the rows to four.
        StandInServerRule.await(() -> rows.getChildCount() == 4 ? true : null);

        key.setText("香蕉");
        // The keyboard's search action runs the same query; 香蕉 leaves two rows.
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        StandInServerRule.await(() -> rows.getChildCount() == 2 ? true : null);
        assertEquals("AN20250608001", text(rows.getChildAt(0), R.id.tv_bill_num));
        assertEquals("配送中", text(rows.getChildAt(0), R.id.tv_state));
        rows.getChildAt(0).performClick();

        // The row click started StoreOrderInfo; next() builds it from that intent, so its extras
        // reach the screen.
        StoreOrderInfo order = next(StoreOrderInfo.class);
        LinearLayout articles = order.findViewById(R.id.ll_details);
        assertEquals(2, articles.getChildCount());
        assertEquals("[A1001]红富士苹果", text(articles.getChildAt(0), R.id.tv_article));
        // The first article was shipped 15, and the second was allocated 5.
        assertEquals("15", text(articles.getChildAt(0), R.id.tv_ship_qty));
        assertEquals("5", text(articles.getChildAt(1), R.id.tv_alc_qty));
        order.findViewById(R.id.tv_view_bill).performClick();

        ArticleBills bills = next(ArticleBills.class);
        LinearLayout shipBills = bills.findViewById(R.id.ll_details);
        // Three shipping bills; the second, SB20250609001, belongs to task 2.
        assertEquals(3, shipBills.getChildCount());
        assertEquals("SB20250609001", text(shipBills.getChildAt(1), R.id.tv_bill_num));
        shipBills.getChildAt(1).performClick();
        assertStarted(VehicleTaskInfoOngoing.class, "taskId", "task-2");
    }

    @Test
    public void storeTracksDeliveryNoticesPageByPageAndByNumber() throws Exception {
        login("store1");
        StoreAlcNtcReportActivity track = Robolectric.buildActivity(StoreAlcNtcReportActivity.class).setup().get();
        RecyclerView list = track.findViewById(R.id.alcntc_recycler_view);
        StandInServerRule.await(() -> list.getAdapter() != null ? true : null);
        // Ten notices on the first page, plus the one extra adapter item.
        assertEquals(10 + 1, list.getAdapter().getItemCount());
        shadowOf(Looper.getMainLooper()).idle();
        View first = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("AN20250608001", text(first, R.id.tv_alcntc_bill_number));
        assertEquals("配送中", text(first, R.id.tv_alcntc_state));
        assertEquals("已接收", text(list.findViewHolderForAdapterPosition(1).itemView, R.id.tv_alcntc_state));

        // As on the store home page, scrolling to the end loads one more notice, for 11 plus one
        // items.
        list.smoothScrollToPosition(10);
        StandInServerRule.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return list.getAdapter().getItemCount() == 11 + 1 ? true : null;
        });

        EditText search = track.findViewById(R.id.alcntc_search);
        search.setText("AN20250610002");
        // An Enter key-down on the search field queries by bill number; the one matching notice
        // plus the extra item remain.
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        StandInServerRule.await(() -> list.getAdapter().getItemCount() == 1 + 1 ? true : null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("已完成", text(list.findViewHolderForAdapterPosition(0).itemView, R.id.tv_alcntc_state));
    }

    @Test
    public void articleBrowserListsTheArticlesOfAQuery() throws Exception {
        login("store1");
        ArticleBrowser browser = Robolectric.buildActivity(ArticleBrowser.class).setup().get();
        EditText key = browser.findViewById(R.id.ed_search);
        key.setText("橙子");
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        LinearLayout rows = browser.findViewById(R.id.ll_details);
        // Waits for any rows, then checks there are exactly five, so a partly filled list cannot
        // pass.
        StandInServerRule.await(() -> rows.getChildCount() > 0 ? true : null);
        assertEquals(5, rows.getChildCount());
        assertEquals("A1003", text(rows.getChildAt(0), R.id.tv_article_code));
        assertEquals("橙子", text(rows.getChildAt(0), R.id.tv_article_name));
        assertEquals("待拣货", text(rows.getChildAt(0), R.id.tv_state));
    }

    /** Logs in, opens the main screen and its third tab: the report. */
    private static View reportTab(String user) throws Exception {
        login(user);
        MainVehicle main = Robolectric.buildActivity(MainVehicle.class).setup().get();
        main.findViewById(R.id.ll_distribution_report).performClick();
        // Lets the click's tab switch run before the fragment is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        return page(main, ReportInfoFragment.class);
    }

    /**
     * Idles the main looper so pending fragment transactions finish, then returns the view of the
     * first fragment of the given type in the support fragment manager; fails the test if there is
     * none.
     */
    public static View page(MainVehicle main, Class<? extends Fragment> type) {
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) return fragment.getView();
        }
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    /** Touches the date field and sets the date (month 0-based) in the picker it opens. */
    private static void pickDate(View report, int field, int year, int month, int day) {
        // The field opens its picker on a touch-down, so a MotionEvent at 0,0 is dispatched rather
        // than a click.
        report.findViewById(field).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // The cast fails if the touch opened no DatePickerDialog.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        // The positive button hands the date to the field and starts the query; idling runs what
        // that posted.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Waits only until the total matches, then reads the delivered and waiting counts, assuming
     * one reply fills all three fields.
     */
    private static void assertCounts(View report, String tasks, String delivered, String waiting) throws Exception {
        StandInServerRule.await(() -> tasks.equals(text(report, R.id.report_item_task_count)) ? true : null);
        assertEquals(delivered, text(report, R.id.report_item_task_delivery));
        assertEquals(waiting, text(report, R.id.report_item_task_undelivery));
    }

    /**
     * Fails if the chart is hidden. Labels go into a sorted set, so a duplicate label is counted
     * once.
     */
    private static Set<String> slices(View report, int chart) {
        PieChart pie = report.findViewById(chart);
        assertEquals(View.VISIBLE, pie.getVisibility());
        Set<String> labels = new TreeSet<>();
        for (PieEntry entry : pie.getData().getDataSet().getEntries()) labels.add(entry.getLabel());
        return labels;
    }

    private static Set<String> set(String... labels) {
        return new TreeSet<>(java.util.Arrays.asList(labels));
    }

    /**
     * Throws ClassCastException if the id names a view that is not a TextView.
     */
    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static void assertStarted(Class<? extends Activity> type, String key, String value) throws Exception {
        // getNextStartedActivity removes the intent it returns, so each call sees the following
        // start; await waits for one to appear.
        Intent next = StandInServerRule.await(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(type.getName(), next.getComponent().getClassName());
        assertEquals(value, next.getStringExtra(key));
    }

    /** Opens the screen the last click started, with its intent. */
    private static <A extends Activity> A next(Class<A> type) {
        // No waiting here: the caller's click must already have started the activity.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** The read flag of a notice as the server holds it. */
    private static boolean readOnServer(String org, String notice) {
        // GETs the org's notices from the address in tms.server and looks for the notice by uuid.
        String url = System.getProperty("tms.server") + "/api/aliyunservice/query?orgUuid=" + org;
        try (InputStreamReader in = new InputStreamReader(new URL(url).openStream(), StandardCharsets.UTF_8)) {
            for (JsonElement n : JsonParser.parseReader(in).getAsJsonObject().getAsJsonArray("notices")) {
                if (n.getAsJsonObject().get("uuid").getAsString().equals(notice)) {
                    return n.getAsJsonObject().get("read").getAsBoolean();
                }
            }
        } catch (IOException e) {
            // Wrapped unchecked, so the method needs no throws clause and fits in an await lambda.
            throw new UncheckedIOException(e);
        }
        // Reached only when the notice list has no entry with this uuid.
        throw new AssertionError(notice + " not on the server");
    }

    /** A failed load is told, and a pull then loads the notices. */
    @Test
    public void deliveryNoticeTrackingLoadsAgainAfterAFailure() throws Exception {
        login("store1");
        // Kept so the real address can be restored for the second load.
        String url = System.getProperty("tms.server");
        System.setProperty("tms.server", "http://127.0.0.1:1");
        StoreAlcNtcReportActivity track = Robolectric.buildActivity(StoreAlcNtcReportActivity.class).setup().get();
        SwipeRefreshLayout swipe = track.findViewById(R.id.layout_alcntc_swipe_refresh);
        // The screen turns the swipe layout back on once the failed load ends, and the error toast
        // has been shown by then.
        StandInServerRule.await(() -> swipe.isEnabled() ? true : null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("查询失败"));

        // With the address restored, a pull fired through the private listener loads the first
        // page.
        System.setProperty("tms.server", url);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        RecyclerView list = track.findViewById(R.id.alcntc_recycler_view);
        StandInServerRule.await(() -> list.getAdapter() != null ? true : null);
        assertEquals(10 + 1, list.getAdapter().getItemCount());
    }
}
