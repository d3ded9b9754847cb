/*
 * Shows one delivery stop of a transport task and runs the handover of its goods between driver
 * and store. On every resume it loads the task item by id. It then chains requests for the whole
 * task and for the target store, and fills the panels for goods, articles, returned and
 * transferred goods and ratings. Rows and buttons are hidden according to the logged-in org type,
 * the item state and whether the viewer is this stop's own store. The execute button sends a store
 * to a QR or recovery screen, and a driver to barcode scanning or location handover. A scan comes
 * back through onActivityResult, is checked against a time-based store code, and is then confirmed
 * and announced to the store by two chained requests; taskItemInfo, task, scanResult, storeUserId
 * and storeCode carry state between these steps.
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
import com.hd123.tms.zjlh.model.Vehicle.GoodsItem;
import com.hd123.tms.zjlh.model.Vehicle.Store;
import com.hd123.tms.zjlh.model.Vehicle.Task;
import com.hd123.tms.zjlh.model.Vehicle.TaskItem;
import com.hd123.tms.zjlh.model.Vehicle.TaskItemState;
import com.hd123.tms.zjlh.model.Vehicle.TaskState;
import com.hd123.tms.zjlh.model.store.Evaluate;
import com.hd123.tms.zjlh.pubfunction.PubFunction;
import com.hd123.tms.zjlh.ui.BarcodeActivity;
import com.hd123.tms.zjlh.ui.store.StoreEvaluateActivity;
import com.hd123.tms.zjlh.ui.store.StoreQrCodeActivity;
import com.hd123.tms.zjlh.util.JWTUtil;
import com.hd123.tms.zjlh.util.LocationUtils;
import com.hd123.tms.zjlh.util.UIUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.xutils.common.util.MD5;

/**
 * Acts as the click listener for every control wired in registeListener; onClick tells the
 * controls apart by comparing the clicked view with the stored fields.
 */
