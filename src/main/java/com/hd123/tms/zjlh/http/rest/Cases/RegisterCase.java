package com.hd123.tms.zjlh.http.rest.Cases;

import com.hd123.tms.zjlh.http.rest.Api.RegisterApi;
import com.hd123.tms.zjlh.http.rest.ApiClient;
import com.hd123.tms.zjlh.http.rest.Util.SubscriptionUtil;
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

import rx.Observable;
import rx.Subscriber;

public class RegisterCase {
    private RegisterApi service;

    public RegisterCase() {
        this.service =
                ApiClient.instance("http://tms-int.provider.example:8003/connector-server/rest/").create(
                        RegisterApi.class);
    }

    public void postVehicle(VehiclePost vehiclePost, String companyUuid, Subscriber response) {
        Observable<Response<ActionResult>> obj = this.service.postVehicle(vehiclePost, companyUuid);
        SubscriptionUtil.subscribe(obj, response);
    }

    public void postUser(UserPost userPost, String companyUuid, Subscriber response) {
        Observable<Response<ActionResult>> obj = this.service.postUser(userPost, companyUuid);
        SubscriptionUtil.subscribe(obj, response);
    }

    public void postStore(StorePost storePost, String companyUuid, Subscriber response) {
        Observable<Response<ActionResult>> obj = this.service.postStore(storePost, companyUuid);
        SubscriptionUtil.subscribe(obj, response);
    }

    public void postStoreUser(StoreUserPost storeUserPost, String companyUuid, Subscriber response) {
        Observable<Response<ActionResult>> obj =
                this.service.postStoreUser(storeUserPost, companyUuid);
        SubscriptionUtil.subscribe(obj, response);
    }

    public void postVendor(VendorPost vendorPost, String companyUuid, Subscriber response) {
        Observable<Response<ActionResult>> obj = this.service.postVendor(vendorPost, companyUuid);
        SubscriptionUtil.subscribe(obj, response);
    }

    public void postVendorUser(VendorUserPost vendorUserPost, String companyUuid,
            Subscriber response) {
        Observable<Response<ActionResult>> obj =
                this.service.postVendorUser(vendorUserPost, companyUuid);
        SubscriptionUtil.subscribe(obj, response);
    }

    public void postTasks(TasksPost tasksPost, String companyUuid, Subscriber response) {
        Observable<Response<ActionResult>> obj = this.service.postTasks(tasksPost, companyUuid);
        SubscriptionUtil.subscribe(obj, response);
    }

    public void postOrders(OrdersPost ordersPost, String companyUuid, Subscriber response) {
        Observable<Response<ActionResult>> obj = this.service.postOrders(ordersPost, companyUuid);
        SubscriptionUtil.subscribe(obj, response);
    }
}
