/*
 * Retrofit lookups for a store, an address's coordinates, a vehicle by its number, and a company's
 * configs of one type. Each is a single GET wrapped in an RxJava Observable, and each reports a
 * non-2xx reply as an error.
 */
package com.hd123.tms.zjlh.http.rest.Api;

import com.hd123.tms.zjlh.model.Basic.ConfigList;
import com.hd123.tms.zjlh.model.Vehicle.Store;
import com.hd123.tms.zjlh.model.Vehicle.Vehicle;
import com.hd123.tms.zjlh.model.store.GeoCodeResult;

import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

public interface BasicServiceApi {
    @GET("storeservice/store/{uuid}/")
    Observable<Store> get(@Path("uuid") String uuid);

    @GET("yyservice/point")
    Observable<GeoCodeResult> getPoint(@Query("address") String address);

    /**
     * vehicleNum is a path segment, so Retrofit URL-encodes it; upperUuid rides as a query
     * parameter and is omitted when null.
     */
    @GET("vehicleservice/vehicle/{vehicleNum}/getbynum/")
    Observable<Vehicle> getVehicleType(@Path("vehicleNum") String vehicleNum, @Query("upperUuid") String upperUuid);

    @GET("configservice/config/query/")
    Observable<ConfigList> queryConfigs(@Query("companyUuid") String companyUuid, @Query("type") String type);
}
