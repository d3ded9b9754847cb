/*
 * One goods line with its planned and received quantities and, for taken-back goods, the
 * ConfigType. Quantities are BigDecimal, so 1.0 and 1.00 are equal by compareTo but not by equals.
 */
package com.hd123.tms.zjlh.model.Vehicle;

import com.hd123.tms.zjlh.model.Basic.ConfigType;

import java.io.Serializable;
import java.math.BigDecimal;

public class GoodsItem implements Serializable {
  //货物名称
  private String name;
  //数量
  private BigDecimal qty;
  //实收数量
  private BigDecimal realQty;
  //回收货物的类型
  private ConfigType type;

  public String getName() {
    return name;
  }

  public BigDecimal getQty() {
    return qty;
  }

  public BigDecimal getRealQty() {
    return realQty;
  }

  public ConfigType getType() {
    return type;
  }
}
