/*
 * Declares a text item source: each item's string by index, the item count and a maximum length.
 */
package com.hd123.tms.zjlh.widget.wheelview;

public interface WheelAdapter {
	String getItem(int index);

	int getItemsCount();

	int getMaximumLength();
}
