/*
 * Extends BasePaging with a list of AlcNtcBill records that starts empty, so readers get an empty
 * list rather than null.
 */
package com.hd123.tms.zjlh.model.store;

import com.hd123.tms.zjlh.model.Basic.BasePaging;

import java.util.ArrayList;
import java.util.List;

public class AlcNtcBillPaging extends BasePaging {
  private List<AlcNtcBill> ntcBills = new ArrayList<>();

  public List<AlcNtcBill> getNtcBills() {
    return ntcBills;
  }

  public void setNtcBills(List<AlcNtcBill> ntcBills) {
    this.ntcBills = ntcBills;
  }
}
