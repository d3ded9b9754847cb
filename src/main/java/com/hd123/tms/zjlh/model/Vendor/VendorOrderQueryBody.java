/*
 * Carries vendor order query conditions: bill-number and reservation-number patterns, one exact
 * state, and a list of accepted states.
 */
package com.hd123.tms.zjlh.model.Vendor;

import java.util.ArrayList;
import java.util.List;

public class VendorOrderQueryBody {

  private String billNumberLike;
  private String bookNumLike;
  private String stateEquals;

  public List<String> getStateIn() {
    return stateIn;
  }

  public void setStateIn(List<String> stateIn) {
    this.stateIn = stateIn;
  }

  /**
   * Starts as an empty list rather than null, so callers can add to it directly, though setStateIn
   * can still replace it with any list or null.
   */
  private List<String> stateIn = new ArrayList<>();

  public String getBillNumberLike() {
    return billNumberLike;
  }

  public void setBillNumberLike(String billNumberLike) {
    this.billNumberLike = billNumberLike;
  }

  public String getStateEquals() {
    return stateEquals;
  }

  public void setStateEquals(String stateEquals) {
    this.stateEquals = stateEquals;
  }

  public String getBookNumLike() {
    return bookNumLike;
  }

  public void setBookNumLike(String bookNumLike) {
    this.bookNumLike = bookNumLike;
  }
}
