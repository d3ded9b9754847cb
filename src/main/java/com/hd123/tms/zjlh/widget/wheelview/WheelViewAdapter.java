/*
 * Declares what a wheel draws from: an item view per index, with an optional view to reuse, an
 * item count, a view for an empty slot, and registration of data-set observers.
 */
package com.hd123.tms.zjlh.widget.wheelview;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

public interface WheelViewAdapter {
	View getItem(int index, View convertView, ViewGroup parent);

	int getItemsCount();

	void registerDataSetObserver(DataSetObserver observer);

	void unregisterDataSetObserver(DataSetObserver observer);

	View getEmptyItem(View convertView, ViewGroup parent);
}
