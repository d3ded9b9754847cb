/*
 * Describes one line of a delivery notice bill, linked to its bill by uuid, with the article code
 * and name and four case quantities: ordered, picked, handed over and planned.
 */
package com.hd123.tms.zjlh.model.store;

import java.io.Serializable;

public class AlcNtcBillItem implements Serializable {
  /**
   * A fixed serialVersionUID keeps serialized instances readable after compatible changes to the
   * class; change it only when the serialized form is meant to break.
   */
  private static final long serialVersionUID = 487645696879005093L;

  //商品uuid
  private String uuid;
  //配送通知单
  private String alcNtcBillUuid;
  //商品编码
  private String articleCode;
  //商品名称
  private String articleName;
  //订货箱数
  private String caseQtyStr;
  //拣货箱数
  private String pickedCaseQtyStr;
  //交接箱数
  private String handoveredCaseQtyStr;
  //计划箱数
  private String planPickCaseQtyStr;

  public String getUuid() {
    return uuid;
  }

  public void setUuid(String uuid) {
    this.uuid = uuid;
  }

  /**
   * Holds the parent bill's uuid as a string, not a reference to the bill object, so loading the
   * bill is up to the caller.
   */
  public String getAlcNtcBillUuid() {
    return alcNtcBillUuid;
  }

  public void setAlcNtcBillUuid(String alcNtcBillUuid) {
    this.alcNtcBillUuid = alcNtcBillUuid;
  }

  public String getArticleCode() {
    return articleCode;
  }

  public void setArticleCode(String articleCode) {
    this.articleCode = articleCode;
  }

  public String getArticleName() {
    return articleName;
  }

  public void setArticleName(String articleName) {
    this.articleName = articleName;
  }

  /**
   * Quantities are held as strings rather than numbers, so any sum or comparison needs parsing
   * first, and each is null until set.
   */
  public String getCaseQtyStr() {
    return caseQtyStr;
  }

  public void setCaseQtyStr(String caseQtyStr) {
    this.caseQtyStr = caseQtyStr;
  }

  public String getPlanPickCaseQtyStr() {
    return planPickCaseQtyStr;
  }

  public void setPlanPickCaseQtyStr(String planPickCaseQtyStr) {
    this.planPickCaseQtyStr = planPickCaseQtyStr;
  }

  public String getPickedCaseQtyStr() {
    return pickedCaseQtyStr;
  }

  public void setPickedCaseQtyStr(String pickedCaseQtyStr) {
    this.pickedCaseQtyStr = pickedCaseQtyStr;
  }

  public String getHandoveredCaseQtyStr() {
    return handoveredCaseQtyStr;
  }

  public void setHandoveredCaseQtyStr(String handoveredCaseQtyStr) {
    this.handoveredCaseQtyStr = handoveredCaseQtyStr;
  }
}
