/*
 * One page of notices, with page and page count inherited from BasePaging; the notice list starts
 * empty rather than null.
 */
package com.hd123.tms.zjlh.model.Vehicle;

import com.hd123.tms.zjlh.model.Account.AliyunNotice;
import com.hd123.tms.zjlh.model.Basic.BasePaging;

import java.util.ArrayList;
import java.util.List;

public class AliyunNoticePaging extends BasePaging {
  private List<AliyunNotice> notices = new ArrayList<>();

  public List<AliyunNotice> getNotices() {
    return notices;
  }
}
