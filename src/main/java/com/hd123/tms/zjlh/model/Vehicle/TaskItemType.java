/*
 * Kinds of task item; Delivery is the only constant declared.
 */
package com.hd123.tms.zjlh.model.Vehicle;

public enum TaskItemType {
  Delivery
}
