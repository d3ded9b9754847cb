/*
 * Order query result. Paging fields come from BasePaging, and this class adds the order list,
 * which starts empty.
 */
package com.hd123.tms.zjlh.model.Vendor;

import com.hd123.tms.zjlh.model.Basic.BasePaging;

import java.util.ArrayList;
import java.util.List;

public class QueryOrdersResult extends BasePaging {
  private List<VendorOrder> orders = new ArrayList<>();

  public List<VendorOrder> getOrders() {
    return orders;
  }
}
