/*
 * Lifecycle states of one delivery item, declared in this order.
 */
package com.hd123.tms.zjlh.model.Vehicle;

public enum TaskItemState {
  Initial, Deliverying, Handovering, Finished, ExceptionFinished
}
