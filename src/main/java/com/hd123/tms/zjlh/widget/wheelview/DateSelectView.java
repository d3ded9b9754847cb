/*
 * Builds a three-wheel date picker for year, month and day inside a LinearLayout, and reports the
 * confirmed date as a "yyyy-MM-dd" string. The constructors that take a date inflate the layout
 * through showTimeDialog. That method fills the wheels via initWheelView and positions them from
 * the date, and initWheelView then attaches the listeners through registerWheelListener. The
 * changing listeners restyle item views that they find by the index tag MyWheelAdapter.getItem
 * sets. The scroll-finished listeners swap the day list to fit the month and rewrite tvTime.
 * setOnClick must follow showTimeDialog; it wires the cancel and commit buttons to a hosting
 * Dialog.
 */
package com.hd123.tms.zjlh.widget.wheelview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.hd123.tms.zjlh.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

public class DateSelectView extends LinearLayout {

  /**
   * Number of rows each wheel shows at once, passed to setVisibleItems in initWheelView.
   */
  private static final int VISIBLE_ITEMS = 5;

  private Context mContext;
  /**
   * Receives the confirmed date text from the commit button; while it is null, commit only updates
   * tvTime and dismisses.
   */
  private OnConfirmListener onConfirmListener;
  /**
   * Wheel values and tvTime text share this pattern. Month and day are zero-padded to two digits,
   * so they match the entries of months and of days31 to days28.
   */
  private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
  /**
   * The length is the current year minus 2008, so the list always ends at the current year. The
   * entries are four-digit strings in ascending order, which the Arrays.binarySearch lookups
   * depend on.
   */
  private String[] years = new String[Calendar.getInstance().get(Calendar.YEAR) - 2008];
  {
    // 2009 through the current year, so that today's date is in the list.
    for (int i = 0; i < years.length; i++) {
      // The integers are added before the string is appended, so index 0 yields "2009" and not
      // "20090".
      years[i] = 2009 + i + "";
    }
  }
  /**
   * Zero-padded and in ascending text order, so Arrays.binarySearch can find the "MM" part of a
   * date; index 0 holds "01".
   */
  private String[] months = new String[] {
      "01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12"
  };
  /**
   * The day wheel's adapter is swapped among these four lists by month length. The commit and
   * scroll handlers read the day text from days31 by index, which gives the same string as the
   * shorter lists for every index those lists share, for example index 27 is "28" in all four.
   */
  private String[] days31 = new String[] {
      "01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12", "13", "14", "15",
      "16", "17", "18", "19", "20", "21", "22", "23", "24", "25", "26", "27", "28", "29", "30",
      "31"
  };
  private String[] days30 = new String[] {
      "01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12", "13", "14", "15",
      "16", "17", "18", "19", "20", "21", "22", "23", "24", "25", "26", "27", "28", "29", "30"
  };
  private String[] days29 = new String[] {
      "01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12", "13", "14", "15",
      "16", "17", "18", "19", "20", "21", "22", "23", "24", "25", "26", "27", "28", "29"
  };
  private String[] days28 = new String[] {
      "01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12", "13", "14", "15",
      "16", "17", "18", "19", "20", "21", "22", "23", "24", "25", "26", "27", "28"
  };

  /**
   * Assigned from the inflated layout in showTimeDialog and null until then, so the listeners and
   * setYearRange need that call first.
   */
  WheelView yearWheel, monthWheel, dayWheel, clsd_view;
  private TextView tvTime, tvCommit;
  private String sjString;
  /**
   * When false, commit refuses any day later than the current moment. Only the three-argument
   * constructor sets it, so otherwise it stays false.
   */
  private boolean overToday;

  /**
   * Leaves the view empty: no layout is inflated and the wheels and text views stay null until
   * showTimeDialog is called.
   */
  public DateSelectView(Context context) {
    super(context);
    mContext = context;
  }

  /**
   * Builds the picker at once. date must be "yyyy-MM-dd" or "", and "" means today.
   */
  public DateSelectView(Context context, String date) {
    super(context);
    mContext = context;
    showTimeDialog(date);
  }

