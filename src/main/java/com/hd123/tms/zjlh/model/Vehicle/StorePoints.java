/*
 * Wraps a list of store points; the list starts empty, not null.
 */
package com.hd123.tms.zjlh.model.Vehicle;

import java.util.ArrayList;
import java.util.List;

public class StorePoints {
  private List<StorePoint> points = new ArrayList<>();

  public List<StorePoint> getPoints() {
    return points;
  }
}
