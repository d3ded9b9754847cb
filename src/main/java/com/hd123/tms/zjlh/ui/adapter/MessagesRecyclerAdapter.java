/*
 * Adapter for the notice message list on top of LoadMoreRecyclerAdapter. It binds each
 * AliyunNotice into the message row and leaves the footer and clicks to the base class.
 */
package com.hd123.tms.zjlh.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.hd123.tms.zjlh.R;
import com.hd123.tms.zjlh.model.Account.AliyunNotice;
import com.hd123.tms.zjlh.model.OrgType;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * 消息列表：类别、标题、内容、时间。供应商的消息是订单消息，其他组织（包括未设置组织类型的）是任务消息。
 */
public class MessagesRecyclerAdapter extends LoadMoreRecyclerAdapter<AliyunNotice> {

    /**
     * Page length for loading messages. AlcNtcRecyclerAdapter does not use this value; it reuses
     * the task list's.
     */
    public static final int PAGE_SIZE = 10;

    public MessagesRecyclerAdapter(Context context, List<AliyunNotice> data) {
        super(context, data);
    }

    @Override
    protected int getItemLayout() {
        return R.layout.item_message;
    }

    /**
     * orgType is compared with the enum name, so it must be exactly "VENDOR" to count as an order
     * message. A null create time shows empty text; otherwise a new formatter is made per bind,
     * using the device's default time zone.
     */
    @Override
    protected void bindItem(View itemView, AliyunNotice item) {
        ((TextView) itemView.findViewById(R.id.tv_message_type)).setText(
                OrgType.VENDOR.name().equals(item.getOrgType()) ? "订单消息" : "任务消息");
        ((TextView) itemView.findViewById(R.id.tv_message_title)).setText(item.getTitle());
        ((TextView) itemView.findViewById(R.id.tv_message_content)).setText(item.getContent());
        ((TextView) itemView.findViewById(R.id.tv_message_time)).setText(item.getCreateTime() == null ? ""
                : new SimpleDateFormat("yyyy-MM-dd HH:mm").format(item.getCreateTime()));
    }
}
