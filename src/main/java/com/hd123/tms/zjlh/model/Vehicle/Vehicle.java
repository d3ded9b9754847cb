/*
 * Vehicle model exposing just its vehicle type, as a Node.
 */
package com.hd123.tms.zjlh.model.Vehicle;

import com.hd123.tms.zjlh.model.Basic.Node;

public class Vehicle {
  //车型
  private Node vehicleType;

  public Node getVehicleType() {
    return vehicleType;
  }
}
