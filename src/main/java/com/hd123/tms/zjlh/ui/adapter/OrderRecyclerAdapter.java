/*
 * Adapter for the vendor order list on top of LoadMoreRecyclerAdapter. It binds the distribution
 * center name, bill number, booking time and a state name into each row, and the base class
 * handles the footer and clicks.
 */
package com.hd123.tms.zjlh.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.hd123.tms.zjlh.R;
import com.hd123.tms.zjlh.model.Vendor.OrderShown;
import com.hd123.tms.zjlh.model.Vendor.OrderState;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * 订单列表：分中心、单号、预约时间、状态
 */
public class OrderRecyclerAdapter extends LoadMoreRecyclerAdapter<OrderShown> {

    /**
     * Page length for order loading; it has the same value as the other lists but is a separate
     * constant.
     */
    public static final int PAGE_SIZE = 10;

    public OrderRecyclerAdapter(Context context, List<OrderShown> data) {
        super(context, data);
    }

    @Override
    protected int getItemLayout() {
        return R.layout.item_order;
    }

    /**
     * A null booking time shows empty text; otherwise it is formatted to the minute with a new
     * formatter per bind.
     */
    @Override
    protected void bindItem(View itemView, OrderShown item) {
        ((TextView) itemView.findViewById(R.id.tv_order_dc)).setText(item.getDcName());
        ((TextView) itemView.findViewById(R.id.tv_order_bill_num)).setText(item.getBillNum());
        ((TextView) itemView.findViewById(R.id.tv_order_book_time)).setText(item.getBookTime() == null ? ""
                : new SimpleDateFormat("yyyy-MM-dd HH:mm").format(item.getBookTime()));
        ((TextView) itemView.findViewById(R.id.tv_order_state)).setText(getStateName(item.getState()));
    }

    /**
     * Maps the four known state codes to their display names by calling equals on each constant. A
     * code matching none of them is returned unchanged, so it still shows.
     */
    private String getStateName(String state) {
        if (OrderState.initial.equals(state)) {
            return OrderState.initialName;
        } else if (OrderState.booking.equals(state)) {
            return OrderState.bookingName;
        } else if (OrderState.booked.equals(state)) {
            return OrderState.bookedName;
        } else if (OrderState.aborted.equals(state)) {
            return OrderState.abortedName;
        }
        return state;
    }
}