  /* overToday表明日期可以不受当前日期的限制 */
  public DateSelectView(Context context, String date, boolean overToday) {
    super(context);
    mContext = context;
    // Read only when commit is pressed, so it makes no difference whether it is set before or
    // after showTimeDialog.
    this.overToday = overToday;
    showTimeDialog(date);
  }

  /**
   * Inflates the layout and positions the wheels. Each part of date is expected to be an entry
   * of years, months or days31. "" is replaced by today's date first.
   */
  public void showTimeDialog(String date) {

    // Inflating with this as root attaches the layout to this view and returns this view. That is
    // why the later findViewById on this in setOnClick also finds the cancel button.
    View contentView = LayoutInflater.from(mContext).inflate(R.layout.dlg_wheelview_date, this);
    tvCommit = (TextView) contentView.findViewById(R.id.commit);
    tvTime = (TextView) contentView.findViewById(R.id.tv_sj);
    // Only the empty string is replaced; any other text is used as given for tvTime and for the
    // wheel lookups.
    if ("".equals(date)) {
      date = format.format(new Date());
    }
    tvTime.setText(date);
    yearWheel = (WheelView) contentView.findViewById(R.id.wheel_1);
    monthWheel = (WheelView) contentView.findViewById(R.id.wheel_2);
    dayWheel = (WheelView) contentView.findViewById(R.id.wheel_3);
    // Must come before the setCurrentItem calls below, because the adapters and listeners are
    // attached in it.
    initWheelView(date);

    // Starts on today's month and day. The lookups on date below then replace all three
    // positions.
    String[] arr = format.format(new Date()).split("-");
    yearWheel.setCurrentItem(0);
    int mon = Integer.parseInt(arr[1]);
    int day = Integer.parseInt(arr[2]);
    monthWheel.setCurrentItem(mon - 1);
    dayWheel.setCurrentItem(day - 1);

    // Each list is sorted ascending, so binarySearch returns the entry's index. A month part "03"
    // lands on index 2 and a day part "07" on index 6, while a year lands on its offset from 2009.
    yearWheel.setCurrentItem(Arrays.binarySearch(years, date.split("-")[0]));
    monthWheel.setCurrentItem(Arrays.binarySearch(months, date.split("-")[1]));
    dayWheel.setCurrentItem(Arrays.binarySearch(days31, date.split("-")[2]));
  }

