/*
 * Pairs a store uuid with an address; both fields have getters and setters, so it can be filled on
 * the client and read back.
 */
package com.hd123.tms.zjlh.model.Vehicle;

public class StoreAddress {
  //门店
  private String storeUuid;
  //地址
  private String address;

  public String getStoreUuid() {
    return storeUuid;
  }

  public void setStoreUuid(String storeUuid) {
    this.storeUuid = storeUuid;
  }

  public String getAddress() {
    return address;
  }

  public void setAddress(String address) {
    this.address = address;
  }
}
