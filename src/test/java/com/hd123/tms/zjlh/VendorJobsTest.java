/*
 * Robolectric tests of the vendor screens, logged in as vendor1 before each test against the
 * server StandInServerRule starts fresh. Each test builds a screen, then polls with until, which
 * advances the main looper 50 ms per pass so that replies and posted work land. It then checks the
 * views and the activities the screens started. pick drives the date dialog, row scrolls a
 * RecyclerView to a position before reading it, and started checks the next launched activity.
 * Booking tests change the server's data; the rule's restart before each test keeps later tests
 * independent.
 */
package com.hd123.tms.zjlh;

import static com.hd123.tms.zjlh.ui.ReportAndStoreJobsTest.page;
import static com.hd123.tms.zjlh.ui.ReportAndStoreJobsTest.text;
import static com.hd123.tms.zjlh.ui.StartJobsTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.hd123.tms.zjlh.ui.main.HomePageFragment;
import com.hd123.tms.zjlh.ui.main.MainVehicle;
import com.hd123.tms.zjlh.ui.vendor.BookDetail;
import com.hd123.tms.zjlh.ui.vendor.BookRecord;
import com.hd123.tms.zjlh.ui.vendor.OrderDetail;
import com.hd123.tms.zjlh.ui.vendor.OrderListBook;
import com.hd123.tms.zjlh.ui.vendor.OrderListChildFragment;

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
import org.robolectric.shadows.ShadowToast;

import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * The vendor's jobs, logged in as vendor1 of the stand-in server: home, order list, booking one or
 * several orders, booking records and one booking.
 */
@RunWith(RobolectricTestRunner.class)
public class VendorJobsTest {
    @Rule
    public StandInServerRule server = new StandInServerRule();

    @Before
    public void logIn() throws Exception {
        AppCalls.login("vendor1");
    }

    @Test
    public void homeCountsUnbookedOrdersAndOpensTheVendorScreensAndMessages() throws Exception {
        MainVehicle main = Robolectric.buildActivity(MainVehicle.class).setup().get();
        View home = page(main, HomePageFragment.class);
        // The count loads asynchronously, so it is polled. The same eight unbooked orders appear
        // as the eight rows in the booking tests.
        until(() -> "8".equals(text(home, R.id.tv_task_count)));
        assertEquals("未预约定单数", text(home, R.id.tv_taskcount_text));

        RecyclerView messages = home.findViewById(R.id.recycler_view);
        // The first message opens a booking and the second an order; each passes its number under
        // a different extra key.
        row(messages, 0).performClick();
        assertEquals("BK20250605001", started(BookDetail.class).getStringExtra("bookNumber"));
        row(messages, 1).performClick();
        assertEquals("PO20250601002", started(OrderDetail.class).getStringExtra("orderNumber"));

        home.findViewById(R.id.ll_book_bills).performClick();
        started(BookRecord.class);
        home.findViewById(R.id.ll_book).performClick();
        started(OrderListBook.class);
        home.findViewById(R.id.ll_orders).performClick();
        // This entry starts no activity: it moves the main ViewPager to page 1, where the order
        // list lives.
        assertEquals(1, ((ViewPager) main.findViewById(R.id.main_vp)).getCurrentItem());
    }

    @Test
    public void orderListShowsTheOrdersFindsABillNumberAndOpensAnOrder() throws Exception {
        View list = orderList();
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        // RecyclerView only binds laid-out rows, so row scrolls first. Row 6 of the first page is
        // an order already booked.
        View booked = row(rows, 6);
        assertEquals("PO20250603001", text(booked, R.id.tv_order_bill_num));
        assertEquals("杭州配送中心", text(booked, R.id.tv_order_dc));
        assertEquals("2025-06-11 14:00", text(booked, R.id.tv_order_book_time));
        assertEquals("预约成功", text(booked, R.id.tv_order_state));
        booked.performClick();
        assertEquals("PO20250603001", started(OrderDetail.class).getStringExtra("orderNumber"));

        EditText search = list.findViewById(R.id.ed_search);
        search.setText("0601");
        // Triggers the same search the keyboard's search key would.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The adapter counts one item more than orders, as 10 orders give 11 in orderList, so 3
        // means two matching orders.
        until(() -> rows.getAdapter().getItemCount() == 3);
        assertEquals("PO20250601002", text(row(rows, 0), R.id.tv_order_bill_num));
        assertEquals("PO20250601001", text(row(rows, 1), R.id.tv_order_bill_num));
    }

    @Test
    public void orderListIsPulledToRefreshAndLoadsTheSecondPageWhenScrolledPastTheFirst() throws Exception {
        View list = orderList();
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        RecyclerView.Adapter<?> first = rows.getAdapter();
        SwipeRefreshLayout swipe = list.findViewById(R.id.layout_swipe_refresh);
        assertTrue(swipe.isEnabled());
        // Reads SwipeRefreshLayout's private listener by reflection, so the refresh can be fired
        // directly without a pull gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // A refresh must install a new adapter, not reload the old one, and bring back the same
        // first page.
        until(() -> rows.getAdapter() != first && rows.getAdapter().getItemCount() == 11);

        // Scrolling past the end loads page 2. A count of 12 means one more order, shown at
        // position 10 after the ten of page 1.
        rows.smoothScrollBy(0, 2000);
        until(() -> rows.getAdapter().getItemCount() == 12);
        assertEquals("PO20250520001", text(row(rows, 10), R.id.tv_order_bill_num));
    }

