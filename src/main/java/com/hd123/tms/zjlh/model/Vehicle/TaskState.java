/*
 * Task states, each carrying a Chinese caption for display, read through getCaption.
 */
package com.hd123.tms.zjlh.model.Vehicle;

public enum TaskState {
  Initial("待出车"), Deliverying("配送中"), Returning("回车中"), Finished("已完成");

  private String caption;

  TaskState(String caption) {
    this.caption = caption;
  }

  public String getCaption() {
    return caption;
  }
}
