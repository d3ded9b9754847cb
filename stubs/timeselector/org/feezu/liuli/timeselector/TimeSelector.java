// Stand-in for TimeSelector of the date-time picker library org.feezu.liuli.timeselector, which no
// registry here serves. show() opens a dialog with year, month, day, hour and minute pickers; a
// time before the start or after the end it was given goes back to that bound. 确定 hands the
// picked time to the ResultHandler as "yyyy-MM-dd HH:mm", 取消 closes it without an answer.
package org.feezu.liuli.timeselector;

import android.app.AlertDialog;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class TimeSelector {
    private static final String FORMAT = "yyyy-MM-dd HH:mm";

    public interface ResultHandler {
        void handle(String time);
    }

    private Context mContext;
    private ResultHandler mResultHandler;
    private Calendar mStart;
    private Calendar mEnd;
    private NumberPicker mYear, mMonth, mDay, mHour, mMinute;

    /** startDate and endDate as "yyyy-MM-dd HH:mm"; seconds after it, as in "2030-12-31 23:59:59", are left out. */
    public TimeSelector(Context context, ResultHandler resultHandler, String startDate, String endDate) {
        mContext = context;
        mResultHandler = resultHandler;
        mStart = parse(startDate);
        mEnd = parse(endDate);
    }

    private static Calendar parse(String text) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new SimpleDateFormat(FORMAT, Locale.US).parse(text, new ParsePosition(0)));
        return calendar;
    }

    public void show() {
        LinearLayout pickers = new LinearLayout(mContext);
        mYear = addPicker(pickers);
        mMonth = addPicker(pickers);
        mDay = addPicker(pickers);
        mHour = addPicker(pickers);
        mMinute = addPicker(pickers);
        showTime((Calendar) mStart.clone());
        new AlertDialog.Builder(mContext)
                .setTitle("选择时间")
                .setView(pickers)
                .setPositiveButton("确定", (dialog, which) -> mResultHandler.handle(
                        new SimpleDateFormat(FORMAT, Locale.US).format(pickedTime().getTime())))
                .setNegativeButton("取消", null)
                .show();
    }

    private NumberPicker addPicker(LinearLayout parent) {
        NumberPicker picker = new NumberPicker(mContext);
        picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        picker.setFormatter(value -> String.format(Locale.US, "%02d", value));
        picker.setOnValueChangedListener((p, oldVal, newVal) -> showTime(pickedTime()));
        parent.addView(picker, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return picker;
    }

    /** The time the pickers show, the day cut to the month's length and the whole kept between start and end. */
    private Calendar pickedTime() {
        Calendar time = Calendar.getInstance();
        time.clear();
        time.set(mYear.getValue(), mMonth.getValue() - 1, 1, mHour.getValue(), mMinute.getValue());
        time.set(Calendar.DAY_OF_MONTH, Math.min(mDay.getValue(), time.getActualMaximum(Calendar.DAY_OF_MONTH)));
        if (time.before(mStart)) {
            return (Calendar) mStart.clone();
        }
        return time.after(mEnd) ? (Calendar) mEnd.clone() : time;
    }

    /** Shows a time the pickers gave back after pickedTime kept it in range; the days follow the month. */
    private void showTime(Calendar time) {
        setRange(mYear, mStart.get(Calendar.YEAR), mEnd.get(Calendar.YEAR), time.get(Calendar.YEAR));
        setRange(mMonth, 1, 12, time.get(Calendar.MONTH) + 1);
        setRange(mDay, 1, time.getActualMaximum(Calendar.DAY_OF_MONTH), time.get(Calendar.DAY_OF_MONTH));
        setRange(mHour, 0, 23, time.get(Calendar.HOUR_OF_DAY));
        setRange(mMinute, 0, 59, time.get(Calendar.MINUTE));
    }

    private static void setRange(NumberPicker picker, int min, int max, int value) {
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setValue(value);
    }
}
