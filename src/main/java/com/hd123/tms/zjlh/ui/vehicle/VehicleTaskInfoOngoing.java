/*
 * Shows one delivery task that is in progress and lets the driver or a store user hand over each
 * stop. Each onResume reads the task id from the intent and fetches the task, and showTaskInfo
 * rebuilds one row per stop through addStoreItems. Each row's buttons and click targets depend on
 * the login's org type, user type and ids. A driver's scan handover runs BarcodeActivity, then
 * onActivityResult splits the result and checkStore compares it with a code built from the stop
 * and the clock. Then confirmHandover and noticeStoreReceive call the server before the recovery
 * screen opens. The fields inProgressItem, scanResult and storeUserId carry the chosen stop and
 * the scan between these steps, so the stop must be set before the scan result comes back.
 */
package com.hd123.tms.zjlh.ui.vehicle;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hd123.tms.zjlh.R;
import com.hd123.tms.zjlh.baseView.BaseDetailActivity;
import com.hd123.tms.zjlh.http.rest.Cases.BasicCase;
import com.hd123.tms.zjlh.http.rest.Cases.TMSCase;
import com.hd123.tms.zjlh.http.rest.Util.HttpSubscriber;
import com.hd123.tms.zjlh.model.ActionResult;
import com.hd123.tms.zjlh.model.OrgType;
import com.hd123.tms.zjlh.model.Vehicle.Store;
import com.hd123.tms.zjlh.model.Vehicle.Task;
import com.hd123.tms.zjlh.model.Vehicle.TaskItem;
import com.hd123.tms.zjlh.model.Vehicle.TaskItemState;
import com.hd123.tms.zjlh.model.Vehicle.TaskItemType;
import com.hd123.tms.zjlh.model.Vehicle.TaskState;
import com.hd123.tms.zjlh.ui.BarcodeActivity;
import com.hd123.tms.zjlh.ui.store.StoreQrCodeActivity;
import com.hd123.tms.zjlh.util.BaiduMapService;
import com.hd123.tms.zjlh.util.JWTUtil;
import com.hd123.tms.zjlh.util.LocationUtils;
import com.hd123.tms.zjlh.util.UIUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.xutils.common.util.MD5;

/**
 * @desc 车辆任务详情（进行中）
 */
public class VehicleTaskInfoOngoing extends BaseDetailActivity implements View.OnClickListener{

    /**
     * Request code for BarcodeActivity; onActivityResult only acts on results that carry this
     * code.
     */
    private final int SCAN_QRCODE_INTENT = 0;

    private LinearLayout llVehicleInfo;
    private LinearLayout llStores;
    /**
     * Reassigned for every row that addStoreItems builds, so after a rebuild it points at the last
     * row's button. Each row's listeners are bound to that row's own view while it is being built.
     */
    private TextView handoverBtn;
    private Button tv_go_back;
    private TextView btnFinish;
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Latest task from getTaskById. It stays null until the first response, and showTaskInfo draws
     * nothing while it is null.
     */
    private Task task;
    /**
     * First holds the raw scan text, then only the part before the marker once onActivityResult
     * has split it. checkStore and confirmHandover read that shortened value.
     */
    private String scanResult;
    /**
     * Taken from the scanned text and sent to both server calls of the scan handover.
     */
    private String storeUserId;
    /**
     * Stop being handed over. driverHandover sets it, and so does addStoreItems for a store user's
     * own stop. The handover dialog, the scan handling and both server calls then read it.
     */
    private TaskItem inProgressItem;
    private String taskId;
    private String orgType;

    private TextView viewStoreInfoBtn;
    /**
     * Expected scan code, rebuilt by genStoreQrCode on every check.
     */
    private String storeCode;

    /**
     * Earth radius in kilometres, used by getDistance.
     */
    private static final double EARTH_RADIUS = 6378.137;
    /**
     * Index picked in the map-app dialog. It is reset to 0 each time the dialog opens so it
     * matches the preselected first entry.
     */
    private int yourChoice = 0;
    /**
     * Index picked in the handover-type dialog: 0 means scan, 1 means location.
     */
    private int yourChoiceType = 0;

