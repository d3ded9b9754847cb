/*
 * Result of a booking query: a list of booking records, empty rather than null by default.
 */
package com.hd123.tms.zjlh.model.Vendor;

import java.util.ArrayList;
import java.util.List;

public class QueryBookRegResult {
  private List<BookRegRecord> bookRegs = new ArrayList<>();

  public List<BookRegRecord> getBookRegs() {
    return bookRegs;
  }
}
