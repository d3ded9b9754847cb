/*
 * Holds per-driver delivery statistics: a delivery count, the early, exactly and latter store
 * counts, and an average score kept as text.
 */
package com.hd123.tms.zjlh.model.report;

import java.io.Serializable;

public class DriverDeliveryReport implements Serializable {
  /**
   * These int counts are never initialized explicitly, so each is zero until its setter is called.
   */
  private int deliverynumberOfTime;
  private int earlyStoreCount;
  private int exactlyStoreCount;
  private int latterStoreCount;
    /**
     * Stored as a String defaulting to "0", so an unscored report shows 0 and whatever sets it
     * decides how the average is formatted.
     */
    private String   avgScore="0";

  public int getDeliverynumberOfTime() {
    return deliverynumberOfTime;
  }

  public void setDeliverynumberOfTime(int deliverynumberOfTime) {
    this.deliverynumberOfTime = deliverynumberOfTime;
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

    public String getAvgScore() {
        return avgScore;
    }

    public void setAvgScore(String avgScore) {
        this.avgScore = avgScore;
    }
}
