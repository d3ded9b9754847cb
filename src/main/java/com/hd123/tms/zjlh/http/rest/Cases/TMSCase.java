/*
 * Fronts the task service used by drivers and stores. It queries tasks and items, records state
 * changes such as driving out, finishing, returning and handovers, and fetches reports and bills.
 * Each method builds one TMSServiceApi call and hands it with the caller's Subscriber to
 * SubscriptionUtil. The client and an operator label are fields set when an instance is created,
 * and several of the state-changing calls attach that label.
 */
package com.hd123.tms.zjlh.http.rest.Cases;

import com.hd123.tms.zjlh.http.rest.Api.TMSServiceApi;
import com.hd123.tms.zjlh.http.rest.ApiClient;
import com.hd123.tms.zjlh.http.rest.Util.SubscriptionUtil;
import com.hd123.tms.zjlh.model.Vehicle.DeliveryTaskHandover;
import com.hd123.tms.zjlh.model.Vehicle.TaskItemType;
import com.hd123.tms.zjlh.model.store.Evaluate;
import com.hd123.tms.zjlh.util.JWTUtil;

import java.util.List;

import rx.Subscriber;

public class TMSCase {
  /**
   * This is set in a field initializer, so each TMSCase instance builds its own client against
   * this base URL.
   */
  private TMSServiceApi service = ApiClient.instance("https://tms.customer.example/task/").create(TMSServiceApi.class);

  /**
   * Built once, at construction, from login info: for example, userCode D01 and userName Driver
   * give "[D01]Driver". An instance kept across a change of login keeps the label it computed at
   * construction.
   */
  private String operatorInfo =
      "[" + JWTUtil.getLoginInfo("userCode") + "]" + JWTUtil.getLoginInfo("userName");

  /**
   * Takes the same filters as queryTasks but calls the endpoint without details; both lists are
   * passed through as given.
   */
  public void queryTasksWithoutDtl(int page, int pageSize, String orgId, String userUuid,
      String status, String taskNum, List<String> currentStoreDeliveryStates,
      List<String> taskStates,Subscriber response) {
    SubscriptionUtil.subscribe(this.service.queryTasksWithoutDtl(page, pageSize, orgId, userUuid,status,
        taskNum,currentStoreDeliveryStates,taskStates), response);
  }

  public void queryTasks(int page, int pageSize, String orgId, String userUuid, String status,
      String taskNum, List<String> currentStoreDeliveryStates, List<String> taskStates,
      Subscriber response) {
    SubscriptionUtil.subscribe(this.service.queryTasks(page, pageSize, orgId, userUuid,
        status, taskNum, currentStoreDeliveryStates, taskStates), response);
  }

  public void getTaskById(String taskId, TaskItemType type, Subscriber response) {
    SubscriptionUtil.subscribe(this.service.getTaskById(taskId, type), response);
  }

  /**
   * driveOut, finish and driveReturn differ only in the endpoint they call; each sends the task id
   * with operatorInfo.
   */
  public void driveOut(String taskId, Subscriber response) {
    SubscriptionUtil.subscribe(this.service.driveOut(taskId, operatorInfo), response);
  }

  public void finish(String taskId, Subscriber response) {
    SubscriptionUtil.subscribe(this.service.finish(taskId, operatorInfo), response);
  }

  public void driveReturn(String taskId, Subscriber response) {
    SubscriptionUtil.subscribe(this.service.driveRrturn(taskId, operatorInfo), response);
  }

  public void driverHandoverConfirm(DeliveryTaskHandover taskHandover, String currentPoint,
      Subscriber response) {
    SubscriptionUtil.subscribe(this.service.driverHandoverConfirm(taskHandover, currentPoint,
        operatorInfo), response);
  }

  /**
   * Unlike the handover calls, the scan confirmation sends no operator label.
   */
  public void driverConfirmScan(String itemId, String qrcode, String storeUseId,
      Subscriber response) {
    SubscriptionUtil.subscribe(
        this.service.driverConfirmScan(itemId, qrcode, storeUseId), response);
  }

  public void getItemById(String itemId, Subscriber response) {
    SubscriptionUtil.subscribe(this.service.getItemById(itemId), response);
  }

  public void storeConfirm(DeliveryTaskHandover deliveryTaskHandover, Subscriber response) {
    SubscriptionUtil.subscribe(
        this.service.storeConfirm(deliveryTaskHandover, operatorInfo), response);
  }

  /**
   * The distance is forwarded as a double, with no range check here.
   */
  public void remindStoreReceive(String storeUuid, String vehicleNum, double distance,
      String taskId, Subscriber response) {
    SubscriptionUtil.subscribe(this.service.remindStoreReceive(storeUuid, vehicleNum, distance,
        taskId), response);
  }

  public void scanStore(String storeUuid, String userUuid, String taskId, Subscriber response) {
    SubscriptionUtil.subscribe(this.service.scanStore(storeUuid, userUuid, taskId), response);
  }

  public void getStorePoints(String taskId, Subscriber response) {
    SubscriptionUtil.subscribe(this.service.getStorePoints(taskId), response);
  }

  public void evaluate(String taskItemId, Evaluate evaluate, Subscriber response) {
    SubscriptionUtil.subscribe(this.service.evaluate(taskItemId, evaluate), response);
  }

  /**
   * The second and third service arguments are fixed at 0 and 0, so callers choose only the
   * company, the date range and dcCode.
   */
  public void taskCountReport(String companyUuid, String startDate, String endDate, String dcCode,
      Subscriber response) {
    SubscriptionUtil.subscribe(this.service.taskCountReport(companyUuid, 0, 0,
        startDate, endDate, dcCode), response);
  }

  /**
   * Two arguments are fixed at 0 and 100, and null is passed between endDate and carrierCode, so
   * callers cannot vary any of them.
   */
  public void queryCarrierDeliveryQuality(String companyUuid, String startDate, String endDate,
      String carrierCode, String driverUuid, Subscriber response) {
    SubscriptionUtil.subscribe(this.service.queryCarrierDeliveryQuality(
        companyUuid, 0, 100, startDate, endDate, null, carrierCode, driverUuid), response);
  }

  public void caculateDriveTime(String taskId, String companyUuid, String dcUuid, String storeUuid,
      Subscriber response) {
    SubscriptionUtil.subscribe(this.service.caculateDriveTime(taskId, companyUuid, dcUuid,
        storeUuid), response);
  }

  /**
   * Passes null as the fourth service argument, between billNumberLike and page.
   */
  public void queryAlcNtcBills(String companyUuid, String storeUuid, String billNumberLike,
      int page, int pageSize, Subscriber response) {
    SubscriptionUtil.subscribe(this.service.queryAlcNtcBills(companyUuid, storeUuid,
        billNumberLike,null, page, pageSize), response);
  }

  /**
   * The parameters arrive as companyUuid then billNumber, but the service takes billNumber first;
   * this swap must be kept if either signature changes.
   */
  public void getAlcNtcBill(String companyUuid, String billNumber, Subscriber response) {
    SubscriptionUtil.subscribe(this.service.getAlcNtcBill(billNumber, companyUuid), response);
  }

  /**
   * Takes the operator from the caller rather than using operatorInfo, unlike storeConfirm and
   * driverHandoverConfirm.
   */
  public void exceptionHandover(String content,String operator, DeliveryTaskHandover deliveryTaskHandover,Subscriber response){
    SubscriptionUtil.subscribe(
        this.service.exceptionHandover(content,operator,deliveryTaskHandover), response);
  }
}
