/*
 * One article line of a vendor order: name, spec text and case count, all kept as display strings.
 */
package com.hd123.tms.zjlh.model.Vendor;

public class OrderBillItem {
  //商品名称
  private String articleName;
  //规格
  private String qpcStr;
  //箱数
  private String caseQtyStr;

  public String getArticleName() {
    return articleName;
  }

  public String getQpcStr() {
    return qpcStr;
  }

  public String getCaseQtyStr() {
    return caseQtyStr;
  }
}
