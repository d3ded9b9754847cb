/*
 * Groups handover items under one goods type name; callers set the type and add to the live list
 * returned by getItems.
 */
package com.hd123.tms.zjlh.model.Vehicle;

import java.util.ArrayList;
import java.util.List;

public class DeliveryTaskHandoverList {
  //货物类型，TaskItemType或ConfigType的名称
  private String type;
  private List<DeliveryTaskHandoverItem> items = new ArrayList<>();

  public void setType(String type) {
    this.type = type;
  }

  public List<DeliveryTaskHandoverItem> getItems() {
    return items;
  }
}
