/*
 * Shows a three-row, non-cyclic wheel of the given strings above a label, and reports the chosen
 * string. The constructor that takes data inflates the layout, fills the wheel through the inner
 * adapter, and selects the entry that equals the origin text. The adapter tags each row it builds
 * with its index and keeps the rows' parent. With those, the change and scroll listeners can find
 * rows by tag, restyle them and copy the current text into the label. registListener ties cancel
 * and commit to a given Dialog, and commit passes the label text to the OnRefreshListener.
 */
package com.hd123.tms.zjlh.widget.wheelview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hd123.tms.zjlh.R;

public class NormalTextSelectView extends LinearLayout {
    private String[] mDatas;
    private String mOriginText;
    private TextView tvCommit;
    private ImageView ivCancel;
    private TextView tvSelectText;
    /**
     * Set by initUI. The scroll listener and the preselection both read its current item.
     */
    WheelView wheelview;
    private Context mContext;
    private String selectedText;
    private OnRefreshListener mOnreOnRefreshListener;

    // Scrolling 滑轮滚动监听
    private OnWheelChangedListener mWheelChangedListener = new OnWheelChangedListener() {
        @Override
        public void onChanged(WheelView wheel, int oldValue, int newValue) {
            // The adapter's container stays null until the wheel has asked for a row; until then
            // nothing is restyled or copied.
            MyWheelAdapter adapter = (MyWheelAdapter) wheel.getViewAdapter();
            View container = adapter.getContainer();
            if (container != null) {
                try {
                    // Rows are found by the index tag the adapter sets, so a new value of 2 looks
                    // up tag "2". The new row turns dark and the old one grey, both at 16dip, and
                    // the label copies the new row's text. If a tagged row is not in the
                    // container, findViewWithTag gives null, and the exception that follows is
                    // caught and printed.
                    TextView cur = (TextView) container.findViewWithTag(newValue + "");
                    cur.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                    cur.setTextColor(Color.parseColor("#333333"));

                    TextView old = (TextView) container.findViewWithTag(oldValue + "");
                    old.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                    old.setTextColor(Color.parseColor("#c1c1c1"));
                    tvSelectText.setText(cur.getText().toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };
    // 停止滑动时调用
    private OnWheelScrollListener mTextChangedListener = new OnWheelScrollListener() {
        @Override
        public void onScrollingStarted(WheelView wheel) {

        }

        @Override
        public void onScrollingFinished(WheelView wheel) {
            MyWheelAdapter adapter = (MyWheelAdapter) wheel.getViewAdapter();
            View container = adapter.getContainer();
            // Only the settled row is restyled here; rows turned grey by earlier change events
            // stay grey.
            int cur_index = wheel.getCurrentItem();
            if (container != null) {
                TextView cur = (TextView) container.findViewWithTag(cur_index + "");
                cur.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                cur.setTextColor(Color.parseColor("#333333"));
            }

            // The label is set from the data array at the settled index, not from the row's text.
            tvSelectText.setText(mDatas[wheelview.getCurrentItem()]);
        }
    };

    public NormalTextSelectView(Context context) {
        super(context);
        mContext = context;
    }

    /**
     * Only this constructor builds the UI; the one-argument constructor leaves every view field
     * null.
     */
    public NormalTextSelectView(Context context, String originText, String[] data) {
        super(context);
        mContext = context;
        mOriginText = originText;
        mDatas = data;
        initUI();
    }

    // 初始化View
    private void initUI() {
        // Inflates the layout with this view as its parent, so the lookups below find its cancel,
        // commit, label and wheel.
        LayoutInflater.from(getContext()).inflate(R.layout.dialog_gender, this);
        ivCancel = (ImageView) findViewById(R.id.cancle);
        tvCommit = (TextView) findViewById(R.id.commit);
        tvSelectText = (TextView) findViewById(R.id.tv_sj);
        // The label holds the origin text until a wheel event replaces it.
        tvSelectText.setText(mOriginText);
        wheelview = (WheelView) findViewById(R.id.wheel_1);
        initWheelView();
    }

    // 初始化子View滚轴
    private void initWheelView() {
        wheelview.setVisibleItems(3);
        wheelview.setCyclic(false);
        // The adapter is given the wheel so it can style the row at the wheel's current index
        // while building rows.
        wheelview.setViewAdapter(new MyWheelAdapter(mContext, mDatas, wheelview));
        wheelview.setWheelBackground(R.color.white);
        wheelview.setWheelForeground(R.mipmap.bg_wv_current_center);

        // 滚轮值改变时调用
        wheelview.addChangingListener(mWheelChangedListener);
        wheelview.addScrollingListener(mTextChangedListener);

        // The first entry equal to originText is selected. With no match, or with null data, the
        // wheel keeps its own starting item, and with no match the label shows that item. Every
        // entry must be non-null, because equals is called on it.
        if (mDatas != null) {
            for (int i = 0; i < mDatas.length; i++) {
                if (mDatas[i].equals(mOriginText)) {
                    wheelview.setCurrentItem(i);
                    return;
                }
            }
            if (mDatas.length > 0) {
                tvSelectText.setText(mDatas[wheelview.getCurrentItem()]);
            }
        }
    }

    // 注册监听器
    public void registListener(final Dialog dialog) {
        // Needs the views found by initUI. Cancel only dismisses the dialog and reports nothing.
        ivCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        tvCommit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The reported value is whatever the label shows. On a match with no scrolling,
                // that is the origin text, which equals the selected entry.
                selectedText = tvSelectText.getText().toString();
                if (mOnreOnRefreshListener != null) {
                    mOnreOnRefreshListener.refresh(selectedText);
                }
            }
        });
    }

    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        mOnreOnRefreshListener = onRefreshListener;
    }

    /** 自定义刷新数据接口 */
    public interface OnRefreshListener {
        public void refresh(String selectText);
    }

    /**
     * Serves the string array as wheel rows and keeps their parent for the listeners.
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
            // Every row built here has the wheel's row parent, so storing it on each call keeps
            // the latest one for the listeners.
            container = parent;
            // The tag is the index as a string, matching the listeners' lookups; index 0 gets "0".
            view.setTag(index + "");
            int cur_index = view_self.getCurrentItem();

            // Only the row at the wheel's current index gets the dark style here. Other rows keep
            // whatever style the base adapter gives them.
            if (index == cur_index) {
                ((TextView) view).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                ((TextView) view).setTextColor(Color.parseColor("#333333"));
            }
            return view;
        }
    }
}
