/*
 * Retrofit contract for the delivery workflow: paging allocation notice bills, two paged reports,
 * reading tasks and task items, and the driver and store actions on a task (drive out, drive-time
 * calculation, return, handover confirmation, scan, finish, remind, evaluate, store confirm,
 * exception). Each call is an RxJava Observable that issues its request on subscribe. None uses a
 * Response wrapper, so a non-2xx reply surfaces as an error. Paged calls take page and page_size
 * as primitive ints, so both are always sent.
 */
package com.hd123.tms.zjlh.http.rest.Api;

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

import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

public interface TMSServiceApi {
    /**
     * billNumberLike and dcCode are optional filters, dropped from the URL when null, while
     * companyUuid and storeUuid scope the query.
     */
    @GET("alcntcservice/query/page")
    Observable<AlcNtcBillPaging> queryAlcNtcBills(@Query("companyUuid") String companyUuid,
                                                  @Query("storeUuid") String storeUuid,
                                                  @Query("billNumberLike") String billNumberLike,
                                                  @Query("dcCode") String dcCode,
                                                  @Query("page") int page,
                                                  @Query("page_size") int pageSize
    );

    /**
     * billNumber becomes a URL-encoded path segment and companyUuid a query parameter.
     */
    @GET("alcntcservice/get/{billNumber}")
    Observable<AlcNtcBill> getAlcNtcBill(@Path("billNumber") String billNumber, @Query("companyUuid") String companyUuid);

    /**
     * startDate and endDate go out exactly as the caller formats them; no date conversion happens
     * here.
     */
    @GET("reportservice/deliveryStoreInfos")
    Observable<DeliveryTaskReportPaging> taskCountReport(@Query("companyUuid") String companyUuid,
                                                         @Query("page") int page,
                                                         @Query("page_size") int pageSize,
                                                         @Query("startDate") String startDate,
                                                         @Query("endDate") String endDate,
                                                         @Query("dcCode") String dcCode
    );

    /**
     * Same paging, date range and dcCode as taskCountReport, plus carrierCode and driverUuid
     * filters, each omitted when null.
     */
    @GET("reportservice/carrierDeliveryQuality")
    Observable<DriverDeliveryReportPaging> queryCarrierDeliveryQuality(@Query("companyUuid") String companyUuid,
                                                                       @Query("page") int page,
                                                                       @Query("page_size") int pageSize,
                                                                       @Query("startDate") String startDate,
                                                                       @Query("endDate") String endDate,
                                                                       @Query("dcCode") String dcCode,
                                                                       @Query("carrierCode") String carrierCode,
                                                                       @Query("driverUuid") String driverUuid
    );

    /**
     * The trailing slash is part of the request path; taskItemType is an enum, sent through
     * Retrofit's default string conversion (its toString()) and omitted when null.
     */
    @GET("taskservice/task/{taskId}/")
    Observable<Task> getTaskById(@Path("taskId") String taskId, @Query("type") TaskItemType taskItemType);

    @GET("taskservice/taskitem/{itemId}")
    Observable<TaskItem> getItemById(@Path("itemId") String itemId);

    /**
     * This action and driveRrturn yield a Task rather than an ActionResult; the POST has no body,
     * only taskId in the path and operator in the query.
     */
    @POST("taskservice/task/{taskId}/drive/")
    Observable<Task> driveOut(@Path("taskId") String taskId, @Query("operator") String operator);

    /**
     * A body-less POST; companyUuid, dcUuid and storeUuid all travel as query parameters next to
     * the taskId path segment.
     */
    @POST("taskservice/task/{taskId}/caculatedrivetime")
    Observable<ActionResult> caculateDriveTime(@Path("taskId") String taskId,
                                               @Query("companyUuid") String companyUuid,
                                               @Query("dcUuid") String dcUuid,
                                               @Query("storeUuid") String storeUuid
    );

