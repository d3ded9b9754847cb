/*
 * Shows a task passed in the "TaskInfo" extra and decides whether to offer a locate button that
 * opens LocationMap. initData first fills the text views through getTaskInfo, which also starts an
 * asynchronous lookup of the vehicle type. It then sets the button's visibility from the login
 * info. A store login keeps the button only when one of the task's items targets its own org, and
 * that item is kept in taskItem for showLocation. Any other login keeps it only if it is an admin
 * who is not the task's driver and the task is not finished.
 */
package com.hd123.tms.zjlh.ui.vehicle;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.hd123.tms.zjlh.R;
import com.hd123.tms.zjlh.baseView.BaseDetailActivity;
import com.hd123.tms.zjlh.http.rest.Cases.BasicCase;
import com.hd123.tms.zjlh.http.rest.Util.HttpSubscriber;
import com.hd123.tms.zjlh.model.Vehicle.Task;
import com.hd123.tms.zjlh.model.Vehicle.TaskItem;
import com.hd123.tms.zjlh.model.Vehicle.TaskState;
import com.hd123.tms.zjlh.model.Vehicle.Vehicle;
import com.hd123.tms.zjlh.ui.store.LocationMap;
import com.hd123.tms.zjlh.util.JWTUtil;

/**
 * 车辆信息
 */

public class VehicleInfo extends BaseDetailActivity implements View.OnClickListener {
    private TextView tv_taskid;
    private TextView tv_state;
    private TextView tv_vehicle;
    private TextView tv_type;
    private TextView tv_driver;
    private TextView tv_phone;
    private TextView tv_attendant;
    private TextView tv_phone2;
    private TextView btnLocate;

    /**
     * Read from the intent in getTaskInfo; the visibility checks and showLocation depend on it.
     */
    private Task taskInfo;
    /**
     * Set only for store logins, to the item whose target node is the login's org.
     */
    private TaskItem taskItem;

    @Override
    protected void initViews() {
        super.initViews();
        setContentView(R.layout.activity_vehicle_info);
        tv_taskid = (TextView) findViewById(R.id.tv_taskid);
        tv_state = (TextView) findViewById(R.id.tv_state);
        tv_vehicle = (TextView) findViewById(R.id.tv_vehicle);
        tv_type = (TextView) findViewById(R.id.tv_type);
        tv_driver = (TextView) findViewById(R.id.tv_driver);
        tv_phone = (TextView) findViewById(R.id.tv_phone);
        tv_attendant = (TextView) findViewById(R.id.tv_attendant);
        tv_phone2 = (TextView) findViewById(R.id.tv_phone2);
        btnLocate = (TextView)findViewById(R.id.tv_locate);
        mTitleBar.setTitle("车辆信息");
        mTitleBar.setLeftVisible(true);

        btnLocate.setOnClickListener(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {//根据userType userUuid taskState控制定位按钮显示

        // Must come first because the visibility checks below read taskInfo.
        getTaskInfo();
        if ("STORE".equals(JWTUtil.getLoginInfo("orgType"))) {//门店显示，获取自己的经纬度地址
            taskItem = getSelfInfo();
            if (taskItem == null) {
                // Hiding the button here is what keeps showLocation from reading a null taskItem
                // for store logins.
                btnLocate.setVisibility(View.GONE);
            }
        } else {
            if (!"ADMIN".equals(JWTUtil.getLoginInfo("userType"))) {//非管理员不显示
                btnLocate.setVisibility(View.GONE);
            }
            // For example, an admin whose userUuid equals the driver's uuid, or any admin on a
            // Finished task, loses the button; any other admin keeps it.
            if ("ADMIN".equals(JWTUtil.getLoginInfo("userType"))
                    && (JWTUtil.getLoginInfo("userUuid").equals(taskInfo.getDriver().getUuid())
                    || TaskState.Finished.name().equals(taskInfo.getState().name()))) {//管理员本人为司机或任务已完成时不显示
                btnLocate.setVisibility(View.GONE);
            }
        }
    }

    private void getTaskInfo() {
        taskInfo = (Task) getIntent().getSerializableExtra("TaskInfo");
        tv_taskid.setText(taskInfo.getShipBillNumber());
        tv_state.setText(taskInfo.getState().getCaption());
        tv_vehicle.setText(taskInfo.getVehicleNum());
        tv_driver.setText(taskInfo.getDriver().getName());
        tv_phone.setText(taskInfo.getDriverPhone());
        tv_attendant.setText(taskInfo.getDriver().getName());
        tv_phone2.setText(taskInfo.getDriverPhone());
        getVehicleType(taskInfo.getVehicleNum());
    }

    private void getVehicleType(String vehicleNum) {
        // The type field stays blank until this response arrives, and stays blank on failure.
        new BasicCase().getVehicleType(vehicleNum, taskInfo.getCarrier().getUuid(), new HttpSubscriber<Vehicle>() {
            @Override
            public void onSuccess(Vehicle response) {
                tv_type.setText(response.getVehicleType().getName());
            }

            @Override
            public void onFailure(String msg, Vehicle response) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == btnLocate) {
            showLocation();
        }
    }

    private void showLocation(){
        Intent intent = new Intent(this, LocationMap.class);

        intent.putExtra("vehicleNum", taskInfo.getVehicleNum());
        intent.putExtra("shipBillNumber", taskInfo.getShipBillNumber());

        if ("STORE".equals(JWTUtil.getLoginInfo("orgType"))) {//门店显示，获取自己的经纬度地址
            intent.putExtra("storeName", taskItem.getTargetNode().getName());
            intent.putExtra("storeAddress", taskItem.getTargetNodeAddress());
            intent.putExtra("latitude", taskItem.getLatitude());
            intent.putExtra("longitude", taskItem.getLongitude());
        } else if ("ADMIN".equals(JWTUtil.getLoginInfo("userType"))) {
            intent.putExtra("storeName", "");
            intent.putExtra("storeCity", "");
            intent.putExtra("storeAddress", "");
        }
        startActivity(intent);
    }

    private TaskItem getSelfInfo() {
        TaskItem result = null;
        // The loop does not stop at a match, so when several items target this org the last one
        // wins.
        for (TaskItem taskItem : taskInfo.getItems()) {
            if (taskItem.getTargetNode().getUuid().equals(JWTUtil.getLoginInfo("orgUuid"))) {
                result = taskItem;
            }
        }
        return result;
    }
}