  /**
   * Call after showTimeDialog, because tvCommit is assigned there. Commit closes the dialog only
   * when the date is accepted; cancel always closes it.
   */
  public void setOnClick(final Dialog dialog) {
    // The cancel view is looked up on this layout, so it exists only after showTimeDialog has
    // inflated the layout.
    findViewById(R.id.cancle).setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        dialog.dismiss();
      }
    });
    tvCommit.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        // The text is rebuilt from the current wheel positions rather than read from tvTime, so it
        // reflects exactly what the wheels show at the click.
        String year = years[yearWheel.getCurrentItem()];
        String mon = months[monthWheel.getCurrentItem()];
        String day = days31[dayWheel.getCurrentItem()];
        StringBuilder sb = new StringBuilder();
        sb.append(year).append("-").append(mon).append("-").append(day);
        Date d = null;
        try {
          // Without a time part, parse gives midnight at the start of that day in the default time
          // zone.
          d = format.parse(sb.toString());
        } catch (ParseException e) {
          e.printStackTrace();
        }
        long time = d.getTime();
        long now = new Date().getTime();
        // Compares the chosen day's midnight with the current instant. Today passes because its
        // midnight has already gone by, while any later day shows the toast and leaves the dialog
        // open.
        if (!overToday && time > now) {
          Toast.makeText(mContext, "日期不能超过今天", Toast.LENGTH_SHORT).show();
        } else {
          // tvTime is updated before the listener runs, so the listener receives the same text the
          // view now shows.
          dialog.dismiss();
          tvTime.setText(sb.toString());

          if (onConfirmListener != null) {
            onConfirmListener.onConfirm(tvTime.getText().toString());
          }
        }
      }
    });
  }

  /**
   * May be called at any time before commit is pressed, since the field is read only inside the
   * click handler.
   */
  public void setOnConfirmListener(OnConfirmListener onConfirmListener) {
    this.onConfirmListener = onConfirmListener;
  }

  public interface OnConfirmListener {
    void onConfirm(String date);
  }

  /**
   * The day list is chosen from the month and year of date ("yyyy-MM-dd"). Cyclic wheels wrap from
   * the last entry back to the first.
   */
  private void initWheelView(String date) {
    yearWheel.setVisibleItems(VISIBLE_ITEMS);
    monthWheel.setVisibleItems(VISIBLE_ITEMS);
    dayWheel.setVisibleItems(VISIBLE_ITEMS);

    yearWheel.setCyclic(true);
    monthWheel.setCyclic(true);
    dayWheel.setCyclic(true);

    yearWheel.setViewAdapter(new MyWheelAdapter(mContext, years, yearWheel));
    monthWheel.setViewAdapter(new MyWheelAdapter(mContext, months, monthWheel));
    // The month part of date picks the day list by the same month-length rule as the scroll
    // handlers. A month outside 1 to 12 matches no case, and then no adapter is set on the day
    // wheel here.
    String[] arr = date.split("-");
    String year = arr[0];
    String mon = arr[1];
    // True when the year is a leap year.
    boolean leapYear = isLeapYear(Integer.parseInt(year));
    switch (Integer.parseInt(mon)) {
      case 2:
        if (leapYear) {
          dayWheel.setViewAdapter(new MyWheelAdapter(mContext, days29, dayWheel));
        } else {
          dayWheel.setViewAdapter(new MyWheelAdapter(mContext, days28, dayWheel));
        }
        break;
      case 1:
      case 3:
      case 5:
      case 7:
      case 8:
      case 10:
      case 12:
        dayWheel.setViewAdapter(new MyWheelAdapter(mContext, days31, dayWheel));
        break;
      case 4:
      case 6:
      case 9:
      case 11:
        dayWheel.setViewAdapter(new MyWheelAdapter(mContext, days30, dayWheel));
        break;
    }

    yearWheel.setWheelBackground(R.mipmap.bg_wv_center);
    yearWheel.setWheelForeground(R.mipmap.bg_wv_current_center);
    monthWheel.setWheelBackground(R.mipmap.bg_wv_center);
    monthWheel.setWheelForeground(R.mipmap.bg_wv_current_center);
    dayWheel.setWheelBackground(R.mipmap.bg_wv_center);
    dayWheel.setWheelForeground(R.mipmap.bg_wv_current_center);
    // Listeners are added last, once every wheel has an adapter, since each handler casts the
    // wheel's adapter to MyWheelAdapter.
    registerWheelListener();
  }

  /**
   * Gregorian rule: a year divisible by 4 is a leap year unless it is divisible by 100, and a year
   * divisible by 400 is always one. So 2000 is a leap year, 1900 is not, and 2024 is.
   */
  private boolean isLeapYear(int year) {
    return (year % 4 == 0 && year % 100 != 0) || year % 400 == 0;
  }

  private void registerWheelListener() {

    // While the year wheel moves, the new current item grows to 20sp in dark grey and the previous
    // one shrinks to 18sp in light grey. The item views are found by the index tag that
    // MyWheelAdapter.getItem sets. When a tag finds no view, the resulting exception is caught and
    // printed.
    yearWheel.addChangingListener(new OnWheelChangedListener() {
      @Override
      public void onChanged(WheelView wheel, int oldValue, int newValue) {
        MyWheelAdapter adapter = (MyWheelAdapter) wheel.getViewAdapter();
        View container = adapter.getContainer();
        if (container != null) {
          try {
            TextView cur = (TextView) container.findViewWithTag(newValue + "");
            cur.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            cur.setTextColor(Color.parseColor("#333333"));
            TextView old = (TextView) container.findViewWithTag(oldValue + "");
            old.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            old.setTextColor(Color.parseColor("#c1c1c1"));
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      }
    });

    // When the year wheel stops, this handler restyles the current item, rebuilds the day list for
    // the selected month in the new year, and resets the day.
    yearWheel.addScrollingListener(new OnWheelScrollListener() {
      @Override
      public void onScrollingStarted(WheelView wheel) {
      }

      @Override
      public void onScrollingFinished(WheelView wheel) {
        try {
          MyWheelAdapter adapter = (MyWheelAdapter) wheel.getViewAdapter();
          View container = adapter.getContainer();
          int cur_index = yearWheel.getCurrentItem();
          if (container != null) {
            TextView cur = (TextView) container.findViewWithTag(cur_index + "");
            cur.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            cur.setTextColor(Color.parseColor("#333333"));
          }

          String mon = months[monthWheel.getCurrentItem()];
          String year = years[yearWheel.getCurrentItem()];
          boolean leapYear = isLeapYear(Integer.parseInt(year));
          // February takes 29 days in a leap year and 28 otherwise. Months 1, 3, 5, 7, 8, 10 and
          // 12 take 31, the rest 30. Example: 2024-02 uses days29.
          switch (Integer.parseInt(mon)) {
            case 2:
              if (leapYear) {
                dayWheel.setViewAdapter(new MyWheelAdapter(mContext, days29, dayWheel));
              } else {
                dayWheel.setViewAdapter(new MyWheelAdapter(mContext, days28, dayWheel));
              }
              break;
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
              dayWheel.setViewAdapter(new MyWheelAdapter(mContext, days31, dayWheel));
              break;
            case 4:
            case 6:
            case 9:
            case 11:
              dayWheel.setViewAdapter(new MyWheelAdapter(mContext, days30, dayWheel));
              break;
            default:
              break;
          }
          // The day goes back to index 0 after every adapter swap, so no day past the new month's
          // length can stay selected. As a result, changing the year also moves the day to "01".
          dayWheel.setCurrentItem(0);

          String yearText = years[yearWheel.getCurrentItem()];
          String monthText = months[monthWheel.getCurrentItem()];
          String dayText = days31[dayWheel.getCurrentItem()];

          // tvTime is refreshed here, so the shown text follows the wheels before commit is
          // pressed.
          tvTime.setText(yearText + "-" + monthText + "-" + dayText);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    });

    // Same restyling as the year wheel's changing listener, applied to the month wheel.
    monthWheel.addChangingListener(new OnWheelChangedListener() {
      @Override
      public void onChanged(WheelView wheel, int oldValue, int newValue) {
        MyWheelAdapter adapter = (MyWheelAdapter) wheel.getViewAdapter();
        View container = adapter.getContainer();
        if (container != null) {
          try {
            TextView cur = (TextView) container.findViewWithTag(newValue + "");
            cur.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            cur.setTextColor(Color.parseColor("#333333"));
            TextView old = (TextView) container.findViewWithTag(oldValue + "");
            old.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            old.setTextColor(Color.parseColor("#c1c1c1"));
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      }
    });

    monthWheel.addScrollingListener(new OnWheelScrollListener() {
      @Override
      public void onScrollingStarted(WheelView wheel) {
      }

      @Override
      public void onScrollingFinished(WheelView wheel) {
        try {
          MyWheelAdapter adapter = (MyWheelAdapter) wheel.getViewAdapter();
          View container = adapter.getContainer();
          int cur_index = monthWheel.getCurrentItem();
          if (container != null) {
            TextView cur = (TextView) container.findViewWithTag(cur_index + "");
            cur.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            cur.setTextColor(Color.parseColor("#333333"));
          }

          String year = years[yearWheel.getCurrentItem()];

          boolean leapYear = isLeapYear(Integer.parseInt(year));
          // Reads the month from cur_index directly. For example, month "04" sits at index 3 and
          // selects days30.
          switch (Integer.parseInt(months[cur_index])) {
            case 2:
              if (leapYear) {
                dayWheel.setViewAdapter(new MyWheelAdapter(mContext, days29, dayWheel));
              } else {
                dayWheel.setViewAdapter(new MyWheelAdapter(mContext, days28, dayWheel));
              }
              break;
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
              dayWheel.setViewAdapter(new MyWheelAdapter(mContext, days31, dayWheel));
              break;
            case 4:
            case 6:
            case 9:
            case 11:
              dayWheel.setViewAdapter(new MyWheelAdapter(mContext, days30, dayWheel));
              break;
            default:
              break;
          }
          // Resets the day to "01", as the year handler does.
          dayWheel.setCurrentItem(0);
          String yearText = years[yearWheel.getCurrentItem()];
          String monthText = months[monthWheel.getCurrentItem()];
          String dayText = days31[dayWheel.getCurrentItem()];

          tvTime.setText(yearText + "-" + monthText + "-" + dayText);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    });

    dayWheel.addChangingListener(new OnWheelChangedListener() {
      @Override
      public void onChanged(WheelView wheel, int oldValue, int newValue) {
        MyWheelAdapter adapter = (MyWheelAdapter) wheel.getViewAdapter();
        View container = adapter.getContainer();
        if (container != null) {
          try {
            TextView cur = (TextView) container.findViewWithTag(newValue + "");
            cur.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            cur.setTextColor(Color.parseColor("#333333"));
            TextView old = (TextView) container.findViewWithTag(oldValue + "");
            old.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            old.setTextColor(Color.parseColor("#c1c1c1"));
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      }
    });

    // Unlike the year and month handlers, this one keeps the day list and only restyles the item
    // and rewrites tvTime.
    dayWheel.addScrollingListener(new OnWheelScrollListener() {
      @Override
      public void onScrollingStarted(WheelView wheel) {
      }

      @Override
      public void onScrollingFinished(WheelView wheel) {
        try {
          MyWheelAdapter adapter = (MyWheelAdapter) wheel.getViewAdapter();
          View container = adapter.getContainer();
          int cur_index = dayWheel.getCurrentItem();
          if (container != null) {
            TextView cur = (TextView) container.findViewWithTag(cur_index + "");
            cur.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            cur.setTextColor(Color.parseColor("#333333"));
          }

          String yearText = years[yearWheel.getCurrentItem()];
          String monthText = months[monthWheel.getCurrentItem()];
          String dayText = days31[dayWheel.getCurrentItem()];

          tvTime.setText(yearText + "-" + monthText + "-" + dayText);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    });
  }

  /**
   * Replaces the years with 1920 to 1920+range in ascending order. For example, range 100 gives
   * 101 entries ending at 2020. Call after showTimeDialog, because yearWheel is assigned there. The
   * wheel stays on the year it showed when the new list holds it. With range -1 the years stay as
   * they were.
   */
  public void setYearRange(int range) {
    // range must be at least -1, because the array is created before the check; -1 gives an empty
    // array, which is then ignored.
    String[] year = new String[range + 1];
    if (range >= 0) {
      for (int i = 0; i <= range; i++) {
        year[i] = 1920 + i + "";
      }
      // The shown year is read before years is replaced, because the wheel's index refers to the
      // old list.
      String shown = years[yearWheel.getCurrentItem()];
      years = year;
      yearWheel.setViewAdapter(new MyWheelAdapter(mContext, years, yearWheel));
      yearWheel.setCurrentItem(Arrays.binarySearch(years, shown));
    }
  }

  /**
   * Text adapter over a string array. It tags each item view it builds with its index as a string
   * and keeps the parent view, so the listeners can find item views by tag and restyle them.
   */
  private class MyWheelAdapter extends AbstractWheelTextAdapter {
    private int current_item;
    private String[] arr;
    private WheelView view_self;
    private View container;

    protected MyWheelAdapter(Context context, String[] arr, WheelView view) {
      super(context);
      this.arr = arr;
      this.view_self = view;
    }

    public void setDateChange(String[] arr) {
      this.arr = arr;
      notifyAll();
      notifyDataChangedEvent();
    }

    @Override
    public int getItemsCount() {
      return arr.length;
    }

    /**
     * Indices outside the array give null instead of throwing.
     */
    @Override
    protected CharSequence getItemText(int index) {
      if (index >= 0 && index < arr.length) {
        String item = arr[index];
        return item instanceof CharSequence ? item : item.toString();
      }
      return null;
    }

    public View getContainer() {
      return container;
    }

    /**
     * Called for each item view the wheel builds. container is overwritten on every call with the
     * given parent, so getContainer returns null until at least one item has been built.
     */
    public View getItem(int index, View cachedView, ViewGroup parent) {
      View view = super.getItem(index, cachedView, parent);
      this.container = parent;
      view.setTag(index + "");
      int cur_index = view_self.getCurrentItem();
      // At build time only the current item gets the 20sp dark-grey style; the changing listeners
      // handle later moves.
      if (index == cur_index) {
        ((TextView) view).setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        ((TextView) view).setTextColor(Color.parseColor("#333333"));
      }

      return view;
    }
  }

}
