/*
 * Read-only value for one store: its node uuid and a latitude and longitude pair, exposed only
 * through getters.
 */
package com.hd123.tms.zjlh.model.Vehicle;

public class StorePoint {
  //门店uuid
  private String targetNodeUuid;
  //纬度
  private double latitude;
  //经度
  private double longitude;

  public String getTargetNodeUuid() {
    return targetNodeUuid;
  }

  public double getLatitude() {
    return latitude;
  }

  public double getLongitude() {
    return longitude;
  }
}
