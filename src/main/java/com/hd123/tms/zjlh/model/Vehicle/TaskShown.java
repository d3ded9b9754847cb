/*
 * Display row for the task list: title, task number, bill label, expected time text, and an int
 * visibility for that time.
 */
package com.hd123.tms.zjlh.model.Vehicle;

/**
 * 任务列表展示内容
 */
public class TaskShown {
  //标题
  private String title;
  //单号
  private String taskId;
  //单号名称
  private String billName;
  //预计时间
  private String exceptTime;
  //时间的可见性
  private int visible;

  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public String getTaskId() {
    return taskId;
  }

  public void setTaskId(String taskId) {
    this.taskId = taskId;
  }

  public String getBillName() {
    return billName;
  }

  public void setBillName(String billName) {
    this.billName = billName;
  }

  public String getExceptTime() {
    return exceptTime;
  }

  public void setExceptTime(String exceptTime) {
    this.exceptTime = exceptTime;
  }

  public int getVisible() {
    return visible;
  }

  /**
   * Holds a View visibility constant. TasksRecyclerAdapter passes it straight to setVisibility, so
   * use VISIBLE, INVISIBLE or GONE.
   */
  public void setVisible(int visible) {
    this.visible = visible;
  }
}
