/*
 * Lists the same six constants as AlcNtcState, but Received and Deliveryed carry different
 * captions here.
 */
package com.hd123.tms.zjlh.model.store;

public enum AlcNtcBillState {

  Received("已接收"), WaitPick("待拣货"), Pickuping("拣货中"), Picked("拣货完成"), Deliverying(
      "配送中"), Deliveryed("已完成");

  private String caption;

  AlcNtcBillState(String caption) {
    this.caption = caption;
  }

  public String getCaption() {
    return caption;
  }
}
