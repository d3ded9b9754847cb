/*
 * Base for wheel adapters that keeps the registered observers and gives no empty item.
 */
package com.hd123.tms.zjlh.widget.wheelview;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the wheels that watch this adapter and tells them when its items change.
 */
public abstract class AbstractWheelAdapter implements WheelViewAdapter {
    private List<DataSetObserver> mObservers = new ArrayList<>();

    @Override
    public View getEmptyItem(View convertView, ViewGroup parent) {
        // Null makes WheelView put a blank view in rows outside a non-cyclic wheel.
        return null;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        mObservers.add(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        mObservers.remove(observer);
    }

    /** 数据改变，滚轮按新的数据重建 */
    protected void notifyDataChangedEvent() {
        // Iterates over a copy, so an observer may unregister during onChanged without breaking
        // the loop.
        for (DataSetObserver observer : new ArrayList<>(mObservers)) {
            observer.onChanged();
        }
    }
}
