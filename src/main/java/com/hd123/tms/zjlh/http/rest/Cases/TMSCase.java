package com.hd123.tms.zjlh.http.rest.Cases;

import com.hd123.tms.zjlh.http.rest.Api.TMSServiceApi;
import com.hd123.tms.zjlh.http.rest.ApiClient;
import com.hd123.tms.zjlh.http.rest.Util.SubscriptionUtil;
import com.hd123.tms.zjlh.model.ActionResult;
import com.hd123.tms.zjlh.model.Vehicle.DeliveryTaskHandover;
import com.hd123.tms.zjlh.model.Vehicle.DeliveryTaskPaging;
import com.hd123.tms.zjlh.model.Vehicle.StorePoints;
import com.hd123.tms.zjlh.model.Vehicle.Task;
import com.hd123.tms.zjlh.model.Vehicle.TaskItem;
import com.hd123.tms.zjlh.model.Vehicle.TaskItemType;
import com.hd123.tms.zjlh.model.report.DeliveryTaskReportPaging;
import com.hd123.tms.zjlh.model.report.DriverDeliveryReportPaging;
import com.hd123.tms.zjlh.model.store.AlcNtcBill;
import com.hd123.tms.zjlh.model.store.AlcNtcBillPaging;
import com.hd123.tms.zjlh.model.store.Evaluate;
import com.hd123.tms.zjlh.util.JWTUtil;

import java.util.List;

import rx.Observable;
import rx.Subscriber;

public class TMSCase {
  private TMSServiceApi service = ApiClient.instance("https://tms.customer.example/task/").create(TMSServiceApi.class);

  private String operatorInfo =
      "[" + JWTUtil.getLoginInfo("userCode") + "]" + JWTUtil.getLoginInfo("userName");

  public void queryTasksWithoutDtl(int page, int pageSize, String orgId, String userUuid,
      String status, String taskNum, List<String> currentStoreDeliveryStates,
      List<String> taskStates,Subscriber response) {
    Observable<DeliveryTaskPaging> obj = this.service.queryTasksWithoutDtl(page, pageSize, orgId, userUuid,status,
        taskNum,currentStoreDeliveryStates,taskStates);
    SubscriptionUtil.subscribe(obj, response);
  }

  public void queryTasks(int page, int pageSize, String orgId, String userUuid, String status,
      String taskNum, List<String> currentStoreDeliveryStates, List<String> taskStates,
      Subscriber response) {
    Observable<DeliveryTaskPaging> obj = this.service.queryTasks(page, pageSize, orgId, userUuid,
        status, taskNum, currentStoreDeliveryStates, taskStates);
    SubscriptionUtil.subscribe(obj, response);
  }

  public void getTaskById(String taskId, TaskItemType type, Subscriber response) {
    Observable<Task> obj = this.service.getTaskById(taskId, type);
    SubscriptionUtil.subscribe(obj, response);
  }

  public void driveOut(String taskId, Subscriber response) {
    Observable<Task> obj = this.service.driveOut(taskId, operatorInfo);
    SubscriptionUtil.subscribe(obj, response);
  }

  public void finish(String taskId, Subscriber response) {
    Observable<ActionResult> obj = this.service.finish(taskId, operatorInfo);
    SubscriptionUtil.subscribe(obj, response);
  }

  public void driveReturn(String taskId, Subscriber response) {
    Observable<Task> obj = this.service.driveRrturn(taskId, operatorInfo);
    SubscriptionUtil.subscribe(obj, response);
  }

  public void driverHandoverConfirm(DeliveryTaskHandover taskHandover, String currentPoint,
      Subscriber response) {
    Observable<ActionResult> obj = this.service.driverHandoverConfirm(taskHandover, currentPoint,
        operatorInfo);
    SubscriptionUtil.subscribe(obj, response);
  }

  public void driverConfirmScan(String itemId, String qrcode, String storeUseId,
      Subscriber response) {
    Observable<ActionResult> obj = this.service.driverConfirmScan(itemId, qrcode, storeUseId);
    SubscriptionUtil.subscribe(obj, response);
  }

  public void getItemById(String itemId, Subscriber response) {
    Observable<TaskItem> obj = this.service.getItemById(itemId);
    SubscriptionUtil.subscribe(obj, response);
  }

  public void storeConfirm(DeliveryTaskHandover deliveryTaskHandover, Subscriber response) {
    Observable<ActionResult> obj = this.service.storeConfirm(deliveryTaskHandover, operatorInfo);
    SubscriptionUtil.subscribe(obj, response);
  }

  public void remindStoreReceive(String storeUuid, String vehicleNum, double distance,
      String taskId, Subscriber response) {
    Observable<ActionResult> obj = this.service.remindStoreReceive(storeUuid, vehicleNum, distance,
        taskId);
    SubscriptionUtil.subscribe(obj, response);
  }

  public void scanStore(String storeUuid, String userUuid, String taskId, Subscriber response) {
    Observable<ActionResult> obj = this.service.scanStore(storeUuid, userUuid, taskId);
    SubscriptionUtil.subscribe(obj, response);
  }

  public void getStorePoints(String taskId, Subscriber response) {
    Observable<StorePoints> obj = this.service.getStorePoints(taskId);
    SubscriptionUtil.subscribe(obj, response);
  }

  public void evaluate(String taskItemId, Evaluate evaluate, Subscriber response) {
    Observable<ActionResult> obj = this.service.evaluate(taskItemId, evaluate);
    SubscriptionUtil.subscribe(obj, response);
  }

  public void taskCountReport(String companyUuid, String startDate, String endDate, String dcCode,
      Subscriber response) {
    Observable<DeliveryTaskReportPaging> obj = this.service.taskCountReport(companyUuid, 0, 0,
        startDate, endDate, dcCode);
    SubscriptionUtil.subscribe(obj, response);
  }

  public void queryCarrierDeliveryQuality(String companyUuid, String startDate, String endDate,
      String carrierCode, String driverUuid, Subscriber response) {
    Observable<DriverDeliveryReportPaging> obj = this.service.queryCarrierDeliveryQuality(
        companyUuid, 0, 100, startDate, endDate, null, carrierCode, driverUuid);
    SubscriptionUtil.subscribe(obj, response);
  }

  public void caculateDriveTime(String taskId, String companyUuid, String dcUuid, String storeUuid,
      Subscriber response) {
    Observable<ActionResult> obj = this.service.caculateDriveTime(taskId, companyUuid, dcUuid,
        storeUuid);
    SubscriptionUtil.subscribe(obj, response);
  }

  public void queryAlcNtcBills(String companyUuid, String storeUuid, String billNumberLike,
      int page, int pageSize, Subscriber response) {
    Observable<AlcNtcBillPaging> obj = this.service.queryAlcNtcBills(companyUuid, storeUuid,
        billNumberLike,null, page, pageSize);
    SubscriptionUtil.subscribe(obj, response);
  }

  public void getAlcNtcBill(String companyUuid, String billNumber, Subscriber response) {
    Observable<AlcNtcBill> obj = this.service.getAlcNtcBill(billNumber, companyUuid);
    SubscriptionUtil.subscribe(obj, response);
  }

  public void exceptionHandover(String content,String operator, DeliveryTaskHandover deliveryTaskHandover,Subscriber response){
    Observable<ActionResult> obj = this.service.exceptionHandover(content,operator,deliveryTaskHandover);
    SubscriptionUtil.subscribe(obj,response);
  }
}
