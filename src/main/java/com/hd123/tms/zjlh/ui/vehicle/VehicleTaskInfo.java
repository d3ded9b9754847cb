/*
 * Shows one delivery task's detail screen. It loads the task named by the "taskId" intent extra
 * whenever the screen resumes or is pulled down, then rebuilds the title, the two action buttons
 * and one row per task item from that task. Which buttons appear and which rows open a
 * delivery-detail screen depend on the login's org type, user type, org id and user id, all read
 * through JWTUtil. The execute button departs the vehicle, starts GPS tracing and hands off to the
 * ongoing-task screen. The finish button asks for confirmation, finishes the task and closes this
 * screen.
 */
package com.hd123.tms.zjlh.ui.vehicle;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hd123.tms.zjlh.R;
import com.hd123.tms.zjlh.baseView.BaseDetailActivity;
import com.hd123.tms.zjlh.http.rest.Cases.TMSCase;
import com.hd123.tms.zjlh.http.rest.Util.HttpSubscriber;
import com.hd123.tms.zjlh.model.ActionResult;
import com.hd123.tms.zjlh.model.OrgType;
import com.hd123.tms.zjlh.model.Vehicle.StoreAddress;
import com.hd123.tms.zjlh.model.Vehicle.Task;
import com.hd123.tms.zjlh.model.Vehicle.TaskItem;
import com.hd123.tms.zjlh.model.Vehicle.TaskItemState;
import com.hd123.tms.zjlh.model.Vehicle.TaskItemType;
import com.hd123.tms.zjlh.model.Vehicle.TaskState;
import com.hd123.tms.zjlh.util.BaiduMapService;
import com.hd123.tms.zjlh.util.JWTUtil;
import com.hd123.tms.zjlh.util.UIUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class VehicleTaskInfo extends BaseDetailActivity implements View.OnClickListener {

    private TextView tvNoRecord;
    private TextView btnExecute;
    private TextView btnFinish;
    private LinearLayout llStores;
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Task from the last successful load. It is null until a load succeeds and is read by the
     * button handlers and startTrace.
     */
    private Task task;
    /**
     * Starts empty and is replaced by the loaded task's items on each success, so showTaskInfo
     * always iterates the latest items.
     */
    private List<TaskItem> taskItemList;
    /**
     * Rebuilt on every render with one store id and address per task item, in item order.
     */
    private List<StoreAddress> storeAddresses;

    @Override
    protected void initViews() {
        super.initViews();
        setContentView(R.layout.activity_task_info);
        tvNoRecord = (TextView) findViewById(R.id.txtNoRecord);
        btnExecute = (TextView) findViewById(R.id.tv_execute);
        btnFinish = (TextView) findViewById(R.id.tv_finish);
        llStores = (LinearLayout) findViewById(R.id.ll_stores);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.layout_swipe_refresh);
        swipeRefreshLayout.setColorSchemeResources(R.color.color_theme);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Swipe stays enabled (this screen never turns it off), so a pull during a load
                // starts a second request. The spinner is hidden at once either way.
                if (swipeRefreshLayout.isEnabled()) {
                    refreshView();
                }
                swipeRefreshLayout.setRefreshing(false);
            }
        });
        btnExecute.setOnClickListener(this);
        btnFinish.setOnClickListener(this);
        storeAddresses = new ArrayList<>();
        taskItemList = new ArrayList<>();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, so coming back from the detail, QR or confirm flows shows the
        // task's current state.
        refreshView();
    }

    /**
     * 刷新视图
     */
    private void refreshView() {
        // The id comes from the launching intent, so every refresh, including a swipe, fetches the
        // same task.
        String taskId = (String) getIntent().getSerializableExtra("taskId");
        //初始化
        mTitleBar.setLeftVisible(true);
        // Both buttons are hidden before the request so that only showTaskInfo decides which
        // reappear, based on the freshly loaded state. A failed load leaves them hidden.
        btnExecute.setVisibility(View.GONE);
        btnFinish.setVisibility(View.GONE);
        getTaskInfo(taskId);
    }

    private void getTaskInfo(String taskId) {
        // Only Delivery items are requested. A failure only re-enables the swipe gesture and keeps
        // the rows already drawn.
        new TMSCase().getTaskById(taskId, TaskItemType.Delivery, new HttpSubscriber<Task>(this) {
            @Override
            public void onFailure(String errorMsg, Task response) {
                swipeRefreshLayout.setEnabled(true);
            }

            @Override
            public void onSuccess(Task response) {
                task = response;
                taskItemList = task.getItems();
                showTaskInfo();
            }
        });
    }

    /**
     * 按钮事件
     */
    @Override
    public void onClick(View v) {
        if (v == btnExecute) {
            driveOut();
        } else if (v == btnFinish) {
            UIUtil.showConfirm(VehicleTaskInfo.this, "是否完成任务？", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finishTask();
                }
            });
        }
    }

    /**
     * 出车
     */
    private void driveOut() {
        // Uses the task from the last load. The button can only be visible after a load succeeded,
        // so task is set here.
        new TMSCase().driveOut(task.getId(), new HttpSubscriber<Task>(this) {
            @Override
            public void onFailure(String errorMsg, Task response) {

            }

            @Override
            public void onSuccess(Task response) {
                UIUtil.toastShort(VehicleTaskInfo.this, "出车成功！");
                //启动GPS跟踪
                startTrace();
                // Asks the server to compute drive time using the login's company id and the
                // task's DC id. Both outcomes close this screen and open VehicleTaskInfoOngoing
                // for the same task id, so a failure here does not block the hand-off.
                new TMSCase().caculateDriveTime(task.getId(), JWTUtil.getLoginInfo("companyUuid"),
                        task.getDc().getUuid(), null,
                        new HttpSubscriber<ActionResult>() {
                            @Override
                            public void onFailure(String errorMsg, ActionResult response) {
                                finish();
                                Intent intent = new Intent(VehicleTaskInfo.this,
                                        VehicleTaskInfoOngoing.class);
                                intent.putExtra("taskId", task.getId());
                                startActivity(intent);
                            }

                            @Override
                            public void onSuccess(ActionResult response) {
                                finish();
                                Intent intent = new Intent(VehicleTaskInfo.this,
                                        VehicleTaskInfoOngoing.class);
                                intent.putExtra("taskId", task.getId());
                                startActivity(intent);
                            }
                        });
            }
        });

    }

    /**
     * 完成任务
     */
    private void finishTask() {
        // On success the screen closes. On failure it stays open with the buttons unchanged, so
        // the user can retry.
        new TMSCase().finish(task.getId(), new HttpSubscriber<ActionResult>(this) {
            @Override
            public void onFailure(String errorMsg, ActionResult response) {
                UIUtil.toastShort(VehicleTaskInfo.this, "完成任务失败！");
            }

            @Override
            public void onSuccess(ActionResult response) {
                UIUtil.toastShort(VehicleTaskInfo.this, "任务已完成！");
                finish();
            }
        });
    }

    private void startTrace() {
        // Tracing is keyed by the loaded task's vehicle number, ship bill number and task id.
        BaiduMapService.getInstance()
                .startTrace(task.getVehicleNum(), task.getShipBillNumber(), task.getId());
    }

    /**
     * 显示任务信息
     */
    private void showTaskInfo() {
        // The state's caption is the default title. An Initial task instead gets "待出车", a QR icon
        // on the right, and a title-bar listener that opens VehicleHandoverQrCode with
        // "StoreHandOverBill-" plus the ship bill number as extra "qrcode".
        mTitleBar.setTitle(task.getState().getCaption());
        if (task.getState().equals(TaskState.Initial)) {
            mTitleBar.setTitle("待出车");
            mTitleBar.setRightVisiable(View.VISIBLE);
            mTitleBar.setRightImage(R.mipmap.ic_qrcode);
            mTitleBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(VehicleTaskInfo.this, VehicleHandoverQrCode.class);
                    intent.putExtra("qrcode", "StoreHandOverBill-" + task.getShipBillNumber());
                    startActivity(intent);
                }
            });
        }
        //出车按钮
        if (OrgType.CARRIER.name().equals(JWTUtil.getLoginInfo("orgType")) &&
                task.getDriver().getUuid().equals(JWTUtil.getLoginInfo("userUuid"))
                && TaskState.Initial.equals(task.getState())) {
            // Shown only when the login belongs to a carrier org, is this task's driver, and the
            // task is still Initial.
            btnExecute.setVisibility(View.VISIBLE);
        }
        //完成任务按钮
        if (OrgType.DC.name().equals(JWTUtil.getLoginInfo("orgType")) &&
                "ADMIN".equals(JWTUtil.getLoginInfo("userType"))
                && !TaskState.Finished.equals(task.getState())) {
            // Shown for a DC admin on any task that is not yet Finished.
            btnFinish.setVisibility(View.VISIBLE);
        }
        tvNoRecord.setVisibility(View.GONE);

        // Rows and addresses are cleared before rebuilding, so repeated loads replace the list
        // instead of appending to it.
        llStores.removeAllViews();
        storeAddresses.clear();
        for (int i = 0; i < taskItemList.size(); i++) {
            final TaskItem taskItem = taskItemList.get(i);
            StoreAddress storeAddress = new StoreAddress();
            storeAddress.setStoreUuid(taskItem.getTargetNode().getUuid());
            storeAddress.setAddress(taskItem.getTargetNodeAddress());
            storeAddresses.add(storeAddress);

            View view = LayoutInflater.from(this).inflate(R.layout.item_task_info, null);
            View lineUp = view.findViewById(R.id.line_up);
            TextView tvStore = (TextView) view.findViewById(R.id.tv_store);
            TextView tvLine = (TextView) view.findViewById(R.id.tv_line);
            TextView tvTime = (TextView) view.findViewById(R.id.tv_time);
            TextView lableLine = (TextView) view.findViewById(R.id.label_line);
            View lineDown = view.findViewById(R.id.line_down);
            View lineBottom = view.findViewById(R.id.line_bottom);
            ImageView imgState = (ImageView) view.findViewById(R.id.img_state);

            // The line label and its value are shown only to store logins.
            if (OrgType.STORE.name().equals(JWTUtil.getLoginInfo("orgType"))) {
                lableLine.setVisibility(View.VISIBLE);
                tvLine.setVisibility(View.VISIBLE);
            }

            // Finished items show one icon. Initial items show a GPS icon when the target node is
            // the login's own org and a grey loading icon otherwise. Any other state shows the
            // prepare icon.
            if (TaskItemState.Finished.equals(taskItem.getState())) {
                imgState.setImageResource(R.mipmap.ic_get_nor);
            } else if (TaskItemState.Initial.equals(taskItem.getState())) {
                if (JWTUtil.getLoginInfo("orgUuid")
                        .equals(taskItem.getTargetNode().getUuid())) {
                    imgState.setImageResource(R.mipmap.ic_gps_nor);
                } else {
                    imgState.setImageResource(R.mipmap.ic_loading_grey);
                }
            } else {
                imgState.setImageResource(R.mipmap.ic_get_prepare);
            }

            // The first row hides its upper connector and the last row hides both lower ones. With
            // a single item, all three are hidden.
            if (i == 0) {
                lineUp.setVisibility(View.GONE);
            }
            if (i == taskItemList.size() - 1) {
                lineDown.setVisibility(View.GONE);
                lineBottom.setVisibility(View.GONE);
            }
            tvStore.setText(taskItem.getTargetNode().getName() + "[" + taskItem.getTargetNode().getCode() + "]");
            tvLine.setText(taskItem.getSerialArchLine());
            // Only the clock time is shown, always labelled as today. For example, 14:05 on any
            // date shows "预计 今日14:05".
            if (taskItem.getWillDeliveryedTime() == null) {
                tvTime.setText("");
            } else {
                tvTime.setText("预计 今日" + new SimpleDateFormat("HH:mm").format(taskItem.getWillDeliveryedTime()));
            }

            //配送明细入口
            if (OrgType.STORE.name().equals(JWTUtil.getLoginInfo("orgType"))) {
                // Store logins can open the detail screen only for rows whose target node is their
                // own org.
                if (JWTUtil.getLoginInfo("orgUuid")
                        .equals(taskItem.getTargetNode().getUuid())) {
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(VehicleTaskInfo.this, VehicleDistributionInfo.class);
                            intent.putExtra("taskItemId", taskItem.getId());
                            startActivity(intent);
                        }
                    });
                }
            } else if (OrgType.DC.name().equals(JWTUtil.getLoginInfo("orgType"))
                    || OrgType.CARRIER.name().equals(JWTUtil.getLoginInfo("orgType"))
                    && "ADMIN".equals(JWTUtil.getLoginInfo("userType"))) {
                // By Java operator precedence the condition above reads as DC, or CARRIER together
                // with ADMIN. For those logins every row opens the detail screen.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(VehicleTaskInfo.this, VehicleDistributionInfo.class);
                        intent.putExtra("taskItemId", taskItem.getId());
                        startActivity(intent);
                    }
                });
            } else if ("ADMIN".equals(JWTUtil.getLoginInfo("userType"))) {
                // Reached by an ADMIN whose org type is none of STORE, DC or CARRIER. Rows open
                // detail only when that user is the task's driver.
                if (task.getDriver().getUuid().equals(JWTUtil.getLoginInfo("userUuid"))) {
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(VehicleTaskInfo.this, VehicleDistributionInfo.class);
                            intent.putExtra("taskItemId", taskItem.getId());
                            startActivity(intent);
                        }
                    });
                }
            } else {
                // Every remaining login, for example a non-admin carrier, can open every row.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(VehicleTaskInfo.this, VehicleDistributionInfo.class);
                        intent.putExtra("taskItemId", taskItem.getId());
                        startActivity(intent);
                    }
                });
            }


            llStores.addView(view);
        }
        // Re-enables swipe after a successful render, the same way the failure path does.
        swipeRefreshLayout.setEnabled(true);
    }

}