    @POST("taskservice/task/{taskId}/driveReturn/")
    Observable<Task> driveRrturn(@Path("taskId") String taskId, @Query("operator") String operator);

    /**
     * The handover object is the request body, while currentPoint and operator are query
     * parameters; currentPoint is a string the caller formats.
     */
    @POST("taskservice/task/driverconfirm/")
    Observable<ActionResult> driverHandoverConfirm(@Body DeliveryTaskHandover handover,
                                                   @Query("currentPoint") String currentPoint,
                                                   @Query("operator") String operator
    );

    /**
     * The Java parameter userId is sent under the query name operatorId; qrcode is a query value
     * and Retrofit URL-encodes it.
     */
    @POST("taskservice/task/confirmscan/{itemId}")
    Observable<ActionResult> driverConfirmScan(@Path("itemId") String itemId, @Query("qrcode") String qrcode, @Query("operatorId") String userId);

    @POST("taskservice/finish/{taskId}/")
    Observable<ActionResult> finish(@Path("taskId") String taskId, @Query("operator") String operator);

    /**
     * Each list element becomes its own repeated query parameter, so taskStates [A, B] yields
     * taskStates=A&taskStates=B; a null or empty list adds nothing to the URL.
     */
    @GET("taskservice/tasks/app")
    Observable<DeliveryTaskPaging> queryTasks(
            @Query("page") int page,
            @Query("page_size") int pageSize,
            @Query("orgId") String orgId,
            @Query("useruuid") String useruuid,
            @Query("status") String status,
            @Query("key") String key,
            @Query("currentStoreDeliveryStates") List<String> currentStoreDeliveryStates,
            @Query("taskStates") List<String> taskStates
    );

    /**
     * Takes the same parameters as queryTasks but calls taskservice/tasks instead of
     * taskservice/tasks/app.
     */
    @GET("taskservice/tasks")
    Observable<DeliveryTaskPaging> queryTasksWithoutDtl(
            @Query("page") int page,
            @Query("page_size") int pageSize,
            @Query("orgId") String orgId,
            @Query("useruuid") String useruuid,
            @Query("status") String status,
            @Query("key") String key,
            @Query("currentStoreDeliveryStates") List<String> currentStoreDeliveryStates,
            @Query("taskStates") List<String> taskStates
    );

    /**
     * All three identifiers go in the query string of a body-less POST.
     */
    @POST("taskservice/scan")
    Observable<ActionResult> scanStore(@Query("storeUuid") String storeUuid, @Query("userUuid") String userUuid, @Query("taskId") String taskId);

    /**
     * distance is a primitive double, so it is always sent, in Java's default text form, for
     * example 1500 becomes 1500.0.
     */
    @POST("taskservice/remind")
    Observable<ActionResult> remindStoreReceive(@Query("storeUuid") String storeUuid,
                                                @Query("vehicleNum") String vehicleNum,
                                                @Query("distance") double distance,
                                                @Query("taskId") String taskId
    );

    /**
     * taskItemId is the path segment and the Evaluate object is the body.
     */
    @POST("taskservice/task/evaluate/{taskItemId}")
    Observable<ActionResult> evaluate(@Path("taskItemId") String taskItemId, @Body Evaluate evaluate);

    @GET("taskservice/point/{taskId}")
    Observable<StorePoints> getStorePoints(@Path("taskId") String taskId);

    /**
     * Shares the DeliveryTaskHandover body with driverHandoverConfirm and exceptionHandover but
     * adds only an operator query parameter.
     */
    @POST("taskservice/task/storeconfirm")
    Observable<ActionResult> storeConfirm(@Body DeliveryTaskHandover handover, @Query("operator") String operator);

    /**
     * content travels in the query string, not the body, so Retrofit URL-encodes it; the handover
     * is the body.
     */
    @POST("taskservice/exception")
    Observable<ActionResult> exceptionHandover(@Query("content") String content, @Query("operator") String operator, @Body DeliveryTaskHandover handover);

}
