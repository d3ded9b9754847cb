/*
 * Posts registration records to a separate connector service bound in the constructor: vehicles,
 * users, stores, store users, vendors, vendor users, tasks and orders. Every method has the same
 * shape: it builds the RegisterApi call from the payload and an explicit companyUuid, then hands
 * it with the caller's Subscriber to SubscriptionUtil. Unlike several other case classes, nothing
 * is read from login info, so the caller chooses the company for each post.
 */
package com.hd123.tms.zjlh.http.rest.Cases;

import com.hd123.tms.zjlh.http.rest.Api.RegisterApi;
import com.hd123.tms.zjlh.http.rest.ApiClient;
import com.hd123.tms.zjlh.http.rest.Util.SubscriptionUtil;
import com.hd123.tms.zjlh.model.register.OrdersPost;
import com.hd123.tms.zjlh.model.register.StorePost;
import com.hd123.tms.zjlh.model.register.StoreUserPost;
import com.hd123.tms.zjlh.model.register.TasksPost;
import com.hd123.tms.zjlh.model.register.UserPost;
import com.hd123.tms.zjlh.model.register.VehiclePost;
import com.hd123.tms.zjlh.model.register.VendorPost;
import com.hd123.tms.zjlh.model.register.VendorUserPost;

import rx.Subscriber;

public class RegisterCase {
    private RegisterApi service;

    /**
     * This base URL differs from those of the other case classes, so these calls go to a different
     * server; changing it moves all eight posts at once.
     */
    public RegisterCase() {
        this.service =
                ApiClient.instance("http://tms-int.provider.example:8003/connector-server/rest/").create(
                        RegisterApi.class);
    }

    public void postVehicle(VehiclePost vehiclePost, String companyUuid, Subscriber response) {
        SubscriptionUtil.subscribe(this.service.postVehicle(vehiclePost, companyUuid), response);
    }

    public void postUser(UserPost userPost, String companyUuid, Subscriber response) {
        SubscriptionUtil.subscribe(this.service.postUser(userPost, companyUuid), response);
    }

    public void postStore(StorePost storePost, String companyUuid, Subscriber response) {
        SubscriptionUtil.subscribe(this.service.postStore(storePost, companyUuid), response);
    }

    public void postStoreUser(StoreUserPost storeUserPost, String companyUuid, Subscriber response) {
        SubscriptionUtil.subscribe(
                this.service.postStoreUser(storeUserPost, companyUuid), response);
    }

    public void postVendor(VendorPost vendorPost, String companyUuid, Subscriber response) {
        SubscriptionUtil.subscribe(this.service.postVendor(vendorPost, companyUuid), response);
    }

    public void postVendorUser(VendorUserPost vendorUserPost, String companyUuid,
            Subscriber response) {
        SubscriptionUtil.subscribe(
                this.service.postVendorUser(vendorUserPost, companyUuid), response);
    }

    /**
     * Tasks and orders follow the same pattern as the master-data posts above, and nothing here
     * orders the calls, so any sequencing between posting a store and posting its orders is left
     * to the caller.
     */
    public void postTasks(TasksPost tasksPost, String companyUuid, Subscriber response) {
        SubscriptionUtil.subscribe(this.service.postTasks(tasksPost, companyUuid), response);
    }

    public void postOrders(OrdersPost ordersPost, String companyUuid, Subscriber response) {
        SubscriptionUtil.subscribe(this.service.postOrders(ordersPost, companyUuid), response);
    }
}
