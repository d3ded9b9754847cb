/*
 * Extends BasePaging with a list of delivery task reports that starts empty, so getList gives an
 * empty list rather than null.
 */
package com.hd123.tms.zjlh.model.report;

import com.hd123.tms.zjlh.model.Basic.BasePaging;

import java.util.ArrayList;
import java.util.List;

public class DeliveryTaskReportPaging extends BasePaging {
  private List<DeliveryTaskReport> list = new ArrayList<>();

  public List<DeliveryTaskReport> getList() {
    return list;
  }

  public void setList(List<DeliveryTaskReport> list) {
    this.list = list;
  }
}
