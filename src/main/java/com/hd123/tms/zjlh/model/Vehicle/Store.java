/*
 * Read-only store card with code, name, contact and address, plus coordinates held as primitive
 * doubles.
 */
package com.hd123.tms.zjlh.model.Vehicle;

public class Store {
  //门店代码
  private String code;
  //门店名称
  private String name;
  //联系人
  private String contactor;
  //联系电话
  private String contactPhone;
  //地址
  private String address;
  //纬度
  private double latitude;
  //经度
  private double longitude;

  public String getCode() {
    return code;
  }

  public String getName() {
    return name;
  }

  public String getContactor() {
    return contactor;
  }

  public String getContactPhone() {
    return contactPhone;
  }

  public String getAddress() {
    return address;
  }

  /**
   * A primitive double stays 0.0 when nothing sets it, so a missing location reads as the point
   * 0,0.
   */
  public double getLatitude() {
    return latitude;
  }

  public double getLongitude() {
    return longitude;
  }
}
