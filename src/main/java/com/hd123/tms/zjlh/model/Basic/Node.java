package com.hd123.tms.zjlh.model.Basic;

import java.io.Serializable;

/**
 * Reference to another record (store, driver, carrier, center, vendor, vehicle type).
 */
public class Node implements Serializable {
  private String uuid;
  private String code;
  private String name;

  public String getUuid() {
    return uuid;
  }

  public String getCode() {
    return code;
  }

  public String getName() {
    return name;
  }
}
