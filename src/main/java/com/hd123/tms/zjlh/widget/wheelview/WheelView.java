/*
 * Scroll wheel whose rows all sit in one vertical LinearLayout; turning only shifts that layout's
 * translationY by the current item and mOffset. A drag feeds pixel steps to turnBy, and releasing
 * either flings or settles. Both run through mFrame, posted on the main-thread handler, which
 * reads the Scroller and hands each step to turnBy. A fling is followed by settle, and settle by
 * finishScrolling, which zeroes the offset and ends the turn. Only a window of rows around the
 * current item exists, so every change of current item rebuilds them.
 */
package com.hd123.tms.zjlh.widget.wheelview;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮. Shows visibleItems rows of its adapter with the current item in the middle, under the
 * foreground drawable. The rows are built by the adapter into one items layout, which is the
 * parent given to getItem; rows are built when the wheel is first measured, and again each time
 * the current item, the adapter or its data change. Dragging or flinging turns the wheel; it then
 * settles on the nearest item. Changing listeners hear every change of the current item, scrolling
 * listeners the start of a turn and its end once the wheel has settled.
 */
public class WheelView extends FrameLayout {
    /**
     * Converted to pixels in init; 40 dp is 80 px at density 2.
     */
    private static final int ROW_HEIGHT_DP = 40;
    private static final int SETTLE_DURATION = 300;
    private static final int FRAME_DELAY = 16;

    private WheelViewAdapter mViewAdapter;
    private int mCurrentItem;
    /**
     * Rows shown at once; the measured height is this many rows unless the parent forces another
     * size.
     */
    private int mVisibleItems = 5;
    private boolean mCyclic;
    private Drawable mCenterDrawable;

    private LinearLayout mItemsLayout;
    /**
     * False until the first measure; before then rebuild does nothing.
     */
    private boolean mItemsBuilt;
    private int mRowHeight;
    /** Pixels the wheel is turned past the current item; positive shows later items. */
    private int mOffset;

    /**
     * True from the start of a drag until finishScrolling, so listeners hear one start and one end
     * per turn.
     */
    private boolean mScrolling;
    private boolean mDragging;
    /**
     * Tells mFrame whether the running animation is the settle, which ends the turn, or a fling,
     * which a settle follows.
     */
    private boolean mSettling;
    private float mLastY;
    /**
     * Scroller position at the previous frame; frames turn by the difference, so it is reset to 0
     * for each new scroll.
     */
    private int mLastScrollerY;
    private Scroller mScroller;
    private VelocityTracker mVelocityTracker;
    private int mTouchSlop;
    private int mMinFling;
    private int mMaxFling;
    private Handler mHandler = new Handler(Looper.getMainLooper());

    private List<OnWheelChangedListener> mChangingListeners = new ArrayList<>();
    private List<OnWheelScrollListener> mScrollingListeners = new ArrayList<>();

