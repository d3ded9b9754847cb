package com.hd123.tms.zjlh.model.Basic;

/**
 * Common part of the paging replies. The page asked for is echoed, so a late reply for another
 * page can be told apart.
 */
public class BasePaging {
  //当前页，从0开始
  private int page;
  //总页数
  private int pageCount;

  public int getPage() {
    return page;
  }

  public int getPageCount() {
    return pageCount;
  }
}
