/*
 * Enumerates reservation states, pairing each stored code with its Chinese display name, and
 * offers a static lookup from a code back to that name.
 */
package com.hd123.tms.zjlh.model.Vendor;

public enum BookState {
  INITIAL("initial", "待审核"), AUDITING("auditing", "审核中"), SUCCESS("success",
      "预约成功"), FAILED("failed", "预约失败");

  private String state;
  private String stateName;

  BookState(String state, String stateName) {
    this.state = state;
    this.stateName = stateName;
  }

  /**
   * Scans the constants in declaration order and returns the first match, so "success" gives 预约成功;
   * an unknown code or null matches none and yields null.
   */
  public static String getStateNameByState(String state) {
    for (BookState b : BookState.values()) {
      if (b.getState().equals(state)) {
        return b.getStateName();
      }
    }
    return null;
  }

  public String getState() {
    return state;
  }

  public void setState(String state) {
    this.state = state;
  }

  public String getStateName() {
    return stateName;
  }

  public void setStateName(String stateName) {
    this.stateName = stateName;
  }
}
