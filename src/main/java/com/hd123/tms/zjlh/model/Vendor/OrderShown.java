/*
 * Carries one order row for display: its state, whether it is selected, the company, bill number,
 * booking time and distribution sub-center name.
 */
package com.hd123.tms.zjlh.model.Vendor;

import java.util.Date;

/**
 * 订单展示内容
 *
 */
public class OrderShown {

  //订单状态
  private String state;
  //选中状态
  private Boolean selected;
  //公司
  private String companay;
  //单号
  private String billNum;
  //预约时间
  private Date bookTime;
  //分中心
  private String dcName;

  public String getState() {
    return state;
  }

  public void setState(String state) {
    this.state = state;
  }

  /**
   * Returns the Boolean wrapper, so an unset flag is null rather than false, and callers that
   * unbox it must check for null first.
   */
  public Boolean getSelected() {
    return selected;
  }

  public void setSelected(Boolean selected) {
    this.selected = selected;
  }

  public String getCompanay() {
    return companay;
  }

  public void setCompanay(String companay) {
    this.companay = companay;
  }

  public String getBillNum() {
    return billNum;
  }

  public void setBillNum(String billNum) {
    this.billNum = billNum;
  }

  public Date getBookTime() {
    return bookTime;
  }

  public void setBookTime(Date bookTime) {
    this.bookTime = bookTime;
  }

  public String getDcName() {
    return dcName;
  }

  public void setDcName(String dcName) {
    this.dcName = dcName;
  }
}
