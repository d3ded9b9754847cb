/*
 * Shows a three-item wheel for picking a size label ("小", "中", "大") and mirrors the current choice
 * into a text label. The two-argument constructor inflates the layout, finds the views and sets up
 * the wheel, starting it on the item that matches the given text. The wheel's change and scroll
 * listeners restyle item TextViews looked up by their index tag and update the label.
 * registListener ties the cancel and commit buttons to a dialog, and commit passes the label text
 * to the refresh listener.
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

public class TextSizeSelectView extends LinearLayout {
	private OnRefreshListener mOnreOnRefreshListener;
	private ImageView ivCancel;
	private TextView tvCommit;
	WheelView wheelview;
	private Context mContext;
	private TextView tvSelectText;
	private String selectedText;
	private String mOriginText;
	public static final String[] TEXT_SIZE_DATA = new String[] { "小", "中", "大" };

	/**
	 * Inflates nothing and finds no views, so registListener and the wheel listeners depend on the
	 * views that only the two-argument constructor sets up.
	 */
	public TextSizeSelectView(Context context) {
		super(context);
		mContext = context;
	}

	public TextSizeSelectView(Context context, String originText) {
		super(context);
		mContext = context;
		mOriginText = originText;
		initUI();
	}

	private void initUI() {
		// Inflating with this as root attaches the layout's views directly to this LinearLayout,
		// so the findViewById calls below search the inflated content.
		LayoutInflater.from(getContext()).inflate(R.layout.dialog_gender, this);
		ivCancel = (ImageView) findViewById(R.id.cancle);
		tvCommit = (TextView) findViewById(R.id.commit);
		
		tvSelectText = (TextView)findViewById(R.id.tv_sj);
		tvSelectText.setText(mOriginText);
		
		wheelview = (WheelView) findViewById(R.id.wheel_1);

		initWheelView();
	}

	private void initWheelView() {
		wheelview.setVisibleItems(3);
		wheelview.setCyclic(false);
		// The adapter keeps a reference to the wheel so that getItem can style whichever item is
		// current while it builds the item views.
		wheelview.setViewAdapter(new MyWheelAdapter(mContext, TEXT_SIZE_DATA, wheelview));
		wheelview.setWheelBackground(R.color.white);
		wheelview.setWheelForeground(R.mipmap.bg_wv_current_center);
		wheelview.addChangingListener(mWheelChangedListener);
		wheelview.addScrollingListener(mTextChangedListener);
		// Any text other than "小" or "中", including null, starts the wheel on the last item (index
		// 2). The label shows the item started on.
		if ("小".equals(mOriginText)) {
			wheelview.setCurrentItem(0);
		} else if ("中".equals(mOriginText)) {
			wheelview.setCurrentItem(1);
		} else {
			wheelview.setCurrentItem(2);
		}
		tvSelectText.setText(TEXT_SIZE_DATA[wheelview.getCurrentItem()]);
	}

	/**
	 * Finds the new and old item views by the string tags that MyWheelAdapter.getItem sets, e.g.
	 * moving from 0 to 1 looks up "1" and "0". The new item turns dark and the old one turns grey.
	 * findViewWithTag returns null when no child has that tag, and the catch turns the resulting
	 * exception into a printed stack trace, so the label is then not updated.
	 */
	private OnWheelChangedListener mWheelChangedListener = new OnWheelChangedListener() {
		@Override
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			MyWheelAdapter adapter = (MyWheelAdapter) wheel.getViewAdapter();
			View container = adapter.getContainer();
			if (container != null) {
				try {
					TextView curTextView = (TextView) container
							.findViewWithTag("" + newValue);// 根据 tag 值 获取对应
															// textview
					curTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f);
					curTextView.setTextColor(Color.parseColor("#333333"));
					TextView old_TextView = (TextView) container
							.findViewWithTag("" + oldValue);
					old_TextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f);
					old_TextView.setTextColor(Color.parseColor("#c1c1c1"));

					tvSelectText.setText(curTextView.getText().toString());

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}
	};
	/*
	 * 滚动停止后 获取选中 值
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
				TextView curTextView = (TextView) container
						.findViewWithTag("" + cur_index);
				curTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f);
				curTextView.setTextColor(Color.parseColor("#333333"));
			}
			tvSelectText.setText(TEXT_SIZE_DATA[wheelview.getCurrentItem()]);
		}
	};

	/*
	 * wheel 的 adapter 对象
	 */
	private class MyWheelAdapter extends AbstractWheelTextAdapter {

		private String[] arr;
		private WheelView view_self;
		private int current_item;
		/**
		 * The last parent passed to getItem; it stays null until the wheel builds its first item,
		 * and both listeners skip restyling while it is null.
		 */
		private View container;

		protected MyWheelAdapter(Context context, String[] arr,
				WheelView view_self) {
			super(context);
			this.arr = arr;
			this.view_self = view_self;
		}

		public int getItemsCount() {
			return arr.length;
		}

		/**
		 * Returns null for an index outside the array, e.g. -1 or 3 with the three size labels.
		 */
		protected CharSequence getItemText(int index) {
			if (index >= 0 && index < arr.length) {
				String item = arr[index];
				if (item instanceof CharSequence) {
					return item;
				}
				return item.toString();
			}
			return null;
		}

		public View getContainer() {
			return container;
		}

		/**
		 * Records the parent as the container and tags each view with its index as a decimal
		 * string (index 2 gives "2"), which both listeners use for lookup. The view is cast to
		 * TextView, so the base adapter must build TextViews.
		 */
		public View getItem(int index, View convertView, ViewGroup parent) {
			View view = super.getItem(index, convertView, parent);
			container = parent;
			view.setTag("" + index);// 设置 view 的 tag 属性
			int cur_index = view_self.getCurrentItem();
			if (index == cur_index) {
				((TextView) view)
						.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f);
				((TextView) view).setTextColor(Color.parseColor("#333333"));
			}
			return view;
		}
	}

	/**
	 * Cancel only dismisses the dialog. Commit also reports the label's current text, not the
	 * wheel index, to the refresh listener if one is set.
	 */
	public void registListener(final Dialog dialog) {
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
				selectedText = tvSelectText.getText().toString();
				if (mOnreOnRefreshListener != null) {
					mOnreOnRefreshListener.refresh(selectedText);
				}
			}
		});
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mOnreOnRefreshListener = listener;
	}

	public interface OnRefreshListener {
		public void refresh(String selectText);
	}
}
