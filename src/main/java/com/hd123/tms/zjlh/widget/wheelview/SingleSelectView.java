/*
 * Builds a list of numbers with a unit between two bounds, as whole steps or tenths, shows them on
 * a five-row wheel, and reports the chosen value. setInitData fills the items and calls
 * showTimeDialog. That method inflates the layout, shows the title bar with cancel, commit and
 * label when asked, writes the initial value to an optional client TextView, and selects the
 * matching entry. The change listener restyles rows found by their index tags. When scrolling
 * stops, the scroll listener writes the settled entry to the client view and the label.
 * registListener uses the title bar's views, so it depends on the showTitle flag.
 */
package com.hd123.tms.zjlh.widget.wheelview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hd123.tms.zjlh.R;

import java.text.SimpleDateFormat;
import java.util.Arrays;

public class SingleSelectView extends LinearLayout {
    private Context mContext;
    private ImageView iv_cancel;
    private TextView tv_commit;
    private TextView tv_sj;
    private OnRefreshListener mOnreOnRefreshListener;
    private String[] items;
    WheelView wheelview;
    private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
    private TextView mClient;
    private String mInitValue;
    private String mUnit;
    private String selectedText;
    private boolean isShowTitle = false;
    private String mOriginText;

    public SingleSelectView(Context context) {
        super(context);
    }

    public SingleSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Stores only the flags. Nothing is inflated until setInitData is called.
     */
    public SingleSelectView(Context context, boolean showTitle, String OriginText) {
        super(context);
        isShowTitle = showTitle;
        mOriginText = OriginText;
    }

    /** 初始化数据 */
    public void setInitData(Context context, int start, int end, boolean isFloat, String unit,
            String initValue, TextView client) {
        mContext = context;
        mClient = client;
        mUnit = unit;
        mInitValue = initValue;
        // Whole steps give end-start+1 entries; tenths give ten entries per whole number below
        // end. With start 150 and end 152, that is 3 entries ("150cm" to "152cm") or 20 entries
        // ("150.0cm" to "151.9cm").
        items = new String[isFloat ? (end - start) * 10 : (end - start) + 1];

        // If end is not above start, the method returns before showTimeDialog, so no layout or
        // wheel is built.
        if (end > start) {
            for (int i = 0; i <= end - start; i++) {
                if (isFloat) {
                    // The last whole number, end itself, gets no tenth entries, so in the example
                    // the list ends at 151.9 and its slots stay within the array size.
                    if (i != (end - start)) {
                        for (int j = 0; j < 10; j++) {
                            items[i * 10 + j] = (start + i) + "." + j + unit;
                        }
                    }
                } else {
                    items[i] = (start + i) + unit;
                }
            }
        } else {
            return;
        }

        showTimeDialog(initValue);
    }

    // 初始化时间选择弹出框
    public void showTimeDialog(String initValue) {
        View layout = LayoutInflater.from(mContext).inflate(R.layout.dlg_wheelview_single, this);
        // The title bar views are only looked up when it is shown; otherwise iv_cancel, tv_commit
        // and tv_sj stay null.
        if (isShowTitle) {
            RelativeLayout relytOpt = (RelativeLayout) layout.findViewById(R.id.rl_opt);
            relytOpt.setVisibility(View.VISIBLE);
            iv_cancel = (ImageView) findViewById(R.id.cancle);
            tv_commit = (TextView) findViewById(R.id.commit);
            tv_sj = (TextView) findViewById(R.id.tv_sj);
            tv_sj.setText(mOriginText);
        }
        // The client field gets the raw initial value, without the unit.
        if (mClient != null) {
            mClient.setText(initValue);
        }
        wheelview = (WheelView) layout.findViewById(R.id.wheel_1);
        initWheelView();
        // Entries are number plus unit, so initValue must come without the unit and in the same
        // form. "151.5" with "cm" finds index 15 in the tenths list from 150, while "151" there
        // finds nothing and gives -1, which is passed on unchanged.
        int cur_item = Arrays.asList(items).indexOf(initValue + mUnit);
        wheelview.setCurrentItem(cur_item);
    }

