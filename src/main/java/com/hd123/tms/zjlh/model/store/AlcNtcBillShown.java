/*
 * List row for notice bills: bill number, a state already turned into display text, and a uuid set
 * alongside.
 */
package com.hd123.tms.zjlh.model.store;

/**
 * 配货通知单列表展示内容
 */
public class AlcNtcBillShown {
  //uuid
  private String uuid;
  //单号
  private String billNumber;
  //状态名称
  private String state;

  public void setUuid(String uuid) {
    this.uuid = uuid;
  }

  public String getBillNumber() {
    return billNumber;
  }

  public void setBillNumber(String billNumber) {
    this.billNumber = billNumber;
  }

  /**
   * The state here is display text, not the AlcNtcBillState enum.
   */
  public String getState() {
    return state;
  }

  public void setState(String state) {
    this.state = state;
  }
}
