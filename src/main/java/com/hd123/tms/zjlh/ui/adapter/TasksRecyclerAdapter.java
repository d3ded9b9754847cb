/*
 * Adapter for the task list on top of LoadMoreRecyclerAdapter. It binds the title, bill label,
 * task number and expected time from TaskShown, and the base class handles the footer and clicks.
 */
package com.hd123.tms.zjlh.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.hd123.tms.zjlh.R;
import com.hd123.tms.zjlh.model.Vehicle.TaskShown;

import java.util.List;

/**
 * 任务列表：标题、单号名称与单号、预计送达时间
 */
public class TasksRecyclerAdapter extends LoadMoreRecyclerAdapter<TaskShown> {

    /**
     * Also reused by AlcNtcRecyclerAdapter, so changing it changes that list's paging as well.
     */
    public static final int PAGE_SIZE = 10;

    public TasksRecyclerAdapter(Context context, List<TaskShown> data) {
        super(context, data);
    }

    @Override
    protected int getItemLayout() {
        return R.layout.item_task;
    }

    @Override
    protected void bindItem(View itemView, TaskShown item) {
        ((TextView) itemView.findViewById(R.id.tv_task_title)).setText(item.getTitle());
        ((TextView) itemView.findViewById(R.id.tv_task_bill_name)).setText(item.getBillName());
        ((TextView) itemView.findViewById(R.id.tv_task_id)).setText(item.getTaskId());
        TextView tvExceptTime = (TextView) itemView.findViewById(R.id.tv_task_except_time);
        tvExceptTime.setText(item.getExceptTime());
        // The visibility int is applied directly, so 0 (View.VISIBLE) shows the time and GONE
        // hides it.
        tvExceptTime.setVisibility(item.getVisible());
    }
}
