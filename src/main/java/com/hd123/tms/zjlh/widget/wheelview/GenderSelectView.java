/*
 * Shows a single non-cyclic wheel for choosing one of the two GENDER_DATA entries, and reports the
 * chosen text on commit. The two-argument constructor inflates the layout, sets the wheel's
 * adapter and listeners, and picks the starting entry from the text passed in. Wheel changes and
 * finished scrolls restyle item views found by their index tag and copy the selected entry into
 * tv_sj, which the commit button reads. registListener must be called after construction to tie
 * the buttons to the hosting Dialog.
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

public class GenderSelectView extends LinearLayout {
  /**
   * Wheel positions 0 and 1 map to these entries by index.
   */
  public static final String[] GENDER_DATA = new String[] { "男", "女" };

  private ImageView iv_cancel;
  private TextView tv_commit, tv_sj;
  private Context mContext;
  /**
   * Used only to pick the starting entry and to set the first text, which initWheelView then
   * replaces with the wheel's entry.
   */
  private String mOriginText;
  private OnRefreshListener mOnreOnRefreshListener;
  private String selectedText;

  WheelView wheelviewGender;

  /**
   * Leaves the view empty: initUI runs only from the two-argument constructor, so this instance
   * has no wheel and no buttons.
   */
  public GenderSelectView(Context context) {
    super(context);
    mContext = context;
  }

  /**
   * Pass "男" to start on the first entry. Any other value, null included, starts on the second.
   * tv_sj shows the entry started on.
   */
  public GenderSelectView(Context context, String currentSex) {
    super(context);
    mContext = context;
    mOriginText = currentSex;
    initUI();
  }

  private void initUI() {
    LayoutInflater.from(getContext()).inflate(R.layout.dialog_gender, this);
    iv_cancel = findViewById(R.id.cancle);
    tv_commit = findViewById(R.id.commit);
    tv_sj = findViewById(R.id.tv_sj);
    // Replaced in initWheelView by the entry the wheel starts on.
    tv_sj.setText(mOriginText);

    wheelviewGender = findViewById(R.id.wheel_1);
    initWheelView();
  }

  private void initWheelView() {
    wheelviewGender.setVisibleItems(3);
    // Not cyclic, so the wheel stops at either end instead of wrapping between the two entries.
    wheelviewGender.setCyclic(false);
    wheelviewGender.setViewAdapter(new MyWheelAdapter(mContext, GENDER_DATA, wheelviewGender));
    wheelviewGender.setWheelBackground(R.color.white);
    wheelviewGender.setWheelForeground(R.mipmap.bg_wv_current_center);
    wheelviewGender.addChangingListener(mWheelChangedListener);
    wheelviewGender.addScrollingListener(mTextChangedListener);

    if ("男".equals(mOriginText)) {
      wheelviewGender.setCurrentItem(0);
    } else {
      wheelviewGender.setCurrentItem(1);
    }
    // Set directly because the changing listener updates tv_sj only once the adapter has a
    // container, and that exists only after item views are built.
    tv_sj.setText(GENDER_DATA[wheelviewGender.getCurrentItem()]);
  }

  /**
   * Unlike the date picker, the current and previous items both stay at 18sp and only their
   * colours change. tv_sj takes the text of the new current item view, and if a view is not found
   * the exception is printed and tv_sj is left as it was.
   */
  private OnWheelChangedListener mWheelChangedListener = new OnWheelChangedListener() {
    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
      MyWheelAdapter adapter = (MyWheelAdapter) wheel.getViewAdapter();
      View container = adapter.getContainer();
      if (container != null) {
        try {
          TextView cur = (TextView) container.findViewWithTag(newValue + "");
          cur.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
          cur.setTextColor(Color.parseColor("#333333"));
          TextView old = (TextView) container.findViewWithTag(oldValue + "");
          old.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
          old.setTextColor(Color.parseColor("#c1c1c1"));
          tv_sj.setText(cur.getText().toString());
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
  };

  /**
   * Unlike the changing listener, this sets tv_sj from GENDER_DATA by the wheel index rather than
   * from an item view.
   */
  private OnWheelScrollListener mTextChangedListener = new OnWheelScrollListener() {
    @Override
    public void onScrollingStarted(WheelView wheel) {
    }

    @Override
    public void onScrollingFinished(WheelView wheel) {
      MyWheelAdapter adapter = (MyWheelAdapter) wheel.getViewAdapter();
      View container = adapter.getContainer();
      int cur_index = wheel.getCurrentItem();
      if (container != null) {
        TextView cur = (TextView) container.findViewWithTag(cur_index + "");
        cur.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        cur.setTextColor(Color.parseColor("#333333"));
      }

      tv_sj.setText(GENDER_DATA[wheelviewGender.getCurrentItem()]);
    }
  };

  /**
   * Call after the two-argument constructor, because the buttons are found in initUI. Commit
   * dismisses the dialog first, then reads tv_sj and passes that text to the listener if one is
   * set.
   */
  public void registListener(final Dialog dialog) {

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
        if (mOnreOnRefreshListener != null) {
          mOnreOnRefreshListener.refresh(selectedText);
        }
      }
    });
  }

  public interface OnRefreshListener {
    void refresh(String genderText);
  }

  public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
    this.mOnreOnRefreshListener = onRefreshListener;
  }

  /**
   * Adapter for string based wheel. Highlights the current value.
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

    @Override
    public int getItemsCount() {
      return arr.length;
    }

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

    @Override
    public View getItem(int index, View cachedView, ViewGroup parent) {

      View view = super.getItem(index, cachedView, parent);
      // The parent is kept so the listeners can look up item views by the index tag set on the
      // next line.
      this.container = parent;
      view.setTag(index + "");
      int cur_index = view_self.getCurrentItem();
      // At build time only the current item gets the dark colour; the changing listener recolours
      // items after that.
      if (index == cur_index) {
        ((TextView) view).setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        ((TextView) view).setTextColor(Color.parseColor("#333333"));
      }

      return view;
    }

  }

}