    private DataSetObserver mDataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            dataChanged();
        }
    };

    /** One step of a fling or of settling. */
    private Runnable mFrame = new Runnable() {
        @Override
        public void run() {
            // computeScrollOffset is false once the animation is over, so the frame goes straight
            // to the end step.
            if (mScroller.computeScrollOffset()) {
                int y = mScroller.getCurrY();
                int dy = y - mLastScrollerY;
                mLastScrollerY = y;
                // A non-cyclic wheel reaching an end stops the animation at once.
                if (!turnBy(dy)) {
                    mScroller.forceFinished(true);
                } else if (!mScroller.isFinished()) {
                    mHandler.postDelayed(this, FRAME_DELAY);
                    return;
                }
            }
            // Frames stop being posted here; a finished settle ends the turn, a finished fling
            // starts the settle.
            if (mSettling) {
                finishScrolling();
            } else {
                settle();
            }
        }
    };

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mRowHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ROW_HEIGHT_DP,
                context.getResources().getDisplayMetrics());
        mItemsLayout = new LinearLayout(context);
        mItemsLayout.setOrientation(LinearLayout.VERTICAL);
        // Height 0 for now; onMeasure sets it from visibleItems.
        addView(mItemsLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        mScroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        mMinFling = configuration.getScaledMinimumFlingVelocity();
        mMaxFling = configuration.getScaledMaximumFlingVelocity();
    }

    public void setVisibleItems(int count) {
        mVisibleItems = count;
        // Measured height and row count both depend on the visible count, hence the new layout.
        rebuild();
        requestLayout();
    }

    public void setCyclic(boolean isCyclic) {
        mCyclic = isCyclic;
        rebuild();
    }

    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        // The old adapter is unwired first, so it no longer rebuilds this wheel.
        if (mViewAdapter != null) {
            mViewAdapter.unregisterDataSetObserver(mDataObserver);
        }
        mViewAdapter = viewAdapter;
        if (mViewAdapter != null) {
            mViewAdapter.registerDataSetObserver(mDataObserver);
        }
        // Also runs for a null adapter, leaving the wheel empty with current item 0.
        dataChanged();
    }

    public WheelViewAdapter getViewAdapter() {
        return mViewAdapter;
    }

    public void setWheelBackground(int resource) {
        setBackgroundResource(resource);
    }

    /** 当前项上面的前景 */
    public void setWheelForeground(int resource) {
        mCenterDrawable = ContextCompat.getDrawable(getContext(), resource);
        invalidate();
    }

    public int getCurrentItem() {
        return mCurrentItem;
    }

    /** An index outside the adapter's items is ignored. */
    public void setCurrentItem(int index) {
        if (index < 0 || index >= itemsCount()) {
            return;
        }
        changeCurrent(index);
        placeItems();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        mChangingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        mScrollingListeners.add(listener);
    }

    private int itemsCount() {
        return mViewAdapter == null ? 0 : mViewAdapter.getItemsCount();
    }

    private void dataChanged() {
        int count = itemsCount();
        // Clamps when the data shrinks, e.g. current 5 with 3 items becomes 2, and 0 when empty;
        // changing listeners are not told.
        if (mCurrentItem >= count) {
            mCurrentItem = Math.max(count - 1, 0);
        }
        rebuild();
    }

    private void changeCurrent(int index) {
        int old = mCurrentItem;
        if (index == old) {
            return;
        }
        mCurrentItem = index;
        rebuild();
        for (OnWheelChangedListener listener : new ArrayList<>(mChangingListeners)) {
            listener.onChanged(this, old, index);
        }
    }

    private void rebuild() {
        if (mItemsBuilt) {
            buildItems();
        }
    }

    /**
     * One row for each visible position plus one above and one below, for turning. Positions
     * outside a non-cyclic wheel take the adapter's empty item, or a blank view.
     */
    private void buildItems() {
        mItemsLayout.removeAllViews();
        int count = itemsCount();
        if (count == 0) {
            return;
        }
        // With 5 visible rows before is 3, so rows run from current-3 to current+3: 7 rows, one
        // spare above and below.
        int before = mVisibleItems / 2 + 1;
        for (int i = mCurrentItem - before; i <= mCurrentItem + before; i++) {
            // Wraps negatives too: i = -2 with 5 items gives index 3.
            int index = mCyclic ? ((i % count) + count) % count : i;
            View view;
            if (index >= 0 && index < count) {
                view = mViewAdapter.getItem(index, null, mItemsLayout);
            } else {
                view = mViewAdapter.getEmptyItem(null, mItemsLayout);
            }
            if (view == null) {
                view = new View(getContext());
            }
            mItemsLayout.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mRowHeight));
        }
        placeItems();
    }

    /** Puts the current row in the middle, moved by the offset. */
    private void placeItems() {
        int before = mVisibleItems / 2 + 1;
        // The current item's row has index before in the layout. With height 200, 40 px rows and 5
        // visible, translation is 80 - 120 - offset, which puts that row's top at 80 - offset.
        mItemsLayout.setTranslationY(centerTop() - before * mRowHeight - mOffset);
        invalidate();
    }

    private int centerTop() {
        return (getHeight() - mRowHeight) / 2;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (!mItemsBuilt) {
            mItemsBuilt = true;
            buildItems();
        }
        // Taller than the wheel by the spare rows: (2 * 3 + 1) * 40 = 280 px for 5 visible rows of
        // 40 px.
        mItemsLayout.getLayoutParams().height = (2 * (mVisibleItems / 2 + 1) + 1) * mRowHeight;
        // An exact or smaller parent limit wins over visibleItems rows, and the result is passed
        // on as exact.
        int height = resolveSize(mVisibleItems * mRowHeight, heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // getHeight is 0 until the first layout, so the rows are placed again once the real height
        // is known.
        placeItems();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mCenterDrawable != null) {
            mCenterDrawable.setBounds(0, centerTop(), getWidth(), centerTop() + mRowHeight);
            mCenterDrawable.draw(canvas);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Pending frames would otherwise keep running after the view leaves the window.
        mHandler.removeCallbacks(mFrame);
        super.onDetachedFromWindow();
    }

    /**
     * Turns the wheel by dy pixels, towards later items when positive; the current item follows the
     * row nearest the middle. Returns false when a non-cyclic wheel came to its first or last item.
     */
    private boolean turnBy(int dy) {
        int count = itemsCount();
        if (count == 0) {
            return false;
        }
        // Keeps the offset within half a row of the current item: with 40 px rows, an offset of 25
        // becomes item + 1 and offset -15.
        mOffset += dy;
        int item = mCurrentItem;
        while (mOffset > mRowHeight / 2 && (mCyclic || item < count - 1)) {
            item = (item + 1) % count;
            mOffset -= mRowHeight;
        }
        while (mOffset < -mRowHeight / 2 && (mCyclic || item > 0)) {
            item = (item - 1 + count) % count;
            mOffset += mRowHeight;
        }
        boolean free = true;
        // At an end of a non-cyclic wheel the offset past that end is dropped, so the wheel cannot
        // be pulled beyond it.
        if (!mCyclic && ((item == count - 1 && mOffset > 0) || (item == 0 && mOffset < 0))) {
            mOffset = 0;
            free = false;
        }
        // The offset is updated first because changeCurrent's rebuild places the rows; placeItems
        // still covers turns that keep the same item.
        changeCurrent(item);
        placeItems();
        return free;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false hands the whole gesture back when disabled or empty.
        if (!isEnabled() || itemsCount() == 0) {
            return false;
        }
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    // Keeps scrolling parents from taking the vertical drag away from the wheel.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                mLastY = event.getY();
                // A finger on a turning wheel stops it and takes it over.
                mDragging = mScrolling;
                // Stops any fling or settle but leaves mScrolling set, so the turn's finish is
                // still reported later.
                stopFrames();
                break;
            case MotionEvent.ACTION_MOVE:
                // Dragging starts only past the touch slop; mLastY is reset there so the slop
                // distance is not turned as a jump.
                if (!mDragging && Math.abs(mLastY - event.getY()) > mTouchSlop) {
                    mDragging = true;
                    mLastY = event.getY();
                    startScrolling();
                }
                if (mDragging) {
                    // Moving the finger up gives a positive dy. Only whole pixels leave mLastY:
                    // lastY 100 and y 97.6 turn 2 px and leave lastY 98.
                    int dy = (int) (mLastY - event.getY());
                    mLastY -= dy;
                    turnBy(dy);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    // Pixels per second, capped at the system maximum fling speed.
                    mVelocityTracker.computeCurrentVelocity(1000, mMaxFling);
                    int velocity = (int) mVelocityTracker.getYVelocity();
                    if (event.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(velocity) > mMinFling) {
                        // Sign flipped because an upward finger gives negative Y velocity; CANCEL
                        // never flings.
                        fling(-velocity);
                    } else {
                        settle();
                    }
                }
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                break;
        }
        return true;
    }

    private void startScrolling() {
        if (!mScrolling) {
            mScrolling = true;
            for (OnWheelScrollListener listener : new ArrayList<>(mScrollingListeners)) {
                listener.onScrollingStarted(this);
            }
        }
    }

    private void fling(int velocity) {
        mSettling = false;
        mLastScrollerY = 0;
        // Bounds are so wide that only turnBy reaching an end of the wheel stops a fling early.
        mScroller.fling(0, 0, 0, velocity, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
        mHandler.postDelayed(mFrame, FRAME_DELAY);
    }

    /** Turns to the nearest item. */
    private void settle() {
        mSettling = true;
        // Already aligned, so the turn ends without an animation.
        if (mOffset == 0) {
            finishScrolling();
            return;
        }
        mLastScrollerY = 0;
        // Scrolls by -mOffset: an offset of 15 px turns back 15 px onto the item.
        mScroller.startScroll(0, 0, 0, -mOffset, SETTLE_DURATION);
        mHandler.postDelayed(mFrame, FRAME_DELAY);
    }

    private void stopFrames() {
        mHandler.removeCallbacks(mFrame);
        mScroller.forceFinished(true);
        mSettling = false;
    }

    private void finishScrolling() {
        mSettling = false;
        mOffset = 0;
        placeItems();
        if (mScrolling) {
            mScrolling = false;
            for (OnWheelScrollListener listener : new ArrayList<>(mScrollingListeners)) {
                listener.onScrollingFinished(this);
            }
        }
    }
}
