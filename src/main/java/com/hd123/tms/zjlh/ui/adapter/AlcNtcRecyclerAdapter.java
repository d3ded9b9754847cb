/*
 * Adapter for the notice bill list, built on LoadMoreRecyclerAdapter. It supplies the row layout
 * and binds the bill number and state text, while the footer and click handling come from the base
 * class.
 */
package com.hd123.tms.zjlh.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.hd123.tms.zjlh.R;
import com.hd123.tms.zjlh.model.store.AlcNtcBillShown;

import java.util.List;

/**
 * 配货通知单列表：单号与状态
 */
public class AlcNtcRecyclerAdapter extends LoadMoreRecyclerAdapter<AlcNtcBillShown> {

    // 与任务列表相同，配货通知单页面按任务列表的页大小判断最后一页
    public static final int PAGE_SIZE = TasksRecyclerAdapter.PAGE_SIZE;

    public AlcNtcRecyclerAdapter(Context context, List<AlcNtcBillShown> data) {
        super(context, data);
    }

    @Override
    protected int getItemLayout() {
        return R.layout.item_alcntc;
    }

    /**
     * The state is shown as the string already prepared in AlcNtcBillShown.
     */
    @Override
    protected void bindItem(View itemView, AlcNtcBillShown item) {
        ((TextView) itemView.findViewById(R.id.tv_alcntc_bill_number)).setText(item.getBillNumber());
        ((TextView) itemView.findViewById(R.id.tv_alcntc_state)).setText(item.getState());
    }
}
