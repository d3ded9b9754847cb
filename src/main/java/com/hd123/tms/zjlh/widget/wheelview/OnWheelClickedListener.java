package com.hd123.tms.zjlh.widget.wheelview;

/**
 * 滚轮点击监听
 */
public interface OnWheelClickedListener {
    /**
     * 点击滚轮item时调用   
     */
    void onItemClicked(WheelView wheel, int itemIndex);
}
