/*
 * Drives the wheel pickers the way a user would, inside a Robolectric activity. Each test builds a
 * picker, hosts it in the shared Dialog through show, turns a wheel with synthetic touch events
 * through turn, and reads the title and highlighted row through title and assertShows. The commit
 * and cancle buttons are clicked to check that the dialog closes and whether the listener, which
 * appends to chosen, fired. Because chosen keeps every result for the whole test, its size tells
 * how many confirmations reached the listener.
 */
package com.hd123.tms.zjlh.widget.wheelview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hd123.tms.zjlh.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * The pickers hosted in a Dialog: they start on the value given, a finger turns the wheel, 确定
 * hands back the choice and 取消 closes without one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WheelPickersTest {
    private Activity activity;
    private Dialog dialog;
    /**
     * Holds every value a picker hands back. JUnit makes a new instance for each test, so the list
     * starts empty each time.
     */
    private final List<String> chosen = new ArrayList<>();

    @Before
    public void setUp() {
        // The dialog is built on a fully set-up activity, so it can be shown. A fresh activity and
        // dialog are made for each test.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        dialog = new Dialog(activity);
    }

    @Test
    public void textListTurnsToAChoiceAndHandsItBack() {
        NormalTextSelectView picker = new NormalTextSelectView(activity, "零担",
                new String[] {"整车", "零担", "冷链", "快递"});
        picker.registListener(dialog);
        picker.setOnRefreshListener(chosen::add);
        WheelView wheel = show(picker);
        assertShows(picker, wheel, "零担");

        // From 零担 at index 1, two rows later is index 3, 快递.
        turn(wheel, 2);
        assertShows(picker, wheel, "快递");
        picker.findViewById(R.id.commit).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(Arrays.asList("快递"), chosen);

        // The same picker is shown again, still on 快递 at index 3. Turning by -3 reaches index 0,
        // 整车.
        dialog.show();
        turn(wheel, -3);
        assertShows(picker, wheel, "整车");
        // Cancel closes the dialog without calling the listener, so chosen still holds only the
        // first choice.
        picker.findViewById(R.id.cancle).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(1, chosen.size());
    }

    @Test
    public void datePickerTurnsToADateAndRefusesOneAfterToday() {
        DateSelectView picker = new DateSelectView(activity, "2018-03-07", false);
        picker.setOnClick(dialog);
        picker.setOnConfirmListener(chosen::add);
        WheelView year = show(picker);
        WheelView month = picker.findViewById(R.id.wheel_2);
        WheelView day = picker.findViewById(R.id.wheel_3);
        assertShows(null, year, "2018");
        assertShows(null, month, "03");
        assertShows(null, day, "07");

        // From day 07, three rows later gives 10, and the title follows the full date as the
        // wheels move.
        turn(day, 3);
        assertShows(null, day, "10");
        assertEquals("2018-03-10", title(picker));
        picker.findViewById(R.id.commit).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(Arrays.asList("2018-03-10"), chosen);

        // years 1920 to next year; the wheel stays on 2018 and turns on to next year
        int nextYear = Calendar.getInstance().get(Calendar.YEAR) + 1;
        // The argument is the number of years back from the last one, so the wheel's first year is
        // 1920. The wheel is expected to keep 2018 selected after the range changes.
        picker.setYearRange(nextYear - 1920);
        dialog.show();
        assertShows(null, year, "2018");
        // Turning by nextYear - 2018 rows reaches the last year. The title then shows day 01, so a
        // change of year is expected to reset the day wheel.
        turn(year, nextYear - 2018);
        assertEquals(nextYear + "-03-01", title(picker));
        picker.findViewById(R.id.commit).performClick();
        // A date after today brings this toast and leaves the dialog open, so chosen does not
        // grow.
        assertEquals("日期不能超过今天", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        picker.findViewById(R.id.cancle).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(1, chosen.size());
    }

    @Test
    public void datePickerStartedOnNothingStandsOnTodayAndHandsItBack() {
        // %tF formats the calendar as yyyy-MM-dd, the same shape as the picker title. So
        // substring(0, 4) is the year and substring(8) is the day.
        String today = String.format("%tF", Calendar.getInstance());
        // An empty start value makes the picker stand on today.
        DateSelectView picker = new DateSelectView(activity, "", false);
        picker.setOnClick(dialog);
        picker.setOnConfirmListener(chosen::add);
        WheelView year = show(picker);
        assertEquals(today, title(picker));
        assertShows(null, year, today.substring(0, 4));
        assertShows(null, picker.findViewById(R.id.wheel_3), today.substring(8));
        picker.findViewById(R.id.commit).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(Arrays.asList(today), chosen);
    }

    @Test
    public void dayWheelHoldsTheDaysOfTheMonthAndYearChosen() {
        DateSelectView picker = new DateSelectView(activity, "2024-02-10", true);
        WheelView year = show(picker);
        WheelView month = picker.findViewById(R.id.wheel_2);
        WheelView day = picker.findViewById(R.id.wheel_3);
        // 2024 is a leap year, so February has 29 days.
        assertEquals(29, day.getViewAdapter().getItemsCount());
        // From day 10, nineteen rows later is day 29.
        turn(day, 19);
        assertEquals("2024-02-29", title(picker));
        // One year back is 2023, which is not a leap year, so February has 28 days. Month +2 goes
        // to April with 30 days, and month -3 then goes to January with 31. The title ends on
        // 2023-01-01, so the day is expected back at 01.
        turn(year, -1);
        assertEquals(28, day.getViewAdapter().getItemsCount());
        turn(month, 2);
        assertEquals(30, day.getViewAdapter().getItemsCount());
        turn(month, -3);
        assertEquals(31, day.getViewAdapter().getItemsCount());
        assertEquals("2023-01-01", title(picker));
    }

    @Test
    public void anInitialValueNotInTheListLeavesTheFirstItemAndTheWheelStopsAtItsEnds() {
        SingleSelectView picker = new SingleSelectView(activity, true, "身高");
        // The range is 150 to 152 with the unit cm. The start value 200 is outside that range, so
        // the wheel starts on the first item, 150cm.
        picker.setInitData(activity, 150, 152, false, "cm", "200", null);
        picker.registListener(dialog);
        picker.setOnRefreshListener(chosen::add);
        WheelView wheel = show(picker);
        assertEquals("身高", title(picker));
        assertShows(null, wheel, "150cm");
        // Index 3 is past the three items, and the wheel is expected to stay on index 0.
        wheel.setCurrentItem(3);
        assertEquals(0, wheel.getCurrentItem());

        // Five rows from index 0 stop at the last item, 152cm, with no wrapping back to the start.
        turn(wheel, 5);
        assertShows(picker, wheel, "152cm");
        turn(wheel, -1);
        assertShows(picker, wheel, "151cm");
        picker.findViewById(R.id.commit).performClick();
        assertEquals(Arrays.asList("151cm"), chosen);
        dialog.show();
        picker.findViewById(R.id.cancle).performClick();
        assertFalse(dialog.isShowing());
    }

    /** Shows the picker in the dialog and gives its first wheel. */
    private WheelView show(ViewGroup picker) {
        dialog.setContentView(picker);
        dialog.show();
        // Runs the main looper's pending tasks, so the shown dialog has settled before its wheel
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        return picker.findViewById(R.id.wheel_1);
    }

    private static String title(ViewGroup picker) {
        return ((TextView) picker.findViewById(R.id.tv_sj)).getText().toString();
    }

    /** The title shows text (unless null), and of the wheel's rows only the one showing text is dark. */
    private static void assertShows(ViewGroup picker, WheelView wheel, String text) {
        if (picker != null) {
            assertEquals(text, title(picker));
        }
        // The wheel's first child holds the row views. Only TextView rows are checked, each one by
        // its text.
        ViewGroup rows = (ViewGroup) wheel.getChildAt(0);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (rows.getChildAt(i) instanceof TextView) {
                TextView row = (TextView) rows.getChildAt(i);
                boolean current = text.equals(row.getText().toString());
                // The row text is the assertion message, so a failure names the row whose colour
                // is wrong.
                assertEquals(row.getText().toString(), current ? 0xff333333 : 0xffc1c1c1, row.getCurrentTextColor());
            }
        }
    }

    /**
     * A finger drags the wheel by rows (positive: later items move up into the middle), one row at
     * a time, rests and lifts; then the wheel settles.
     */
    private static void turn(WheelView wheel, int rows) {
        shadowOf(Looper.getMainLooper()).idle();
        // The current row is found by its tag, the item index as a string. Its height is how far
        // one row step moves the finger.
        int rowHeight = wheel.findViewWithTag(wheel.getCurrentItem() + "").getHeight();
        float y = wheel.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        touch(wheel, time, MotionEvent.ACTION_DOWN, y);
        // The first move goes one pixel past the touch slop, so the gesture counts as a scroll
        // before the row steps. For positive rows y decreases, so the finger moves up.
        y -= Math.signum(rows) * (ViewConfiguration.get(wheel.getContext()).getScaledTouchSlop() + 1);
        touch(wheel, time += 50, MotionEvent.ACTION_MOVE, y);
        // For example, rows = -3 moves the finger down three row heights, in steps 50 ms apart.
        for (int i = 0; i < Math.abs(rows); i++) {
            y -= Math.signum(rows) * rowHeight;
            touch(wheel, time += 50, MotionEvent.ACTION_MOVE, y);
        }
        // A 500 ms rest at the last position comes before the lift, so the wheel settles on the
        // row under the finger rather than carrying speed onward.
        touch(wheel, time += 500, MotionEvent.ACTION_MOVE, y);
        touch(wheel, time + 10, MotionEvent.ACTION_UP, y);
        // One second of looper time lets the settling scroll finish and the listeners run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static void touch(WheelView wheel, long time, int action, float y) {
        MotionEvent event = MotionEvent.obtain(time, time, action, wheel.getWidth() / 2f, y, 0);
        wheel.dispatchTouchEvent(event);
        // The event is recycled after dispatch because MotionEvent.obtain took it from the shared
        // pool.
        event.recycle();
    }

    @Test
    public void pickersStartedOffTheirListHandBackTheEntryTheyStandOn() {
        // A null start value leaves the gender picker on 女.
        GenderSelectView gender = new GenderSelectView(activity, null);
        gender.registListener(dialog);
        gender.setOnRefreshListener(chosen::add);
        assertShows(gender, show(gender), "女");
        gender.findViewById(R.id.commit).performClick();

        // 其他 is not in the list, so the picker stands on its first entry, 整车, and confirming hands
        // that back.
        NormalTextSelectView text = new NormalTextSelectView(activity, "其他", new String[] {"整车", "零担"});
        text.registListener(dialog);
        text.setOnRefreshListener(chosen::add);
        assertShows(text, show(text), "整车");
        text.findViewById(R.id.commit).performClick();
        assertEquals(Arrays.asList("女", "整车"), chosen);
    }
}
