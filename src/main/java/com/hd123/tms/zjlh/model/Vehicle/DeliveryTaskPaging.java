/*
 * One page of Task records with BasePaging's page and page count; tasks starts as an empty list.
 */
package com.hd123.tms.zjlh.model.Vehicle;

import com.hd123.tms.zjlh.model.Basic.BasePaging;

import java.util.ArrayList;
import java.util.List;

public class DeliveryTaskPaging extends BasePaging {
  private List<Task> tasks = new ArrayList<>();

  public List<Task> getTasks() {
    return tasks;
  }
}
