package com.hd123.tms.zjlh.http.rest.Cases;

import com.hd123.tms.zjlh.http.rest.Api.BasicServiceApi;
import com.hd123.tms.zjlh.http.rest.ApiClient;
import com.hd123.tms.zjlh.http.rest.Util.SubscriptionUtil;
import com.hd123.tms.zjlh.model.Basic.ConfigList;
import com.hd123.tms.zjlh.model.Vehicle.Store;
import com.hd123.tms.zjlh.model.Vehicle.Vehicle;
import com.hd123.tms.zjlh.model.store.GeoCodeResult;
import com.hd123.tms.zjlh.util.JWTUtil;

import rx.Observable;
import rx.Subscriber;

public class BasicCase {
  private BasicServiceApi service;

  public BasicCase() {
    this.service = ApiClient.instance("https://tms.customer.example/api/").create(BasicServiceApi.class);
  }

  public void getVehicleType(String vehicleNum, String carrierUuid, Subscriber response) {
    Observable<Vehicle> obj = this.service.getVehicleType(vehicleNum, carrierUuid);
    SubscriptionUtil.subscribe(obj, response);
  }

  public void getStoreById(String id, Subscriber response) {
    Observable<Store> obj = this.service.get(id);
    SubscriptionUtil.subscribe(obj, response);
  }

  public void queryConfigs(Subscriber response) {
    Observable<ConfigList> obj = this.service.queryConfigs(JWTUtil.getLoginInfo("companyUuid"), "");
    SubscriptionUtil.subscribe(obj, response);
  }

  public void getPoint(String address, Subscriber<GeoCodeResult> response) {
    Observable<GeoCodeResult> obj = this.service.getPoint(address);
    SubscriptionUtil.subscribe(obj, response);
  }
}