public class VehicleDistributionInfo extends BaseDetailActivity
        implements View.OnClickListener {
    // 条码扫描
    private String scanResult;

    /**
     * Radius in kilometres, so getDistance gets kilometres from it before scaling its result to
     * metres.
     */
    private static final double EARTH_RADIUS = 6378.137;
    /**
     * Request code for the barcode screen.
     */
    private final int SCAN_QRCODE_INTENT = 0;

    private LinearLayout back;
    private LinearLayout returnWrh;
    private LinearLayout transfer;
    private LinearLayout layout_arrive_time;
    private TextView btnEvaluate;


    //存储需要展示信息
    private TaskItem taskItemInfo;
    /**
     * The whole task set in getTaskInfo's success callback; setupArticleItems reads its article
     * list, so it must be assigned before that call.
     */
    private Task task;

    //控件
    private TextView tvCode, tvContact, tvName, tvAddress, tvPhone,
            tvLine, tvWillTime, tvExpectTime;
    private ImageView imgDistributionArrow, imgRecoverArrow, imgArticleArrow;
    private ImageView imgLocation;

    private LinearLayout llDistributionBtn, llArticleBtn, llDistributionDetail, llRecoverBtn;
    private LinearLayout llArticleDetail, evaluates, llRecoverDetail, evaluateBtn;
    private ImageView btnLocate, evaluateArrow;
    private TextView btnExecute;
    private SwipeRefreshLayout swipeRefreshLayout;
    private View line;
    /**
     * Both are read from the launching intent on each resume; taskDriverUuid is compared with the
     * logged-in user to decide whether the execute button stays.
     */
    private String taskItemId,taskDriverUuid;

    private LinearLayout layout_outCar_time;
    private LinearLayout layout_receive_time;
    private TextView tvOutCarTime, tvReceiveTime;
    private LinearLayout layout_receive_state;
    /**
     * Filled by the scan flow. storeUserId is the text after the marker in the scanned code and
     * goes into both confirmation requests. storeCode is rebuilt by genStoreQrCode just before
     * each comparison.
     */
    private String storeUserId, storeCode;
    /**
     * Cached once in initViews and used only by doExchange; the visibility checks read the login
     * info afresh each time.
     */
    private String orgType;
    /**
     * Indexes picked in the map-app dialog and the handover-type dialog; each dialog resets its
     * index to 0 before showing, to match its preselected first option.
     */
    private int yourChoice = 0;
    private int yourChoiceType = 0;
    private LinearLayout layout_recover,layout_distribution,layout_excute_time;


    /**
     * The layout is set before any findViewById call, and registeListener runs last because it
     * dereferences the bound views.
     */
    @Override
    protected void initViews() {
        super.initViews();
        setContentView(R.layout.activity_distribution_info);
        // Org type as stored in the login info, compared with OrgType names such as STORE.
        orgType = JWTUtil.getLoginInfo("orgType");
        tvLine = (TextView) findViewById(R.id.tv_line);
        tvCode = (TextView) findViewById(R.id.tv_code);
        tvContact = (TextView) findViewById(R.id.tv_contact);
        tvName = (TextView) findViewById(R.id.tv_name);
        tvAddress = (TextView) findViewById(R.id.tv_address);
        tvPhone = (TextView) findViewById(R.id.tv_phone);

        btnLocate = (ImageView) findViewById(R.id.img_locate);

        tvWillTime = (TextView) findViewById(R.id.tv_time);
        tvExpectTime = (TextView) findViewById(R.id.tv_time2);

        llDistributionBtn = (LinearLayout) findViewById(R.id.ll_distribution_detail_btn);


        llArticleBtn = (LinearLayout) findViewById(R.id.ll_article_detail_btn);

        llArticleDetail = (LinearLayout) findViewById(R.id.ll_article_detail);

        imgArticleArrow = (ImageView) findViewById(R.id.img_article_arrow);

        evaluateBtn = (LinearLayout) findViewById(R.id.layout_view_evaluate_detail_btn);

        llDistributionDetail = (LinearLayout) findViewById(R.id.ll_distribution_detail);

        evaluates = (LinearLayout) findViewById(R.id.ll_evaluate_detail);

        llRecoverBtn = (LinearLayout) findViewById(R.id.ll_recover_detail_btn);

        llRecoverDetail = (LinearLayout) findViewById(R.id.ll_recover_detail);

        imgDistributionArrow = (ImageView) findViewById(R.id.img_distribution_arrow);

        evaluateArrow = (ImageView) findViewById(R.id.img_evaluate_arrow);

        imgRecoverArrow = (ImageView) findViewById(R.id.img_recover_arrow);

        imgLocation = (ImageView) findViewById(R.id.img_locate);

        line = findViewById(R.id.line);

        //三种类型
        returnWrh = (LinearLayout) findViewById(R.id.returnWrh);
        transfer = (LinearLayout) findViewById(R.id.transfer);
        back = (LinearLayout) findViewById(R.id.back);


        tvOutCarTime = (TextView) findViewById(R.id.outcar_time);
        tvReceiveTime = (TextView) findViewById(R.id.recevice_time);
        layout_arrive_time = (LinearLayout)findViewById(R.id.layout_arrive_time);
        layout_outCar_time = (LinearLayout) findViewById(R.id.layout_outcar_time);
        layout_receive_state = (LinearLayout) findViewById(R.id.layout_receive_state);
        layout_receive_time = (LinearLayout) findViewById(R.id.layout_receive_time);
        layout_recover = (LinearLayout)findViewById(R.id.layout_recover);
        layout_distribution = (LinearLayout)findViewById(R.id.layout_distribution);

        layout_excute_time = (LinearLayout)findViewById(R.id.layout_excute_time);


        btnExecute = (TextView) findViewById(R.id.btn_excute);
        btnEvaluate = (TextView) findViewById(R.id.btn_evaluate);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.layout_swipe_refresh);
        swipeRefreshLayout.setColorSchemeResources(R.color.color_theme);
        registeListener();
    }

    /**
     * Reloads on every resume rather than once, so coming back from a handover, scan or rating
     * screen shows the item's current state.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mTitleBar.setTitle("配送信息");
        Intent intent = getIntent();
        taskItemId = (String) (intent.getSerializableExtra("taskItemId"));
        taskDriverUuid = (String)(intent.getSerializableExtra("taskDriverUuid"));
        getTaskItem();
    }

    /**
     * Each header toggles its own detail panel. The execute button starts the handover chosen by
     * org type. The rating button passes the loaded item's id to the rating screen, so it depends
     * on getTaskItem having succeeded.
     */
    @Override
    public void onClick(View v) {
        if (v == btnLocate) {
            showMap();
        } else if (v == llDistributionBtn) {
            setViewVisible(llDistributionDetail);
        } else if (v == evaluateBtn) {
            setViewVisible(evaluates);
        } else if (v == llRecoverBtn) {
            setViewVisible(llRecoverDetail);
        } else if (v == llArticleBtn) {
            setViewVisible(llArticleDetail);
        } else if (v == btnExecute) {
            doExchange();
        } else if (v == btnEvaluate) {
            Intent intent = new Intent(this, StoreEvaluateActivity.class);
            intent.putExtra("taskItemId", taskItemInfo.getId());
            startActivity(intent);
        }
    }

    // 获取任务配送项
    private void getTaskItem() {
        // Failures are ignored and a null response stops the whole chain, leaving the screen as it
        // was; otherwise buttons and rows are set before getTaskInfo is chained.
        new TMSCase().getItemById(taskItemId, new HttpSubscriber<TaskItem>() {
            @Override
            public void onFailure(String errorMsg, TaskItem response) {
            }

            @Override
            public void onSuccess(TaskItem response) {
                taskItemInfo = response;
                if(taskItemInfo == null){
                    return;
                }
                // Both buttons start visible and the checks below hide them.
                btnExecute.setVisibility(View.VISIBLE);
                btnEvaluate.setVisibility(View.VISIBLE);
                // The rating button stays only for a store user looking at a Finished or
                // ExceptionFinished item.
                if ((TaskItemState.Finished.name().equals(taskItemInfo.getState().name()) ||
                        TaskItemState.ExceptionFinished.equals(taskItemInfo.getState())) &&
                        OrgType.STORE.name().equals(JWTUtil.getLoginInfo("orgType")))
                    btnEvaluate.setVisibility(View.VISIBLE);
                else {
                    btnEvaluate.setVisibility(View.GONE);
                }

                // Execute is hidden when any one of these holds: the item is still Initial, the
                // user is a DC, a store sees a finished item, a carrier has already confirmed, or
                // the logged-in user is not this task's driver. For example, a carrier who drives
                // this task and has an unconfirmed Deliverying item keeps the button.
                if (TaskItemState.Initial.name().equals(taskItemInfo.getState().name())
                        || OrgType.DC.name().equals(JWTUtil.getLoginInfo("orgType"))
                        || (OrgType.STORE.name().equals(JWTUtil.getLoginInfo("orgType")) && (TaskItemState.Finished.name().equals(taskItemInfo.getState().name())
                        || TaskItemState.ExceptionFinished.name().equals(taskItemInfo.getState().name())))
                        || (OrgType.CARRIER.name().equals(JWTUtil.getLoginInfo("orgType")) && taskItemInfo.isDriverConfirmed())
                        || !taskDriverUuid.equals(JWTUtil.getLoginInfo("userUuid"))) {
                    btnExecute.setVisibility(View.GONE);
                }

                // A store user always gets the locate icon and its divider.
                if (OrgType.STORE.name().equals(JWTUtil.getLoginInfo("orgType"))) {
                    imgLocation.setVisibility(View.VISIBLE);
                    line.setVisibility(View.VISIBLE);
                    // A store that is not this item's target also loses the execution, outbound,
                    // arrival, receipt, goods and return sections.
                    if (!JWTUtil.getLoginInfo("orgUuid").equals(taskItemInfo.getTargetNode().getUuid())) {
                        layout_excute_time.setVisibility(View.GONE);
                        layout_outCar_time.setVisibility(View.GONE);
                        layout_arrive_time.setVisibility(View.GONE);
                        layout_receive_state.setVisibility(View.GONE);
                        layout_distribution.setVisibility(View.GONE);
                        layout_recover.setVisibility(View.GONE);

                    }

                }
                // The arrival time is meaningful only after delivery, so it is hidden while the
                // item is Initial or Deliverying, and stays hidden from another store.
                if (TaskItemState.Initial.name().equals(taskItemInfo.getState().name())
                        || TaskItemState.Deliverying.name().equals(taskItemInfo.getState().name())) {
                    layout_arrive_time.setVisibility(View.GONE);
                } else if (!OrgType.STORE.name().equals(JWTUtil.getLoginInfo("orgType"))
                        || JWTUtil.getLoginInfo("orgUuid").equals(taskItemInfo.getTargetNode().getUuid())) {
                    layout_arrive_time.setVisibility(View.VISIBLE);
                }

                // Chained here so the task and store requests run only once the item exists,
                // because later steps read taskItemInfo.
                getTaskInfo(taskItemInfo.getTaskId(), taskItemInfo.getId(), taskItemInfo.getTargetNode().getUuid());
            }
        });
    }

    //交接货
    private void doExchange() {
        // Store users go through storeHandover; every other org type, drivers included, goes
        // through driverHandover.
        if (OrgType.STORE.name().equals(orgType))
            storeHandover();
        else
            driverHandover();
    }

    //交接类型
    private void choiceHandoverType(final TaskItem item, final String point) {
        // Reset so that confirming without tapping an option matches the preselected first option,
        // scanning.
        yourChoiceType = 0;
        String items[] = {"扫码交接", "定位交接"};
        AlertDialog.Builder singleChoiceDialog =
                new AlertDialog.Builder(VehicleDistributionInfo.this);
        singleChoiceDialog.setTitle("选择交接方式");
        // 第二个参数是默认选项，此处设置为0
        singleChoiceDialog.setSingleChoiceItems(items, 0,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        yourChoiceType = which;
                    }
                });
        singleChoiceDialog.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Option 0 scans the store's code. Option 1 checks the device's distance
                        // to the item's stored coordinates.
                        if (yourChoiceType == 0) {
                            Intent intent = new Intent(VehicleDistributionInfo.this, BarcodeActivity.class);
                            // The result goes through onActivityResult's scan branch.
                            startActivityForResult(intent, SCAN_QRCODE_INTENT);
                        } else if (yourChoiceType == 1) {
                            // The coordinates are copied from the store record in getStoreInfo. A
                            // stop within 1000 m opens the recovery screen with the point; a
                            // farther one offers an exception handover after confirmation.
                            if (checkDistance(item.getLatitude(), item.getLongitude())) {
                                Intent intent = new Intent(VehicleDistributionInfo.this, VehicleDistributingRecovery.class);
                                intent.putExtra("taskItemUuid", item.getId());
                                intent.putExtra("point", point);
                                startActivity(intent);
                            } else {
                                // The exception screen starts only when the user accepts the
                                // confirm dialog; declining leaves the item untouched.
                                UIUtil.showConfirm(VehicleDistributionInfo.this, "定位交接失败，是否异常交接？", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(VehicleDistributionInfo.this, ExceptionHandover.class);
                                        intent.putExtra("taskItemUuid", item.getId());
                                        startActivity(intent);
                                    }
                                });
                            }
                        }
                    }
                });
        singleChoiceDialog.show();
    }


    //司机交接
    private void driverHandover() {

        // The point is latitude and longitude joined by a comma, e.g. 30.1 and 120.2 give
        // "30.1,120.2". It reaches the recovery screen only through the location path.
        String point = String.valueOf(taskItemInfo.getLatitude()) + ","
                + String.valueOf(taskItemInfo.getLongitude());
        // A Deliverying item with location handover offers both methods. A Deliverying item
        // without it goes straight to scanning. Any other state opens the recovery screen with an
        // empty point while the driver has not confirmed. A confirmed non-Deliverying item does
        // nothing.
        if (TaskItemState.Deliverying.equals(taskItemInfo.getState()) && taskItemInfo.isLocationHandover()) {
            choiceHandoverType(taskItemInfo, point);
        } else if (TaskItemState.Deliverying.equals(taskItemInfo.getState())) {
            Intent intent = new Intent(this, BarcodeActivity.class);
            startActivityForResult(intent, SCAN_QRCODE_INTENT);
        } else if (!taskItemInfo.isDriverConfirmed()) {
            Intent intent = new Intent(this, VehicleDistributingRecovery.class);
            intent.putExtra("taskItemUuid", taskItemInfo.getId());
            intent.putExtra("point", "");
            startActivity(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode,
                                    int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A return without data ends here, so no scan text is read.
        if (data == null) {
            return;
        }
        if (requestCode == SCAN_QRCODE_INTENT) {
            scanResult = data.getExtras().getString("ScanResult");
            // The scanned text must contain the marker "userUuid". Everything after the marker is
            // the store user id, and everything before it is the store code. For
            // "X&&T1userUuidU9", storeUserId is "U9" and scanResult becomes "X&&T1". A code without
            // the marker is no store's code.
            if (!scanResult.contains("userUuid")) {
                UIUtil.showMsgDialog(VehicleDistributionInfo.this, "交接失败", "交接门店错误！", "我知道了");
                return;
            }
            storeUserId = scanResult.substring(scanResult.indexOf("userUuid") + "userUuid".length(), scanResult.length());
            scanResult = scanResult.substring(0, scanResult.indexOf("userUuid"));
            // Only the store-code part, with the marker and user id removed, reaches
            // confirmHandover, where it is compared and then hashed.
            confirmHandover();
        }
    }

    // 司机确认交接
    private void confirmHandover() {
        // Nothing is sent unless the scanned code matches the expected store code. The request
        // carries the MD5 of that code and the store user id. Only a successful call goes on to
        // notify the store, and failures are ignored here.
        if (checkStore()) {
            new TMSCase().driverConfirmScan(taskItemInfo.getId(), MD5.md5(scanResult),
                    storeUserId, new HttpSubscriber<ActionResult>(this) {
                        @Override
                        public void onFailure(String errorMsg, ActionResult response) {
                        }

                        @Override
                        public void onSuccess(ActionResult response) {
                            noticeStoreReceive();
                        }
                    });
        }
    }

    // 通知门店收货
    private void noticeStoreReceive() {
        // Sends the target store, the scanned store user and the item. A success result opens the
        // recovery screen for the item; otherwise a toast appends the server message.
        new TMSCase().scanStore(taskItemInfo.getTargetNode().getUuid(),
                storeUserId, taskItemInfo.getId(), new HttpSubscriber<ActionResult>() {
                    @Override
                    public void onFailure(String errorMsg, ActionResult response) {
                    }

                    @Override
                    public void onSuccess(ActionResult response) {
                        if (response.isSuccess()) {
                            Intent intent = new Intent(VehicleDistributionInfo.this, VehicleDistributingRecovery.class);
                            intent.putExtra("taskItemUuid", taskItemInfo.getId());
                            startActivity(intent);
                        } else {
                            UIUtil.toastShort(VehicleDistributionInfo.this, "通知门店失败" + response.getMessage());
                        }
                    }
                });
    }

    // 核对门店
    private boolean checkStore() {
        // The expected code is rebuilt from the current time just before comparing, so a code made
        // in another ten-minute window fails and shows the wrong-store dialog.
        genStoreQrCode();
        if (scanResult.equals(storeCode))
            return true;
        else {
            UIUtil.showMsgDialog(VehicleDistributionInfo.this, "交接失败", "交接门店错误！", "我知道了");
            return false;
        }
    }

    //角度转弧度
    private static double rad(double d) {
        // Degrees to radians, e.g. 180 gives π and 90 gives π/2.
        return d * Math.PI / 180.0;
    }

    //经纬度换算米
    public static double getDistance(double lat1, double lng1, double lat2,
                                     double lng2) {
        // Haversine formula: the central angle between the points times the radius in km, rounded
        // to four decimals (0.1 m), then scaled to metres. For two points 0.01° of latitude apart
        // on one meridian, the angle is about 0.00017453 rad; times 6378.137 that is 1.11319 km,
        // rounded to 1.1132, and the method returns about 1113.2.
        double radLat1 = rad(lat1);
        double radLat2 = rad(lat2);
        double latDifference = radLat1 - radLat2;
        double lngDifference = rad(lng1) - rad(lng2);
        double distance = 2 * Math.asin(Math.sqrt(Math.pow(
                Math.sin(latDifference / 2), 2) + Math.cos(radLat1)
                * Math.cos(radLat2)
                * Math.pow(Math.sin(lngDifference / 2), 2)));
        distance = distance * EARTH_RADIUS;
        distance = Math.round(distance * 10000d) / 10000d;
        distance *= 1000d;
        return distance;
    }

    //比较经纬度距离
    private boolean checkDistance(Double latitude, Double longitude) {
        // Measures from the device position given by LocationUtils and returns true at most 1000 m
        // away, so the 1113.2 m case above fails.
        Double distance = 9999.0;
        // 当前位置
        LocationUtils.MyLocation myLocation = LocationUtils.getMyLocation();
        distance = getDistance(myLocation.getLatitude(),
                myLocation.getLongitude(), latitude, longitude);
        if (distance <= 1000.0) {
            return true;
        } else {
            return false;
        }
    }

    // 生成门店二维码
    private void genStoreQrCode() {
        // The pattern ends in hours and minutes, such as 14:37. Dropping the last character leaves
        // 14:3, so the code stays the same from 14:30 to 14:39. The result is the target store's
        // code, then &&, then that shortened stamp.
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHH:mm");
        String code = df.format(new Date());
        storeCode = taskItemInfo.getTargetNode().getCode() + "&&" + code.substring(0, code.length() - 1);
    }

    //门店交接
    private void storeHandover() {
        // A store whose item is already Handovering goes to the recovery screen for it; in any
        // other state it opens the store QR code screen.
        if (TaskItemState.Handovering.equals(taskItemInfo.getState())) {
            Intent intent = new Intent(this, VehicleDistributingRecovery.class);
            intent.putExtra("taskItemUuid", taskItemInfo.getId());
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, StoreQrCodeActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Anything not VISIBLE, INVISIBLE included, becomes VISIBLE. The arrows are refreshed
     * afterwards so they follow the new state.
     */
    private void setViewVisible(View v) {
        if (v.getVisibility() == View.VISIBLE) {
            v.setVisibility(View.GONE);
        } else {
            v.setVisibility(View.VISIBLE);
        }
        setImgState();
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
    }

    //设置箭头状态
    private void setImgState() {
        // Each arrow follows its panel: the dropdown icon when the panel is shown and the pickup
        // icon when it is hidden. This runs after each toggle and after panels are refilled.
        if (llDistributionDetail.getVisibility() == View.VISIBLE) {
            imgDistributionArrow.setImageResource(R.mipmap.ic_dropdown_nor);
        } else {
            imgDistributionArrow.setImageResource(R.mipmap.ic_pickup_nor);
        }

        if (evaluates.getVisibility() == View.VISIBLE) {
            evaluateArrow.setImageResource(R.mipmap.ic_dropdown_nor);
        } else {
            evaluateArrow.setImageResource(R.mipmap.ic_pickup_nor);
        }

        if (llRecoverDetail.getVisibility() == View.VISIBLE) {
            imgRecoverArrow.setImageResource(R.mipmap.ic_dropdown_nor);
        } else {
            imgRecoverArrow.setImageResource(R.mipmap.ic_pickup_nor);
        }

        if (llArticleDetail.getVisibility() == View.VISIBLE) {
            imgArticleArrow.setImageResource(R.mipmap.ic_dropdown_nor);
        } else {
            imgArticleArrow.setImageResource(R.mipmap.ic_pickup_nor);
        }
    }

    //监听
    private void registeListener() {
        btnLocate.setOnClickListener(this);
        llDistributionBtn.setOnClickListener(this);
        evaluateBtn.setOnClickListener(this);
        llRecoverBtn.setOnClickListener(this);
        btnExecute.setOnClickListener(this);
        btnEvaluate.setOnClickListener(this);
        llArticleBtn.setOnClickListener(this);
        // The spinner is cleared at once rather than when loading ends; a refresh simply repeats
        // getTaskItem and its chained requests.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeRefreshLayout.setRefreshing(false);
                getTaskItem();
            }
        });
    }

    //显示地图
    private void showMap() {
        // The two map apps are looked up by package name. With both installed the user chooses;
        // with exactly one, that app's navigation URI opens; with neither, a web geocoder page
        // opens. Each path puts the address view's current text, filled by getStoreInfo, into the
        // URI.
        if (isInstallByRead(this, "com.baidu.BaiduMap") && isInstallByRead(this, "com.autonavi.minimap")) {
            choiceDialog();
        } else if (isInstallByRead(this, "com.baidu.BaiduMap")) {
            // 驾车导航:
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            Uri map_url = Uri.parse("baidumap://map/navi?query=" + tvAddress.getText().toString());
            intent.setData(map_url);
            startActivity(intent);
        } else if (isInstallByRead(this, "com.autonavi.minimap")) {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            Uri map_url = Uri.parse("androidamap://route?dname=" + tvAddress.getText().toString() + "&t=0");
            intent.setData(map_url);
            startActivity(intent);
        } else {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            Uri map_url = Uri.parse("http://api.map.baidu.com/geocoder?address=" + tvAddress.getText().toString() + "&output=html");
            intent.setData(map_url);
            startActivity(intent);
        }
    }

    //地图选择
    private void choiceDialog() {
        // Reset for the same reason as in choiceHandoverType: confirming untouched picks the first
        // app.
        yourChoice = 0;
        String items[] = {"百度地图", "高德地图"};
        AlertDialog.Builder singleChoiceDialog =
                new AlertDialog.Builder(VehicleDistributionInfo.this);
        singleChoiceDialog.setTitle("选择打开地图APP");

        // 第二个参数是默认选项，此处设置为0
        singleChoiceDialog.setSingleChoiceItems(items, 0,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        yourChoice = which;
                    }
                });
        singleChoiceDialog.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (yourChoice == 0) {
                            // 驾车导航:
                            Intent intent = new Intent();
                            intent.setAction("android.intent.action.VIEW");
                            Uri map_url = Uri.parse("baidumap://map/navi?query=" + tvAddress.getText().toString());
                            intent.setData(map_url);
                            startActivity(intent);
                        } else if (yourChoice == 1) {
                            Intent intent = new Intent();
                            intent.setAction("android.intent.action.VIEW");
                            Uri map_url = Uri.parse("androidamap://route?dname=" + tvAddress.getText().toString() + "&t=0");
                            intent.setData(map_url);
                            startActivity(intent);
                        }
                    }
                });
        singleChoiceDialog.show();
    }

    //获取运输指令任务
    private void getTaskInfo(String TaskId, final String TaskItemUuid, final String SoreUuid) {
        // Passes a null second argument. A null task shows a not-found dialog and leaves the
        // panels unchanged; failures are ignored.
        new TMSCase().getTaskById(TaskId, null, new HttpSubscriber<Task>(this) {
            @Override
            public void onFailure(String errorMsg, Task response) {
            }

            @Override
            public void onSuccess(Task response) {
                if (response == null) {
                    UIUtil.showMsgDialog(VehicleDistributionInfo.this, "查询指令失败！", "指令不存在", "我知道了");
                    return;
                }
                task = response;

                // The outbound time row appears once the task has left the Initial state, but not
                // to another store.
                if (!TaskState.Initial.name().equals(response.getState().name())
                        && (!OrgType.STORE.name().equals(JWTUtil.getLoginInfo("orgType"))
                        || JWTUtil.getLoginInfo("orgUuid").equals(SoreUuid))){
                    layout_outCar_time.setVisibility(View.VISIBLE);
                }

                // taskItem is the entry whose id equals the current item's, and recoveryItem is
                // the entry whose source node is the target store; with several matches the last
                // wins. Either stays null when absent.
                TaskItem taskItem = null, recoveryItem = null;
                for (TaskItem item : response.getItems()) {

                    // 当前配送项，判断收货信息是否显示
                    if (TaskItemUuid.equals(item.getId())) {
                        taskItem = item;
                        // The receipt rows are shown only to the item's own store, and only for
                        // finished items.
                        if ((TaskItemState.Finished.name().equals(taskItemInfo.getState().name()) ||
                                TaskItemState.ExceptionFinished.equals(taskItemInfo.getState())) &&
                                OrgType.STORE.name().equals(JWTUtil.getLoginInfo("orgType"))
                                && JWTUtil.getLoginInfo("orgUuid").equals(SoreUuid)) {
                            layout_receive_state.setVisibility(View.VISIBLE);
                            layout_receive_time.setVisibility(View.VISIBLE);
                            layout_outCar_time.setVisibility(View.VISIBLE);

                            // A missing receive time clears the text instead of formatting null.
                            if (item.getReceiveTime() == null) {
                                tvReceiveTime.setText("");
                            } else {
                                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                                tvReceiveTime.setText(df.format(item.getReceiveTime()));
                            }
                        }
                    }
                    if (SoreUuid.equals(item.getSourceNode().getUuid()))
                        recoveryItem = item;

                }
                // Cleared before refilling so that loads on resume or refresh do not append
                // duplicate rows; the article and recovery panels clear themselves in their own
                // methods.
                llDistributionDetail.removeAllViews();
                evaluates.removeAllViews();


                //出库时间
                if (response.getStartTime() == null) {
                    tvOutCarTime.setText("");
                } else {
                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                    tvOutCarTime.setText(df.format(response.getStartTime()));
                }

                // setupArticleItems needs the task assigned above. getGoodsItem and
                // getEvaluateItem return early for a null taskItem.
                setStoreInfoView(taskItem);
                getGoodsItem(taskItem);
                setupArticleItems(taskItem);
                getRecoveryItems(recoveryItem, true);
                getEvaluateItem(taskItem);

            }
        });
    }

    /**
     * Shows only the article lines whose handover bill number equals the item's handover number,
     * each with its shipped and handed-over case quantities. The parameter hides the field of the
     * same name.
     */
    private void setupArticleItems(TaskItem taskItemInfo) {
        llArticleDetail.removeAllViews();
        for (Task.ArticleItem item : task.getArticleItems()) {
            if (item.getHandoverBillNumber().equals(taskItemInfo.getHandoverNumber())) {
                View view = LayoutInflater.from(VehicleDistributionInfo.this).inflate(R.layout.item_distribute_article, null);
                TextView tvArticle = (TextView) view.findViewById(R.id.tv_article);
                TextView tvQty = (TextView) view.findViewById(R.id.tv_qty);
                TextView tvHandoverQty = (TextView) view.findViewById(R.id.tv_handover_qty);
                tvArticle.setText(PubFunction.getCodeName(item.getArticleCode(), item.getArticleName()));
                tvQty.setText(item.getShipCaseQtyStr());
                tvHandoverQty.setText(item.getHandoverCaseQtyStr());
                llArticleDetail.addView(view);
            }
        }
    }

    /**
     * The store lookup runs asynchronously. The line and the planned and actual delivery times are
     * filled synchronously, and a null time leaves its text blank.
     */
    private void setStoreInfoView(TaskItem taskItemInfo) {
        getStoreInfo(taskItemInfo.getTargetNode().getUuid());
        tvLine.setText(taskItemInfo.getSerialArchLine());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

        if (taskItemInfo.getWillDeliveryedTime() == null) {
            tvWillTime.setText("");
        } else {
            tvWillTime.setText(sdf.format(taskItemInfo.getWillDeliveryedTime()));
        }

        if (taskItemInfo.getDeliveryedTime() == null) {
            tvExpectTime.setText("");
        } else {
            // The label defaults to on time. "Early" switches it to early and "Latter" to late;
            // null, blank or any other value keeps the default. It follows the formatted time
            // after two spaces.
            String onTimeLabel = "准时";
            if (taskItemInfo.getDeliveryOnTime() != null && taskItemInfo.getDeliveryOnTime().trim().length() > 0) {
                if (taskItemInfo.getDeliveryOnTime().equals("Early")) onTimeLabel = "早到";
                else if (taskItemInfo.getDeliveryOnTime().equals("Latter")) onTimeLabel = "晚到";
            }
            tvExpectTime.setText(sdf.format(taskItemInfo.getDeliveryedTime()) + "  " + onTimeLabel);
        }


        // Finished and ExceptionFinished items also reveal the locate icon and divider for
        // non-store users.
        if (TaskItemState.Finished.equals(taskItemInfo.getState()) || TaskItemState.ExceptionFinished.equals(taskItemInfo.getState())) {
            imgLocation.setVisibility(View.VISIBLE);
            line.setVisibility(View.VISIBLE);
        }

    }

    //获取门店信息
    private void getStoreInfo(String storeUuid) {
        // Fills the contact block from the store record and copies the store's coordinates into
        // taskItemInfo, which checkDistance later uses. It also clears the item's
        // location-handover flag, so once this has run driverHandover sends a Deliverying item
        // straight to scanning.
        new BasicCase().getStoreById(storeUuid, new HttpSubscriber<Store>(this) {
            @Override
            public void onFailure(String errorMsg, Store response) {
            }

            @Override
            public void onSuccess(Store response) {
                if (response == null)
                    return;
                tvCode.setText(response.getCode());
                tvName.setText(response.getName());
                tvContact.setText(response.getContactor());
                tvPhone.setText(response.getContactPhone());
                tvAddress.setText(response.getAddress());
                taskItemInfo.setLocationHandover(false);
                taskItemInfo.setLatitude(response.getLatitude());
                taskItemInfo.setLongitude(response.getLongitude());
            }
        });
    }

    //三种类型货物
    private void getRecoveryItems(TaskItem recoveryItem, boolean isHavingRecycle) {
        // Child 0 of each container is kept and every child after it is removed, so reloads do not
        // stack rows. All three containers are then hidden, and each is shown again only when a
        // row of its type is added.
        if (returnWrh.getChildCount() > 1) {
            returnWrh.removeViews(1, returnWrh.getChildCount() - 1);
        }
        if (transfer.getChildCount() > 1) {
            transfer.removeViews(1, transfer.getChildCount() - 1);
        }
        if (back.getChildCount() > 1) {
            back.removeViews(1, back.getChildCount() - 1);
        }

        returnWrh.setVisibility(View.GONE);
        transfer.setVisibility(View.GONE);
        back.setVisibility(View.GONE);

        if (recoveryItem == null)
            return;

        // The only caller passes true, so this check does not stop the flow shown here.
        if (!isHavingRecycle)
            return;

        if (recoveryItem.getItems().size() < 1)
            return;

        // Rows are sorted into containers by type name: ReturnWrh, Transfer and Return. Any other
        // type is skipped.
        for (GoodsItem goodsItem : recoveryItem.getItems()) {
            if ("ReturnWrh".equals(goodsItem.getType().name())) {
                returnWrh.setVisibility(View.VISIBLE);
                View view = LayoutInflater.from(VehicleDistributionInfo.this).inflate(R.layout.item_distribution_goods, null);
                TextView tvReturnWrhInfo = (TextView) view.findViewById(R.id.tv_goodsname);
                TextView tvCount = (TextView) view.findViewById(R.id.tv_count);
                tvReturnWrhInfo.setText(goodsItem.getName());
                tvCount.setText(goodsItem.getQty().toString());
                returnWrh.addView(view);
            } else if ("Transfer".equals(goodsItem.getType().name())) {
                transfer.setVisibility(View.VISIBLE);
                View view = LayoutInflater.from(VehicleDistributionInfo.this).inflate(R.layout.item_distribution_goods, null);
                TextView tvTransferInfo = (TextView) view.findViewById(R.id.tv_goodsname);
                TextView tvTransferCount = (TextView) view.findViewById(R.id.tv_count);
                tvTransferInfo.setText(goodsItem.getName());
                tvTransferCount.setText(goodsItem.getQty().toString());
                transfer.addView(view);
            } else if ("Return".equals(goodsItem.getType().name())) {
                back.setVisibility(View.VISIBLE);
                View view = LayoutInflater.from(VehicleDistributionInfo.this).inflate(R.layout.item_distribution_goods, null);
                TextView tvReturnInfo = (TextView) view.findViewById(R.id.tv_goodsname);
                TextView tvReturnCount = (TextView) view.findViewById(R.id.tv_count);
                tvReturnInfo.setText(goodsItem.getName());
                tvReturnCount.setText(goodsItem.getQty().toString());
                back.addView(view);

            }
        }
        setImgState();
    }

    //评分
    private void getEvaluateItem(TaskItem taskItem) {
        // The panel is hidden again on every load and only gets rows; the user opens it with its
        // header. Each row is the score, the unit character, three spaces and the content, with
        // nothing for null content; e.g. 5 and "good" give "5分   good".
        evaluates.setVisibility(View.GONE);
        if (taskItem == null)
            return;

        if (taskItem.getEvaluates() == null || taskItem.getEvaluates().size() == 0) {
            return;
        }


        for (Evaluate item : taskItem.getEvaluates()) {
            View view = LayoutInflater.from(VehicleDistributionInfo.this).inflate(R.layout.item_evaluate, null);
            TextView contentView = (TextView) view.findViewById(R.id.evaluate_content);
            contentView.setText(item.getScore() + "分" + "   " + (item.getContent() == null ? "" : item.getContent()));
            evaluates.addView(view);
        }
        setImgState();
    }


    //货物显示
    private void getGoodsItem(TaskItem taskItem) {
        if (taskItem == null)
            return;
        // Each goods line shows the name with a colon, the planned quantity and the received
        // quantity. A null received quantity is shown as 0.0.
        if (taskItem.getItems().size() > 0) {
            for (GoodsItem goodsItem : taskItem.getItems()) {
                View view = LayoutInflater.from(VehicleDistributionInfo.this).inflate(R.layout.item_distribution_goods, null);

                TextView tvGoodsInfo = (TextView) view.findViewById(R.id.tv_goodsname);
                TextView tvGoodsCount = (TextView) view.findViewById(R.id.tv_goodscount);
                TextView tvRealCount = (TextView) view.findViewById(R.id.tv_count);
                tvGoodsInfo.setText(goodsItem.getName() + ":");
                tvGoodsCount.setText(goodsItem.getQty().toString());
                tvRealCount.setText("实收：" + (goodsItem.getRealQty() == null ? Double.valueOf(0d) : goodsItem.getRealQty()));
                llDistributionDetail.addView(view);
            }
        }
    }

    // 判断应用是否已安装
    private Boolean isInstallByRead(Context context, String packageName) {
        // getPackageInfo throws NameNotFoundException for a package that is not installed, and
        // that case returns false.
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            packageInfo = null;
            e.printStackTrace();
        }

        if (packageInfo == null) {
            return false;
        } else {
            return true;
        }
    }

}
