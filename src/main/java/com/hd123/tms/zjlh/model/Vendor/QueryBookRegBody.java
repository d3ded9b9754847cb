/*
 * Carries the conditions for querying reservation registrations: a distribution-center code, a
 * state and a reservation number, each a plain string that stays null until set.
 */
package com.hd123.tms.zjlh.model.Vendor;

public class QueryBookRegBody {

  //配送中心
  private String dcCode;
  //状态
  private String state;
  //预约单号
  private String bookNumber;

  public String getDcCode() {
    return dcCode;
  }

  public void setDcCode(String dcCode) {
    this.dcCode = dcCode;
  }

  public String getState() {
    return state;
  }

  public void setState(String state) {
    this.state = state;
  }

  public String getBookNumber() {
    return bookNumber;
  }

  public void setBookNumber(String bookNumber) {
    this.bookNumber = bookNumber;
  }
}