    @Test
    public void bookOneOrderAtThePickedTime() throws Exception {
        View screen = open(OrderDetail.class, new Intent().putExtra("orderNumber", "PO20250601001"))
                .getWindow().getDecorView();
        // The state text appears only once the order has loaded; the booking button is checked
        // after that.
        until(() -> "初始".equals(text(screen, R.id.tv_state)));
        View bottom = screen.findViewById(R.id.ll_bottom);
        assertEquals(View.VISIBLE, bottom.getVisibility());
        assertEquals("预约送货", text(bottom, R.id.btn_book));

        bottom.findViewById(R.id.btn_book).performClick();
        // tomorrow at 10:30: the picker holds times from now on
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, 1);
        // Calendar.MONTH counts from 0, hence the +1 for a picker that shows months as numbers.
        // The values go to the year, month, day, hour and minute pickers in that order.
        pick(day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1, day.get(Calendar.DATE), 10, 30);
        // A successful booking changes the state to 预约中 in place, without leaving the screen.
        until(() -> "预约中".equals(text(screen, R.id.tv_state)));
        assertEquals("预约成功。", ShadowToast.getTextOfLatestToast());
        // %tF formats the Calendar as year-month-day, so the shown time is tomorrow's date
        // followed by 10:30.
        assertEquals(String.format("%tF 10:30", day), text(screen, R.id.tv_book_time));
        // Once the order is booked, the bottom bar with the booking button is hidden.
        assertEquals(View.GONE, bottom.getVisibility());
    }

    @Test
    public void bookSeveralTickedOrdersAtThePickedTime() throws Exception {
        OrderListBook book = open(OrderListBook.class, new Intent());
        LinearLayout rows = book.findViewById(R.id.ll_book_bills);
        until(() -> rows.getChildCount() == 8);
        // Ticks the first and third of the eight rows.
        rows.getChildAt(0).findViewById(R.id.chk_select).performClick();
        rows.getChildAt(2).findViewById(R.id.chk_select).performClick();

        book.findViewById(R.id.btn_book).performClick();
        pick(2029, 6, 1, 9, 0);
        // After the booking, the list reloads without the two booked orders, leaving 6 rows.
        until(() -> rows.getChildCount() == 6);
        assertEquals("预约成功！", ShadowToast.getTextOfLatestToast());
        assertEquals("订单号：PO20250607005", text(rows.getChildAt(0), R.id.tv_bill_num));
        assertEquals("订单号：PO20250607003", text(rows.getChildAt(1), R.id.tv_bill_num));
    }

    @Test
    public void bookingWithNothingTickedSaysSoAndOpensNoPicker() throws Exception {
        OrderListBook book = open(OrderListBook.class, new Intent());
        until(() -> ((ViewGroup) book.findViewById(R.id.ll_book_bills)).getChildCount() == 8);
        // The latest dialog is captured before the tap, so assertSame shows that no picker dialog
        // opened.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        book.findViewById(R.id.btn_book).performClick();
        assertEquals("没有选择订单。", ShadowToast.getTextOfLatestToast());
        assertSame(before, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void bookingRecordsShowTheirStatesAndARowListsItsOrders() throws Exception {
        BookRecord records = open(BookRecord.class, new Intent());
        LinearLayout rows = records.findViewById(R.id.ll_records);
        until(() -> rows.getChildCount() == 2);
        View success = rows.getChildAt(0);
        View auditing = rows.getChildAt(1);
        assertEquals("预约号：BK20250605002", text(success, R.id.tv_bill_num));
        assertEquals("杭州配送中心", text(success, R.id.tv_dc));
        // For a successful booking, tv_state shows the booked time; other states show their name,
        // as in 审核中 below.
        assertEquals("2025-06-11 14:00", text(success, R.id.tv_state));
        assertEquals("审核中", text(auditing, R.id.tv_state));

        // Tapping a record loads its orders on demand, hence the wait before checking the expanded
        // list.
        auditing.findViewById(R.id.ll_book_record).performClick();
        LinearLayout orders = auditing.findViewById(R.id.ll_orders);
        until(() -> orders.getChildCount() == 1);
        assertEquals(View.VISIBLE, orders.getVisibility());
        assertEquals("PO20250602001", text(orders, R.id.tv_order));
    }

    @Test
    public void bookDetailShowsTheBookingAndItsOrders() throws Exception {
        BookDetail detail = open(BookDetail.class, new Intent().putExtra("bookNumber", "BK20250605002"));
        View screen = detail.getWindow().getDecorView();
        until(() -> "BK20250605002".equals(text(screen, R.id.tv_book_bill_num)));
        assertEquals("鲜果供应商", text(screen, R.id.tv_vendor));
        assertEquals("杭州配送中心", text(screen, R.id.tv_dc));
        assertEquals("预约成功", text(screen, R.id.tv_state));
        assertEquals("2025-06-11 14:00", text(screen, R.id.tv_book_time));
        assertEquals("25", text(screen, R.id.tv_qty_str));
        assertEquals("PO20250603001", text(screen.findViewById(R.id.ll_order_list_detail), R.id.tv_order));
    }

    /** The vendor's order list, page 1 of the main screen, with its first page of 10 orders. */
    private static View orderList() throws Exception {
        // Tapping the task-list tab switches to the order list page; page returns that fragment's
        // view.
        MainVehicle main = Robolectric.buildActivity(MainVehicle.class).setup().get();
        main.findViewById(R.id.ll_task_list).performClick();
        View list = page(main, OrderListChildFragment.class);
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        // The adapter is null until the first page arrives.
        until(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 11);
        return list;
    }

    /** Sets the picker's year, month, day, hour and minute, and taps 确定. */
    private static void pick(int... values) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's custom view holds one NumberPicker per field; values[i] goes to child i.
        ViewGroup pickers = (ViewGroup) shadowOf(dialog).getView();
        for (int i = 0; i < values.length; i++) {
            ((NumberPicker) pickers.getChildAt(i)).setValue(values[i]);
        }
        // The positive button confirms the picked time and sends the booking.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static View row(RecyclerView rows, int position) throws InterruptedException {
        rows.scrollToPosition(position);
        until(() -> rows.findViewHolderForAdapterPosition(position) != null);
        return rows.findViewHolderForAdapterPosition(position).itemView;
    }

    private static Intent started(Class<?> type) {
        // getNextStartedActivity consumes each intent, so successive calls check launches in
        // order. When nothing was started, the test fails.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Idles the main looper, its clock going on, until the condition holds (10 s at most). */
    private static void until(BooleanSupplier condition) throws InterruptedException {
        // await stops polling on non-null, so a false condition maps to null. Each pass advances
        // the looper clock 50 ms so delayed posts run too.
        StandInServerRule.await(() -> {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            return condition.getAsBoolean() ? Boolean.TRUE : null;
        });
    }

    @Test
    public void bookingAgainAfterEveryListedOrderWasBookedSaysNothingIsTicked() throws Exception {
        OrderListBook book = open(OrderListBook.class, new Intent());
        LinearLayout rows = book.findViewById(R.id.ll_book_bills);
        until(() -> rows.getChildCount() == 8);
        // Ticks all eight listed orders, so a successful booking leaves the list empty.
        for (int i = 0; i < 8; i++) rows.getChildAt(i).findViewById(R.id.chk_select).performClick();
        book.findViewById(R.id.btn_book).performClick();
        pick(2029, 6, 1, 9, 0);
        // the reload's loading dialog closes when its empty reply is in
        until(() -> "预约成功！".equals(ShadowToast.getTextOfLatestToast()) && !ShadowDialog.getLatestDialog().isShowing());
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        // With every order booked, the reloaded list has nothing to tick, so the button reports
        // that instead of opening the picker.
        book.findViewById(R.id.btn_book).performClick();
        assertEquals("没有选择订单。", ShadowToast.getTextOfLatestToast());
        assertSame(before, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void orderListTellsWhyItFailedToLoadAndStaysScrollableAndRefreshable() throws Exception {
        // The server is stopped before the screen loads, so the first request fails to connect.
        // The toast then names the loopback address it tried.
        server.get().stop();
        MainVehicle main = Robolectric.buildActivity(MainVehicle.class).setup().get();
        main.findViewById(R.id.ll_task_list).performClick();
        View list = page(main, OrderListChildFragment.class);
        SwipeRefreshLayout swipe = list.findViewById(R.id.layout_swipe_refresh);
        // Refreshing is enabled again only once the failed load has finished.
        until(swipe::isEnabled);
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("127.0.0.1"));
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        // Scrolling the empty list must neither load another page nor set an adapter.
        rows.smoothScrollBy(0, 2000);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertNull(rows.getAdapter());
    }

    @Test
    public void orderListShowsTheLaterOfTwoBillNumberSearchesWhenTheEarlierAnswersFirst() throws Exception {
        View list = orderList();
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        EditText search = list.findViewById(R.id.ed_search);
        // calls run as they are made, so the replies queue up in the order of the searches
        RxJavaHooks.setOnIOScheduler(io -> Schedulers.immediate());
        try {
            search.setText("0601");
            search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            search.setText("0607");
            search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        } finally {
            // Reset in finally so the immediate scheduler cannot leak into later tests.
            RxJavaHooks.reset();
        }
        // 7 is six orders from the second search plus the extra item, so the later search's result
        // replaced the earlier one.
        until(() -> rows.getAdapter().getItemCount() == 7);
        assertEquals("PO20250607006", text(row(rows, 0), R.id.tv_order_bill_num));
    }
}