    @Override
    protected void initViews() {
        super.initViews();
        setContentView(R.layout.activity_task_info_ongoing);
        // Read once here and compared with OrgType names later, although some checks read the
        // login info again instead.
        orgType = JWTUtil.getLoginInfo("orgType");
        llVehicleInfo = (LinearLayout) findViewById(R.id.ll_vehicle_info);
        llStores = (LinearLayout) findViewById(R.id.ll_stores);
        tv_go_back = (Button) findViewById(R.id.tv_go_back);
        btnFinish = (TextView) findViewById(R.id.tv_go_finish);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.layout_swipe_refresh);
        swipeRefreshLayout.setColorSchemeResources(R.color.color_theme);
        registeListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The task id is read and the task reloaded on every resume, so returning from a handover
        // or recovery screen shows fresh stop states.
        taskId = (String) getIntent().getSerializableExtra("taskId");
        getTaskInfo();
    }

    @Override
    public void onClick(View v) {
        if (v == llVehicleInfo) {
            showVehicleInfo();
        }

        if (v == tv_go_back) {
            goBack();
        }

        if(v == btnFinish){
            // Finishing asks twice: this confirm, then a second one inside finishTask before the
            // server call.
            UIUtil.showConfirm(VehicleTaskInfoOngoing.this, "是否完成任务？", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finishTask();
                }
            });
        }
    }

    private void getTaskInfo() {
        // Only delivery items are requested. A failure is ignored, so the screen keeps whatever
        // rows it already shows.
        new TMSCase().getTaskById(taskId, TaskItemType.Delivery, new HttpSubscriber<Task>(VehicleTaskInfoOngoing.this) {
            @Override
            public void onSuccess(Task response) {
                task = response;
                showTaskInfo();
            }

            @Override
            public void onFailure(String errorMsg, Task response) {
            }
        });
    }

    private void registeListener() {
        llVehicleInfo.setOnClickListener(VehicleTaskInfoOngoing.this);
        tv_go_back.setOnClickListener(VehicleTaskInfoOngoing.this);
        btnFinish.setOnClickListener(VehicleTaskInfoOngoing.this);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getTaskInfo();
                // Stops the spinner at once instead of waiting for getTaskInfo's response.
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    /*跳到门店信息*/
    private void viewStoreInfo(TaskItem item) {
        // Opens the distribution info screen with the stop id and the task driver's uuid.
        Intent intent = new Intent(this, VehicleDistributionInfo.class);
        intent.putExtra("taskItemId", item.getId());
        intent.putExtra("taskDriverUuid", task.getDriver().getUuid());
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null result, as when the scan screen closes without a result, leaves all handover
        // state unchanged.
        if (data == null) {
            return;
        }
        if (requestCode == SCAN_QRCODE_INTENT) {
            //拿到扫描结果
            scanResult = data.getExtras().getString("ScanResult");
            // The scanned text must contain the marker "userUuid": everything after it (8 is the
            // marker's length) is the store user's id, and everything before it is the store code
            // that checkStore compares. A code without the marker is no store's code.
            if (!scanResult.contains("userUuid")) {
                UIUtil.showMsgDialog(this, "交接失败", "交接门店错误！", "我知道了");
                return;
            }
            // Example: for the scan "S001userUuidabc", indexOf gives 4, so storeUserId becomes
            // "abc" and scanResult becomes "S001".
            storeUserId = scanResult.substring(scanResult.indexOf("userUuid") + 8, scanResult.length());
            scanResult = scanResult.substring(0, scanResult.indexOf("userUuid"));
            //拿到扫码结果，判断是否正确
            confirmHandover();
        }
    }

    /**
     * 生成门店二维码内容（门店编号+"&&"+年月日时分）
     */
    private void genStoreQrCode() {
        // The code is the stop's node code, then "&&", then the formatted time without its last
        // character, which is the minute's units digit. If the minute is 37, the text ends in
        // ":37" and is cut to ":3". Any code made from minute 30 to 39 of the same hour therefore
        // matches, but codes made on either side of a ten-minute boundary do not.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHH:mm");
        String timeStr = formatter.format(new Date());
        storeCode = inProgressItem.getTargetNode().getCode() + "&&"
                + timeStr.substring(0, timeStr.length() - 1);
    }

    /**
     * 验证门店二维码内容
     */
    private boolean checkStore() {
        // Depends on inProgressItem being the stop chosen before the scan, because the expected
        // code comes from its node code. The comparison is exact and case-sensitive.
        genStoreQrCode();
        if (scanResult.equals(storeCode)) {
            return true;
        }else{
            UIUtil.showMsgDialog(this, "交接失败", "交接门店错误！", "我知道了");
            return false;
        }
    }

    private static double rad(double d) {
        // Converts degrees to radians, for example 180 to π.
        return d * Math.PI / 180.0;
    }

    public static double getDistance(double lat1, double lng1, double lat2, double lng2) {
        // Haversine formula: the central angle between the two points, times EARTH_RADIUS, gives
        // the distance in kilometres.
        double radLat1 = rad(lat1);
        double radLat2 = rad(lat2);
        double latDifference = radLat1 - radLat2;
        double lngDifference = rad(lng1) - rad(lng2);
        double distance = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(latDifference / 2), 2) + Math.cos(radLat1) * Math.cos(radLat2)
                * Math.pow(Math.sin(lngDifference / 2), 2)));
        distance = distance * EARTH_RADIUS;
        // Rounds to four decimals in kilometres (0.1 m), then converts to metres. Example:
        // 0.00123456 km becomes 12.3456, rounds to 12, then 0.0012 km, then 1.2 m.
        distance = Math.round(distance * 10000d) / 10000d;
        distance = distance * 1000;
        return distance;
    }

    /**
     * 验证当前位置与门店的距离是否在1000米内
     */
    private boolean checkDistance(Double latitude, Double longitude) {
        // Starting value; the getDistance result below always replaces it.
        Double distance = 9999.0;
        // Compares the phone position from LocationUtils with the stop coordinates passed in. A
        // distance of exactly 1000 m still passes.
        LocationUtils.MyLocation myLocation = LocationUtils.getMyLocation();
        Double myLatitude = Double.valueOf(myLocation.getLatitude());
        Double myLongitude = Double.valueOf(myLocation.getLongitude());
        distance = getDistance(myLatitude, myLongitude, latitude, longitude);
        if (distance > 1000) {
            return false;
        } else {
            return true;
        }
    }

    private void driverHandover(TaskItem item) {
        // Stores the tapped stop so the dialog, the scan result and the server calls all use the
        // same item.
        inProgressItem = item;
        // The "latitude,longitude" text goes to the recovery screen only when location handover is
        // chosen.
        final String point = String.valueOf(item.getLatitude()) + "," + String.valueOf(item.getLongitude());
        //定位交接状态
        if (item.isLocationHandover() && !TaskItemState.Handovering.equals(inProgressItem.getState())) {
            choiceHandoverType(item, point);
        } else {
            //扫码交接状态
            if (TaskItemState.Deliverying.equals(inProgressItem.getState())) {
                Intent intent = new Intent(this, BarcodeActivity.class);
                startActivityForResult(intent, SCAN_QRCODE_INTENT);
            } else if (!item.isDriverConfirmed()) {
                Intent intent = new Intent(this, VehicleDistributingRecovery.class);
                intent.putExtra("taskItemUuid", inProgressItem.getId());
                //定位点默认为空
                intent.putExtra("point", "");
                startActivity(intent);
            }
        }
    }

    private void storeHandover(TaskItem item) {
        // On the store side, a Handovering stop opens recovery. Any other state shows the store's
        // own QR code for the driver to scan.
        if (TaskItemState.Handovering.equals(item.getState())) {
            Intent intent = new Intent(this, VehicleDistributingRecovery.class);
            intent.putExtra("taskItemUuid", item.getId());
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, StoreQrCodeActivity.class);
            startActivity(intent);
        }
    }

    private void confirmHandover() {
        // A code mismatch ends here with checkStore's dialog. The server gets the MD5 of the
        // shortened code, not the raw scan text.
        if (!checkStore()) return;
        new TMSCase().driverConfirmScan(inProgressItem.getId(), MD5.md5(scanResult), storeUserId, new HttpSubscriber<ActionResult>(VehicleTaskInfoOngoing.this) {
            @Override
            public void onSuccess(ActionResult response) {
                noticeStoreReceive();
            }

            @Override
            public void onFailure(String errorMsg, ActionResult response) {
            }
        });
    }

    private void noticeStoreReceive() {
        // Runs only after driverConfirmScan succeeds. It reports the store scan for the target
        // node, and only a success flag in the response opens the recovery screen.
        new TMSCase().scanStore(inProgressItem.getTargetNode().getUuid(), storeUserId, inProgressItem.getId(), new HttpSubscriber<ActionResult>() {
            @Override
            public void onSuccess(ActionResult response) {
                if (response.isSuccess()) {
                    Intent intent = new Intent(VehicleTaskInfoOngoing.this, VehicleDistributingRecovery.class);
                    intent.putExtra("taskItemUuid", inProgressItem.getId());
                    startActivity(intent);
                } else {
                    UIUtil.toastShort(VehicleTaskInfoOngoing.this, "通知门店失败" + response.getMessage());
                }
            }

            @Override
            public void onFailure(String errorMsg, ActionResult response) {
                UIUtil.toastShort(VehicleTaskInfoOngoing.this, "通知门店失败" + response.getMessage());
            }
        });
    }

    private void goBack() {
        // Only a returned task in state Finished counts as a return. That case shows a toast,
        // stops the Baidu trace and reloads; any other response is silent.
        new TMSCase().driveReturn(taskId, new HttpSubscriber<Task>(VehicleTaskInfoOngoing.this) {
            @Override
            public void onSuccess(Task response) {
                if (response != null && TaskState.Finished.name().equals(response.getState().name())) {
                    UIUtil.toastShort(VehicleTaskInfoOngoing.this, "回车成功！");
                    BaiduMapService.getInstance().stopTrace();
                    getTaskInfo();
                }
            }

            @Override
            public void onFailure(String errorMsg, Task response) {
            }
        });
    }


    private void finishTask() {
        UIUtil.showConfirm(VehicleTaskInfoOngoing.this, "是否确定完成？", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On success the activity closes and the user goes back to the previous screen.
                new TMSCase().finish(taskId, new HttpSubscriber<ActionResult>() {
                    @Override
                    public void onSuccess(ActionResult response) {
                        UIUtil.toastShort(VehicleTaskInfoOngoing.this, "任务完成！");
                        VehicleTaskInfoOngoing.this.finish();
                    }

                    @Override
                    public void onFailure(String errorMsg, ActionResult response) {
                        UIUtil.toastShort(VehicleTaskInfoOngoing.this, "完成任务失败，" + response.getMessage());
                    }
                });
            }
        });
    }

    private void showVehicleInfo() {
        Intent intent = new Intent(this, VehicleInfo.class);
        // Passes the whole task to VehicleInfo under the key "TaskInfo".
        intent.putExtra("TaskInfo", task);
        startActivity(intent);
    }

    private void showMap(String address) {
        // Both map apps installed opens a choice dialog. If only one is installed, its own URI
        // scheme is used; if neither is, the Baidu web geocoder page opens in a browser. The
        // address is inserted into each URI as it is.
        if (isInstallByRead(this, "com.baidu.BaiduMap") && isInstallByRead(this, "com.autonavi.minimap")) {
            choiceDialog(address);
        } else if (isInstallByRead(this, "com.baidu.BaiduMap")) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Uri map_url = Uri.parse("baidumap://map/navi?query=" + address);
            intent.setData(map_url);
            startActivity(intent);
        } else if (isInstallByRead(this, "com.autonavi.minimap")) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Uri map_url = Uri.parse("androidamap://route?dname=" + address + "&t=0");
            intent.setData(map_url);
            startActivity(intent);
        } else {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Uri map_url = Uri.parse("http://api.map.baidu.com/geocoder?address=" + address + "&output=html");
            intent.setData(map_url);
            startActivity(intent);
        }
    }

    /**
     * 扫码或定位交接选择弹窗
     */
    private void choiceHandoverType(final TaskItem item, final String point) {
        // The first entry is preselected and yourChoiceType is reset, so pressing OK without
        // tapping picks scan handover.
        int checkedItem = 0;
        yourChoiceType = 0;
        String[] typeMessages = {"扫码交接", "定位交接"};
        AlertDialog.Builder singleChoiceDialog = new AlertDialog.Builder(this);
        singleChoiceDialog.setTitle("选择交接方式");
        singleChoiceDialog.setSingleChoiceItems(typeMessages, checkedItem, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                yourChoiceType = which;
            }
        });
        singleChoiceDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (yourChoiceType == 0) {
                    Intent intent = new Intent(VehicleTaskInfoOngoing.this, BarcodeActivity.class);
                    startActivityForResult(intent, SCAN_QRCODE_INTENT);
                } else if (yourChoiceType == 1) {
                    // Within 1000 m, recovery opens with the stop's point. Farther away, the user
                    // is offered the exception handover screen instead.
                    if (checkDistance(item.getLatitude(), item.getLongitude())){
                        Intent intent = new Intent(VehicleTaskInfoOngoing.this, VehicleDistributingRecovery.class);
                        intent.putExtra("taskItemUuid", inProgressItem.getId());
                        intent.putExtra("point", point);
                        startActivity(intent);
                    } else {
                        UIUtil.showConfirm(VehicleTaskInfoOngoing.this, "定位交接失败，是否异常交接？", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(VehicleTaskInfoOngoing.this, ExceptionHandover.class);
                                intent.putExtra("taskItemUuid", inProgressItem.getId());
                                startActivity(intent);
                            }
                        });
                    }
                }
            }
        });
        singleChoiceDialog.show();
    }

    /**
     * 打开第三方地图弹窗选择
     */
    private void choiceDialog(final String address) {
        // The first entry is preselected and yourChoice is reset, so pressing OK without tapping
        // opens Baidu Map.
        int checkedItem = 0;
        yourChoice = 0;
        String[] messages = {"百度地图", "高德地图"};
        AlertDialog.Builder singleChoiceDialog =
                new AlertDialog.Builder(this);
        singleChoiceDialog.setTitle("选择打开地图APP");
        singleChoiceDialog.setSingleChoiceItems(messages, checkedItem, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                yourChoice = which;
            }
        });
        singleChoiceDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (yourChoice == 0) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    Uri map_url = Uri.parse("baidumap://map/navi?query=" + address);
                    intent.setData(map_url);
                    startActivity(intent);
                } else if (yourChoice == 1) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    Uri map_url = Uri.parse("androidamap://route?dname=" + address + "&t=0");
                    intent.setData(map_url);
                    startActivity(intent);
                }
            }
        });
        singleChoiceDialog.show();
    }

    private void addStoreItems(final TaskItem item, Integer i) {
        // Inflated without a parent; the finished row is appended to llStores at the end of this
        // method.
        View view = LayoutInflater.from(this).inflate(R.layout.item_task_info_ongoing, null);
        View vLineUp = view.findViewById(R.id.line_up);
        ImageView imgState = (ImageView) view.findViewById(R.id.img_state);
        TextView tvStore = (TextView) view.findViewById(R.id.tv_store);
        TextView tvLine = (TextView) view.findViewById(R.id.tv_line);
        TextView tvTime = (TextView) view.findViewById(R.id.tv_time);
        TextView tvAddress = (TextView) view.findViewById(R.id.tv_address);
        ImageView toStoreImg = (ImageView) view.findViewById(R.id.to_store);
        LinearLayout llAddressInfo = (LinearLayout) view.findViewById(R.id.ll_address_info);
        LinearLayout llAdresss = (LinearLayout) view.findViewById(R.id.ll_address);
        LinearLayout ll_plate = (LinearLayout) view.findViewById(R.id.ll_plate);
        LinearLayout ll_line = (LinearLayout) view.findViewById(R.id.ll_line);
        View vLineDown = view.findViewById(R.id.line_down);
        View vLineBottom = view.findViewById(R.id.line_bottom);
        View tvInfoLine = view.findViewById(R.id.line_info_bottom);
        View tvVercitalLine = view.findViewById(R.id.tv_vertical_line);
        // The downward connector is always hidden for these rows.
        vLineDown.setVisibility(View.GONE);
        handoverBtn = (TextView) view.findViewById(R.id.btn_handover);
        //司机或目标门店可进行交接操作
        if (JWTUtil.getLoginInfo("userUuid").equals(task.getDriver().getUuid()) || JWTUtil.getLoginInfo("orgUuid").equals(item.getTargetNode().getUuid())) {
            if (JWTUtil.getLoginInfo("orgUuid").equals(item.getTargetNode().getUuid()) &&
                    (item.getState().equals(TaskItemState.Finished) || item.getState().equals(TaskItemState.ExceptionFinished))) {
                handoverBtn.setVisibility(View.GONE);
            } else if(JWTUtil.getLoginInfo("userUuid").equals(task.getDriver().getUuid()) && item.isDriverConfirmed()){
                handoverBtn.setVisibility(View.GONE);
            } else {
                handoverBtn.setVisibility(View.VISIBLE);
                handoverBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (OrgType.STORE.name().equals(orgType)) {
                            storeHandover(item);
                        } else {
                            driverHandover(item);
                        }
                    }
                });
            }
        } else {
            handoverBtn.setVisibility(View.GONE);
        }

        //查看门店信息
        viewStoreInfoBtn = (TextView) view.findViewById(R.id.btn_viewStoreInfo);
        //判断用户orgType -> store
        if ("STORE".equals(JWTUtil.getLoginInfo("orgType"))) {
            // Store users can open the info screen by tapping only their own stop's row, but the
            // info button works on every row.
            if (JWTUtil.getLoginInfo("orgUuid").equals(item.getTargetNode().getUuid())) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        viewStoreInfo(item);
                    }
                });
            }
            viewStoreInfoBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewStoreInfo(item);
                }
            });
        } else {
            //判断用户orgType -> dc || carrier && userType -> admin
            if ((OrgType.DC.name().equals(JWTUtil.getLoginInfo("orgType")) || OrgType.CARRIER.name().equals(JWTUtil.getLoginInfo("orgType")))
                    && "ADMIN".equals(JWTUtil.getLoginInfo("userType"))) {
                // DC and carrier admins get a row tap that opens the info screen. The handover and
                // info buttons are not bound in this branch.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(VehicleTaskInfoOngoing.this, VehicleDistributionInfo.class);
                        intent.putExtra("taskItemId", item.getId());
                        intent.putExtra("taskDriverUuid", task.getDriver().getUuid());
                        startActivity(intent);
                    }
                });
            } else {
                //userType -> admin && 当前用户是任务司机
                if ("ADMIN".equals(JWTUtil.getLoginInfo("userType")) && task.getDriver().getUuid().equals(JWTUtil.getLoginInfo("userUuid"))) {
                    // An admin who is also the task driver gets the same handover listener again.
                    // It only has an effect where the button was made visible above.
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            viewStoreInfo(item);
                        }
                    });

                    handoverBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (OrgType.STORE.name().equals(orgType)) {
                                storeHandover(item);
                            } else {
                                driverHandover(item);
                            }
                        }
                    });

                    viewStoreInfoBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            viewStoreInfo(item);
                        }
                    });
                } else {
                    //非管理员用户
                    if (!"ADMIN".equals(JWTUtil.getLoginInfo("userType"))) {
                        // Non-admin users get the same three bindings: row tap, handover button
                        // and info button.
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                viewStoreInfo(item);
                            }
                        });

                        handoverBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (OrgType.STORE.name().equals(orgType)) {
                                    storeHandover(item);
                                } else {
                                    driverHandover(item);
                                }
                            }
                        });

                        viewStoreInfoBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                viewStoreInfo(item);
                            }
                        });
                    }
                }
            }
        }
        // The last row hides the vertical connector and the first row hides the upward line. Both
        // use the index in task.getItems(), which for store users is not the display order,
        // because showTaskInfo lists their own stops first.
        if (i == task.getItems().size() - 1) {
            tvVercitalLine.setVisibility(View.GONE);
        }

        if (i == 0) {
            vLineUp.setVisibility(View.GONE);
        }

        if (i == item.getItems().size()) {
            tvInfoLine.setVisibility(View.GONE);
        } else {
            tvInfoLine.setVisibility(View.VISIBLE);
        }

        // Done stops show the done icon and Initial stops the grey icon. Every other state shows
        // the in-progress icon.
        if (TaskItemState.Finished.equals(item.getState()) || TaskItemState.ExceptionFinished.equals(item.getState())) {
            imgState.setImageResource(R.mipmap.ic_get_nor);
            vLineBottom.setVisibility(View.VISIBLE);
        } else if (TaskItemState.Initial.equals(item.getState())) {
            imgState.setImageResource(R.mipmap.ic_loading_grey);
            vLineBottom.setVisibility(View.VISIBLE);
        } else {
            imgState.setImageResource(R.mipmap.ic_get_prepare);
            if (OrgType.CARRIER.name().equals(orgType)) {
                // For carriers, the address panel is shown unless the user is an admin who is not
                // the driver. The map arrow listener is attached in either case and opens
                // navigation to the stop address.
                if (("ADMIN").equals(JWTUtil.getLoginInfo("userType")) &&
                        !task.getDriver().getUuid().equals(JWTUtil.getLoginInfo("userUuid"))) {
                } else {
                    llAddressInfo.setVisibility(View.VISIBLE);
                }
                toStoreImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showMap(item.getTargetNodeAddress().toString());
                    }
                });
            }
        }

        // A store user's own stop gets the location icon and the plate panel, and it becomes
        // inProgressItem. If the user has several own stops, the last one built wins.
        if (OrgType.STORE.name().equals(orgType) && JWTUtil.getLoginInfo("orgUuid").equals(item.getTargetNode().getUuid())) {
            imgState.setImageResource(R.mipmap.ic_location);
            llAddressInfo.setVisibility(View.VISIBLE);
            llAdresss.setVisibility(View.GONE);
            vLineBottom.setVisibility(View.GONE);
            ll_plate.setVisibility(View.VISIBLE);
            ll_line.setVisibility(View.GONE);
            inProgressItem = item;
        }
        tvStore.setText(item.getTargetNode().getName() + "[" + item.getTargetNode().getCode() + "]");
        tvLine.setText(item.getSerialArchLine());
        // Done stops show the delivery time and an Early, Latter or on-time label. A missing or
        // blank value counts as on time.
        if (TaskItemState.Finished.equals(item.getState()) || TaskItemState.ExceptionFinished.equals(item.getState())) {
            String onTimeLabel = "准时";
            if (item.getDeliveryOnTime() != null && item.getDeliveryOnTime().trim().length() > 0) {
                if (item.getDeliveryOnTime().equals("Early")) {
                    onTimeLabel = "早到";
                } else if (item.getDeliveryOnTime().equals("Latter")) {
                    onTimeLabel = "晚到";
                }
            }
            // Marks stops the driver has not yet confirmed as still waiting for recovery
            // confirmation.
            onTimeLabel += item.isDriverConfirmed()?"":" 待确认回收";
            if(item.getDeliveryedTime() == null){
                tvTime.setText("送达");
            }
            else {
                tvTime.setText("送达 " + new SimpleDateFormat("yyyy-M-d HH:mm").format(item.getDeliveryedTime()) + "  " + onTimeLabel);
            }
        }else{
            // Stops that are not done show only the expected time of day, or just "today" when it
            // is missing.
            if(item.getWillDeliveryedTime() == null){
                tvTime.setText("预计 今日") ;
            }
            else {
                tvTime.setText("预计 今日" + new SimpleDateFormat("HH:mm").format(item.getWillDeliveryedTime()));
            }
        }
        tvAddress.setText(item.getTargetNodeAddress());

        //不再从物流中心端获取门店的坐标信息
        new BasicCase().getStoreById(item.getTargetNode().getUuid(), new HttpSubscriber<Store>(this){
            @Override
            public void onSuccess(Store response) {
                item.setLocationHandover(false);
                item.setLatitude(0.0);
                item.setLongitude(0.0);
            }

            @Override
            public void onFailure(String errorMsg, Store response) {
            }
        });
        llStores.addView(view);
    }

    /**
     * 运输信息
     */
    private void showTaskInfo() {
        // Cleared first so reloads on resume, refresh or return do not stack duplicate rows.
        llStores.removeAllViews();
        // With no task or an empty item list, the title and buttons are left as they were.
        if (task != null && !task.getItems().isEmpty()) {
            mTitleBar.setTitle(task.getState().getCaption());
            tv_go_back.setVisibility(View.VISIBLE);
            btnFinish.setVisibility(View.VISIBLE);
            // The return button stays visible only when the task is Returning and the user is a
            // carrier, and an admin must also be the task's driver.
            if (!TaskState.Returning.name().equals(task.getState().name())
                    || !OrgType.CARRIER.name().equals(orgType)) {
                tv_go_back.setVisibility(View.GONE);
            } else {
                if ("ADMIN".equals(JWTUtil.getLoginInfo("userType"))) {
                    if (!JWTUtil.getLoginInfo("userUuid").equals(task.getDriver().getUuid())) {
                        tv_go_back.setVisibility(View.GONE);
                    }
                }
            }

            // The finish button stays visible only for DC admins, and it is hidden once the task
            // is Finished.
            if (!OrgType.DC.name().equals(orgType) || !"ADMIN".equals(JWTUtil.getLoginInfo("userType"))
                    || TaskState.Finished.equals(task.getState()) || TaskItemState.ExceptionFinished.equals(task.getState())) {
                btnFinish.setVisibility(View.GONE);
            }
            if ("STORE".equals(JWTUtil.getLoginInfo("orgType"))) {
                // Store users see their own stops first, then the rest. Each row keeps its
                // original index for the connector rules in addStoreItems.
                for (int i = 0; i < task.getItems().size(); i++) {
                    TaskItem item = task.getItems().get(i);
                    if (JWTUtil.getLoginInfo("orgUuid").equals(item.getTargetNode().getUuid())) {
                        addStoreItems(item, i);
                    }
                }
                for (int i = 0; i < task.getItems().size(); i++) {
                    TaskItem item = task.getItems().get(i);
                    if (!JWTUtil.getLoginInfo("orgUuid").equals(item.getTargetNode().getUuid())) {
                        addStoreItems(item, i);
                    }
                }
            } else {
                for (int i = 0; i < task.getItems().size(); i++) {
                    TaskItem item = task.getItems().get(i);
                    addStoreItems(item, i);
                }
            }
        }
    }

    /**
     * 判断第三方app 是否安装
     *
     * @param context
     * @param packageName
     * @return true: 已安装, false: 未安装
     */
    private Boolean isInstallByRead(Context context, String packageName) {
        // getPackageInfo throws NameNotFoundException for a missing package, which leaves
        // packageInfo null and gives false.
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (packageInfo == null) {
            return false;
        }
        return true;
    }
}
