package com.hd123.tms.zjlh.widget.wheelview;

/**
 * 滚动监听
 */
public interface OnWheelScrollListener {
    /**
     * 滚动开始时调用
     */
    void onScrollingStarted(WheelView wheel);

    /**
     * 滚动结束时调用
     */
    void onScrollingFinished(WheelView wheel);
}
