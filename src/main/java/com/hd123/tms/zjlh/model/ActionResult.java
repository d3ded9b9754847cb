package com.hd123.tms.zjlh.model;

/**
 * Result of an action call. A failed action still comes back as a normal reply, with success
 * false and the reason in message.
 */
public class ActionResult {
  //是否成功
  private boolean success;
  //提示信息
  private String message;

  public boolean isSuccess() {
    return success;
  }

  public String getMessage() {
    return message;
  }
}
