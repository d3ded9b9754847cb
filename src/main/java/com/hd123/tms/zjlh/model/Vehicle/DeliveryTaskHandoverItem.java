/*
 * Write-only name and quantity of one goods line; BigDecimal keeps the quantity exact.
 */
package com.hd123.tms.zjlh.model.Vehicle;

import java.math.BigDecimal;

public class DeliveryTaskHandoverItem {
  //货物名称
  private String name;
  //数量
  private BigDecimal qty;

  public void setName(String name) {
    this.name = name;
  }

  public void setQty(BigDecimal qty) {
    this.qty = qty;
  }
}
