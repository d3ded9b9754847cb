/*
 * One booking registration of a vendor at a distribution center. It holds the number, a string
 * state code, the booked date, the total case count as text, a note and the order numbers it
 * covers. orderNumbers starts empty rather than null, and its getter returns that live list.
 */
package com.hd123.tms.zjlh.model.Vendor;

import com.hd123.tms.zjlh.model.Basic.Node;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BookRegRecord {
  //预约单号
  private String bookNumber;
  //供应商
  private Node vendor;
  //配送中心
  private Node dc;
  //状态，见BookState
  private String state;
  //预约时间
  private Date bookDate;
  //总箱数
  private String totalCaseQtyStr;
  //备注
  private String note;
  //订单号
  private List<String> orderNumbers = new ArrayList<>();

  public String getBookNumber() {
    return bookNumber;
  }

  public Node getVendor() {
    return vendor;
  }

  public Node getDc() {
    return dc;
  }

  public String getState() {
    return state;
  }

  public Date getBookDate() {
    return bookDate;
  }

  /**
   * The total stays a string for display; parse it before summing.
   */
  public String getTotalCaseQtyStr() {
    return totalCaseQtyStr;
  }

  public String getNote() {
    return note;
  }

  public List<String> getOrderNumbers() {
    return orderNumbers;
  }
}
