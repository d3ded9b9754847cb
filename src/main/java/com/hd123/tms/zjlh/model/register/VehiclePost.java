/*
 * Wraps a list of vehicle records, each with a code, a plate number, a vehicle type code from the
 * data dictionary and a carrier code, all held as strings.
 */
package com.hd123.tms.zjlh.model.register;

import java.util.List;

public class VehiclePost {

  /**
   * Declared static, so a Vehicle can be created on its own without an enclosing VehiclePost
   * instance.
   */
  public static class Vehicle {
    /**
     * uuid
     */
    private String code;
    /**
     * 车辆牌号
     */
    private String vehicleNum;
    /**
     * 车型（数据字典）
     */
    private String vehicleTypeCode;
    /**
     * 承运商uuid
     */
    private String carrierCode;

    public String getCode() {
      return code;
    }

    public void setCode(String code) {
      this.code = code;
    }

    public String getVehicleNum() {
      return vehicleNum;
    }

    public void setVehicleNum(String vehicleNum) {
      this.vehicleNum = vehicleNum;
    }

    public String getVehicleTypeCode() {
      return vehicleTypeCode;
    }

    public void setVehicleTypeCode(String vehicleTypeCode) {
      this.vehicleTypeCode = vehicleTypeCode;
    }

    public String getCarrierCode() {
      return carrierCode;
    }

    public void setCarrierCode(String carrierCode) {
      this.carrierCode = carrierCode;
    }
  }

  /**
   * Has no initial value, so getVehicles returns null until setVehicles is called.
   */
  private List<Vehicle> vehicles;

  public List<Vehicle> getVehicles() {
    return vehicles;
  }

  public void setVehicles(List<Vehicle> vehicles) {
    this.vehicles = vehicles;
  }
}