    public void registListener(final Dialog dialog) {
        // Both buttons come from the title bar, so this needs an instance built with showTitle
        // true.
        iv_cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        tv_commit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                selectedText = tv_sj.getText().toString();
                // If the label text has neither "cm" nor "kg", such as the origin text or a number
                // with another unit, the initial value plus unit is sent instead. For example,
                // "60" with "kg" sends "60kg".
                if (!selectedText.contains("cm") && !selectedText.contains("kg")) {
                    selectedText = mInitValue + mUnit;
                }

                if (mOnreOnRefreshListener != null) {
                    mOnreOnRefreshListener.refresh(selectedText);
                }
            }
        });
    }

    // view定制化
    private void initWheelView() {
        wheelview.setVisibleItems(5);
        wheelview.setCyclic(false);
        // The adapter is given the wheel so it can style the current row while building rows.
        wheelview.setViewAdapter(new MyWheelAdapter(mContext, items, wheelview));
        wheelview.setWheelBackground(R.mipmap.bg_wv_center);
        wheelview.setWheelForeground(R.mipmap.bg_wv_current_center);

        this.registerWheelListener();
    }

    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        mOnreOnRefreshListener = onRefreshListener;
    }

    // 滚动监听改变事件
    private void registerWheelListener() {
        // 监听滚轮变化
        wheelview.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // The container is null until the adapter has built a row; until then change
                // events do nothing.
                MyWheelAdapter adapter = (MyWheelAdapter) wheel.getViewAdapter();
                View container = adapter.getContainer();
                if (container != null) {
                    try {
                        TextView cur = (TextView) container.findViewWithTag(newValue + "");
                        // The current row is 20sp and the rest are 18sp.
                        cur.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                        cur.setTextColor(Color.parseColor("#333333"));

                        // The previous index is looked up by its tag and restyled grey. A missing
                        // row gives null, and the exception is caught and printed.
                        TextView old = (TextView) container.findViewWithTag(oldValue + "");
                        old.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                        old.setTextColor(Color.parseColor("#c1c1c1"));
                        // tv_sj exists only when the title bar is shown.
                        if (tv_sj != null) {
                            tv_sj.setText(cur.getText().toString());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        wheelview.addScrollingListener(new OnWheelScrollListener() {

            @Override
            public void onScrollingStarted(WheelView wheel) {

            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                // Any failure, such as a row missing from the container, is caught so the scroll
                // end cannot throw out of the listener.
                try {
                    MyWheelAdapter adapter = (MyWheelAdapter) wheel.getViewAdapter();
                    View container = adapter.getContainer();
                    int cur_index = wheelview.getCurrentItem();
                    if (container != null) {
                        TextView cur = (TextView) container.findViewWithTag(cur_index + "");
                        cur.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                        cur.setTextColor(Color.parseColor("#333333"));
                    }

                    // Both the client field and the label end on the settled entry from items.
                    String text = items[wheelview.getCurrentItem()];
                    if (mClient != null) {
                        mClient.setText(text);
                    }

                    if (tv_sj != null) {
                        tv_sj.setText(text);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Serves the items array as wheel rows and keeps their parent for the listeners to search.
     */
    private class MyWheelAdapter extends AbstractWheelTextAdapter {
        private String[] arr;
        private WheelView view_self;
        private View container;
        private int current_item;

        protected MyWheelAdapter(Context context, String[] arr, WheelView view_self) {
            super(context);
            this.arr = arr;
            this.view_self = view_self;
        }

        /**
         * Replaces the array and signals the change through the inherited notifyDataChangedEvent.
         */
        public void setDateChange(String[] arr) {
            this.arr = arr;
            notifyDataChangedEvent();
        }

        @Override
        public int getItemsCount() {
            return arr.length;
        }

        @Override
        protected CharSequence getItemText(int index) {
            // An index outside the array yields null.
            if (index >= 0 && index < arr.length) {
                Object item = arr[index];
                if (item instanceof CharSequence) {
                    return (CharSequence) item;
                }
                return item.toString();
            }
            return null;
        }

        public View getContainer() {
            return container;
        }

        @Override
        public View getItem(int index, View convertView, ViewGroup parent) {
            View view = super.getItem(index, convertView, parent);
            // All rows share the wheel's row parent; storing it on each call keeps the latest for
            // the listeners.
            container = parent;
            // The index tag, such as "15", is what the listeners pass to findViewWithTag.
            view.setTag(index + "");
            int cur_index = view_self.getCurrentItem();

            // The current row is built at the larger 20sp size and dark colour, matching the
            // change listener's styling.
            if (index == cur_index) {
                ((TextView) view).setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                ((TextView) view).setTextColor(Color.parseColor("#333333"));
            }

            return view;
        }
    }

    public interface OnRefreshListener {
        public void refresh(String selectText);

    }

    // 是否可以滚动
    public void setWheelCanScroll(boolean canScroll) {
        // Before setInitData has built the wheel, wheelview is null and this call does nothing.
        if (wheelview != null) {
            wheelview.setEnabled(canScroll);
        }
    }
}
