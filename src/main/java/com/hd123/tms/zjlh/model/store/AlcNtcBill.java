/*
 * Notice bill header: uuid, bill number and an AlcNtcBillState, with getters only.
 */
package com.hd123.tms.zjlh.model.store;

public class AlcNtcBill {
  //uuid
  private String uuid;
  //单号
  private String billNumber;
  //状态
  private AlcNtcBillState state;

  public String getUuid() {
    return uuid;
  }

  public String getBillNumber() {
    return billNumber;
  }

  public AlcNtcBillState getState() {
    return state;
  }
}
