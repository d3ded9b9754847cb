/*
 * One stop of a delivery task. It links to its task by taskId and holds source and target nodes,
 * the address, planned, actual and receive times, and an on-time flag as a string. It also holds a
 * coordinate pair, two handover flags, goods lines and evaluations. It is Serializable so it can
 * travel inside a Task, and every type it holds must be Serializable too.
 */
package com.hd123.tms.zjlh.model.Vehicle;

import com.hd123.tms.zjlh.model.Basic.Node;
import com.hd123.tms.zjlh.model.store.Evaluate;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TaskItem implements Serializable {
  //配送项id
  private String id;
  //任务id
  private String taskId;
  //状态
  private TaskItemState state;
  //起点
  private Node sourceNode;
  //目的地（门店）
  private Node targetNode;
  //目的地地址
  private String targetNodeAddress;
  //交接单号
  private String handoverNumber;
  //线路
  private String serialArchLine;
  //预计到达时间
  private Date willDeliveryedTime;
  //到达时间
  private Date deliveryedTime;
  //收货时间
  private Date receiveTime;
  //到达是否准时：Early、Latter或其他
  private String deliveryOnTime;
  //纬度
  private double latitude;
  //经度
  private double longitude;
  //是否定位交接
  private boolean locationHandover;
  //司机是否已确认
  private boolean driverConfirmed;
  //货物
  private List<GoodsItem> items = new ArrayList<>();
  //评价
  private List<Evaluate> evaluates;

  public String getId() {
    return id;
  }

  public String getTaskId() {
    return taskId;
  }

  public TaskItemState getState() {
    return state;
  }

  public Node getSourceNode() {
    return sourceNode;
  }

  public Node getTargetNode() {
    return targetNode;
  }

  public String getTargetNodeAddress() {
    return targetNodeAddress;
  }

  public String getHandoverNumber() {
    return handoverNumber;
  }

  public String getSerialArchLine() {
    return serialArchLine;
  }

  public Date getWillDeliveryedTime() {
    return willDeliveryedTime;
  }

  public Date getDeliveryedTime() {
    return deliveryedTime;
  }

  public Date getReceiveTime() {
    return receiveTime;
  }

  public String getDeliveryOnTime() {
    return deliveryOnTime;
  }

  public double getLatitude() {
    return latitude;
  }

  /**
   * Latitude and longitude have setters, unlike most fields, so client code can store a position
   * on the item; set both together to keep the pair consistent.
   */
  public void setLatitude(double latitude) {
    this.latitude = latitude;
  }

  public double getLongitude() {
    return longitude;
  }

  public void setLongitude(double longitude) {
    this.longitude = longitude;
  }

  public boolean isLocationHandover() {
    return locationHandover;
  }

  /**
   * The location handover flag also has a setter, while driverConfirmed is read-only here.
   */
  public void setLocationHandover(boolean locationHandover) {
    this.locationHandover = locationHandover;
  }

  public boolean isDriverConfirmed() {
    return driverConfirmed;
  }

  /**
   * Starts as an empty list and is returned live, not copied.
   */
  public List<GoodsItem> getItems() {
    return items;
  }

  /**
   * The evaluates field has no initializer, so this can return null when no evaluations were
   * filled in; check before iterating.
   */
  public List<Evaluate> getEvaluates() {
    return evaluates;
  }
}
