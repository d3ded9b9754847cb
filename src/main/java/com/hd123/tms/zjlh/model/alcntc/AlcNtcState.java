/*
 * Enumerates states from unprocessed through picking and delivery to delivery complete, each
 * constant carrying its Chinese display name.
 */
package com.hd123.tms.zjlh.model.alcntc;

public enum AlcNtcState {
  Received("未处理"), WaitPick("待拣货"), Pickuping("拣货中"), Picked("拣货完成"), Deliverying("配送中"), Deliveryed(
      "配送完成");

  private String stateName;

  AlcNtcState(String stateName) {
    this.stateName = stateName;
  }

  public String getStateName() {
    return stateName;
  }
}
