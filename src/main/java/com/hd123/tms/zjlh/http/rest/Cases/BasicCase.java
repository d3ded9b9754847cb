/*
 * Offers one method per basic lookup: vehicle type, store, configuration and geocoding of an
 * address. Each builds a BasicServiceApi call and passes it with the caller's Subscriber to
 * SubscriptionUtil. The client is created once per instance, in the constructor.
 */
package com.hd123.tms.zjlh.http.rest.Cases;

import com.hd123.tms.zjlh.http.rest.Api.BasicServiceApi;
import com.hd123.tms.zjlh.http.rest.ApiClient;
import com.hd123.tms.zjlh.http.rest.Util.SubscriptionUtil;
import com.hd123.tms.zjlh.model.store.GeoCodeResult;
import com.hd123.tms.zjlh.util.JWTUtil;

import rx.Subscriber;

public class BasicCase {
  private BasicServiceApi service;

  public BasicCase() {
    this.service = ApiClient.instance("https://tms.customer.example/api/").create(BasicServiceApi.class);
  }

  public void getVehicleType(String vehicleNum, String carrierUuid, Subscriber response) {
    SubscriptionUtil.subscribe(this.service.getVehicleType(vehicleNum, carrierUuid), response);
  }

  public void getStoreById(String id, Subscriber response) {
    SubscriptionUtil.subscribe(this.service.get(id), response);
  }

  /**
   * The company id is read from JWTUtil login info at each call, so it matches whoever is logged
   * in when the method runs; the second argument is always an empty string.
   */
  public void queryConfigs(Subscriber response) {
    SubscriptionUtil.subscribe(
        this.service.queryConfigs(JWTUtil.getLoginInfo("companyUuid"), ""), response);
  }

  public void getPoint(String address, Subscriber<GeoCodeResult> response) {
    SubscriptionUtil.subscribe(this.service.getPoint(address), response);
  }
}
