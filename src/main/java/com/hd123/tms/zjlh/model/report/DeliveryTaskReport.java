/*
 * Holds delivery task statistics: the total and waiting task counts plus the early, exactly and
 * latter store counts, all plain int fields with getters and setters.
 */
package com.hd123.tms.zjlh.model.report;

import java.io.Serializable;

public class DeliveryTaskReport implements Serializable {

  /**
   * Each count starts at zero, the same as the int default, so a report nobody has filled reads as
   * all zeros.
   */
  private int deliveryTotalTaskCount = 0;
  private int waitDeliveryTaskCount = 0;
  private int earlyStoreCount = 0;
  private int exactlyStoreCount = 0;
  private int latterStoreCount = 0;

  /**
   * Counts are int, so they cannot exceed Integer.MAX_VALUE, and the setters store whatever is
   * passed, including negative values.
   */
  public int getDeliveryTotalTaskCount() {
    return deliveryTotalTaskCount;
  }

  public void setDeliveryTotalTaskCount(int deliveryTotalTaskCount) {
    this.deliveryTotalTaskCount = deliveryTotalTaskCount;
  }

  public int getWaitDeliveryTaskCount() {
    return waitDeliveryTaskCount;
  }

  public void setWaitDeliveryTaskCount(int waitDeliveryTaskCount) {
    this.waitDeliveryTaskCount = waitDeliveryTaskCount;
  }

  public int getEarlyStoreCount() {
    return earlyStoreCount;
  }

  public void setEarlyStoreCount(int earlyStoreCount) {
    this.earlyStoreCount = earlyStoreCount;
  }

  public int getExactlyStoreCount() {
    return exactlyStoreCount;
  }

  public void setExactlyStoreCount(int exactlyStoreCount) {
    this.exactlyStoreCount = exactlyStoreCount;
  }

  public int getLatterStoreCount() {
    return latterStoreCount;
  }

  public void setLatterStoreCount(int latterStoreCount) {
    this.latterStoreCount = latterStoreCount;
  }
}
