/*
 * Retrofit POSTs that send registration payloads for vehicles, carriers, stores, store users,
 * tasks, orders, vendors and vendor users, each serialized by the configured converter as the
 * request body. Every method returns Observable<Response<ActionResult>>, so callers can read the
 * HTTP status and headers, and a non-2xx reply arrives as a Response instead of an Observable
 * error. Nothing is sent until the Observable is subscribed.
 */
package com.hd123.tms.zjlh.http.rest.Api;

import com.hd123.tms.zjlh.model.ActionResult;
import com.hd123.tms.zjlh.model.register.OrdersPost;
import com.hd123.tms.zjlh.model.register.StorePost;
import com.hd123.tms.zjlh.model.register.StoreUserPost;
import com.hd123.tms.zjlh.model.register.TasksPost;
import com.hd123.tms.zjlh.model.register.UserPost;
import com.hd123.tms.zjlh.model.register.VehiclePost;
import com.hd123.tms.zjlh.model.register.VendorPost;
import com.hd123.tms.zjlh.model.register.VendorUserPost;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

public interface RegisterApi {
    /**
     * companyUuid fills a path segment here and in most methods; postOrders and postVendor send it
     * as a query parameter instead.
     */
    @POST("vehicleservice/{companyUuid}/vehicle/full")
    Observable<Response<ActionResult>> postVehicle(@Body VehiclePost vehiclePost, @Path("companyUuid") String companyUuid);

    @POST("userservice/{companyUuid}/full/carrier")
    Observable<Response<ActionResult>> postUser(@Body UserPost userPost, @Path("companyUuid") String companyUuid);

    @POST("storeservice/{companyUuid}/full")
    Observable<Response<ActionResult>> postStore(@Body StorePost storePost, @Path("companyUuid") String companyUuid);

    @POST("userservice/{companyUuid}/full/store")
    Observable<Response<ActionResult>> postStoreUser(@Body StoreUserPost storeUserPost, @Path("companyUuid") String companyUuid);

    @POST("wmsservice/{companyUuid}/task/create")
    Observable<Response<ActionResult>> postTasks(@Body TasksPost tasksPost, @Path("companyUuid") String companyUuid);

    /**
     * The company goes in the query string, so a null companyUuid is dropped from the URL rather
     * than sent empty.
     */
    @POST("orderimportservice/save")
    Observable<Response<ActionResult>> postOrders(@Body OrdersPost ordersPost, @Query("companyUuid") String companyUuid);

    @POST("vendorservice/save")
    Observable<Response<ActionResult>> postVendor(@Body VendorPost vendorPost, @Query("companyUuid") String companyUuid);

    @POST("userservice/{companyUuid}/full/vendor")
    Observable<Response<ActionResult>> postVendorUser(@Body VendorUserPost vendorUserPost, @Path("companyUuid") String companyUuid);




}
