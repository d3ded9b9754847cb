/*
 * Models one delivery task. It holds header fields (state, ship bill, vehicle, driver, carrier,
 * distribution center and start time) and two lists: the per-store delivery items and the article
 * detail lines. The nested ArticleItem carries per-article case counts as strings. Fields have
 * getters only, and both lists start empty rather than null.
 */
package com.hd123.tms.zjlh.model.Vehicle;

import com.hd123.tms.zjlh.model.Basic.Node;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 配送任务. Passed whole in Intent extras, so it and all it holds are Serializable.
 */
public class Task implements Serializable {
  /**
   * One article line of a handover. Case quantities are kept as display strings, so they must be
   * parsed before any arithmetic.
   */
  public static class ArticleItem implements Serializable {
    //交接单号
    private String handoverBillNumber;
    //商品代码
    private String articleCode;
    //商品名称
    private String articleName;
    //装车箱数
    private String shipCaseQtyStr;
    //交接箱数
    private String handoverCaseQtyStr;

    public String getHandoverBillNumber() {
      return handoverBillNumber;
    }

    public String getArticleCode() {
      return articleCode;
    }

    public String getArticleName() {
      return articleName;
    }

    public String getShipCaseQtyStr() {
      return shipCaseQtyStr;
    }

    public String getHandoverCaseQtyStr() {
      return handoverCaseQtyStr;
    }
  }

  //任务id
  private String id;
  //状态
  private TaskState state;
  //装车单号
  private String shipBillNumber;
  //车牌号
  private String vehicleNum;
  //司机
  private Node driver;
  //司机电话
  private String driverPhone;
  //承运商
  private Node carrier;
  //配送中心
  private Node dc;
  //出车时间
  private Date startTime;
  //配送项
  private List<TaskItem> items = new ArrayList<>();
  //商品明细
  private List<ArticleItem> articleItems = new ArrayList<>();

  public String getId() {
    return id;
  }

  public TaskState getState() {
    return state;
  }

  public String getShipBillNumber() {
    return shipBillNumber;
  }

  public String getVehicleNum() {
    return vehicleNum;
  }

  public Node getDriver() {
    return driver;
  }

  public String getDriverPhone() {
    return driverPhone;
  }

  public Node getCarrier() {
    return carrier;
  }

  public Node getDc() {
    return dc;
  }

  public Date getStartTime() {
    return startTime;
  }

  /**
   * Returns the live list, not a copy, so changes made by a caller show in the task; the same
   * holds for getArticleItems.
   */
  public List<TaskItem> getItems() {
    return items;
  }

  public List<ArticleItem> getArticleItems() {
    return articleItems;
  }
}
