/*
 * Built on the client rather than read: itemId and existsRecycle have setters but no getters.
 * Goods go into the mutable list that getItems returns, one DeliveryTaskHandoverList per goods
 * type.
 */
package com.hd123.tms.zjlh.model.Vehicle;

import java.util.ArrayList;
import java.util.List;

/**
 * 交接确认内容: one list per goods type.
 */
public class DeliveryTaskHandover {
  //配送项id
  private String itemId;
  //是否有回收
  private boolean existsRecycle;
  private List<DeliveryTaskHandoverList> items = new ArrayList<>();

  public void setItemId(String itemId) {
    this.itemId = itemId;
  }

  public void setExistsRecycle(boolean existsRecycle) {
    this.existsRecycle = existsRecycle;
  }

  public List<DeliveryTaskHandoverList> getItems() {
    return items;
  }
}
