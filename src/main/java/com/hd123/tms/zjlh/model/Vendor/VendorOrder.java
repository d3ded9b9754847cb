/*
 * A vendor order: bill number, company, distribution center, string state code, booking date and
 * number, expiry, note and article lines. The item list starts empty rather than null. Every field
 * has only a getter except selected, which the client sets itself.
 */
package com.hd123.tms.zjlh.model.Vendor;

import com.hd123.tms.zjlh.model.Basic.Node;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class VendorOrder {
  //订单号
  private String billNumber;
  //公司
  private String companyUuid;
  //配送中心
  private Node dc;
  //状态，见OrderState
  private String state;
  //预约时间
  private Date bookDate;
  //预约单号
  private String bookNum;
  //过期时间
  private Date expireDate;
  //备注
  private String note;
  //商品明细
  private List<OrderBillItem> items = new ArrayList<>();
  //选中状态，客户端使用
  private boolean selected;

  public String getBillNumber() {
    return billNumber;
  }

  public String getCompanyUuid() {
    return companyUuid;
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

  public String getBookNum() {
    return bookNum;
  }

  public Date getExpireDate() {
    return expireDate;
  }

  public String getNote() {
    return note;
  }

  public List<OrderBillItem> getItems() {
    return items;
  }

  public boolean getSelected() {
    return selected;
  }

  /**
   * The only field with a setter, so client code can mark orders without touching the data that
   * came with them.
   */
  public void setSelected(boolean selected) {
    this.selected = selected;
  }
}
