package com.hd123.tms.zjlh.widget.wheelview;

/**
 * 滑动监听
 */
public interface OnWheelChangedListener {
    /**
     * 滚轮被改变时调用
     */
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
