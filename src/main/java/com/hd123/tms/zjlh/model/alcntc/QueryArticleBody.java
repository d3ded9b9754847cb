/*
 * Carries a query scoped by owner and store uuid, with a condition string, a current page number
 * and a page size.
 */
package com.hd123.tms.zjlh.model.alcntc;

public class QueryArticleBody {

  // 货主
  private String companyUuid;
  // 门店
  private String storeUuid;
  //条件
  private String key;
  //当前页面
  private Integer page;
  //每页数量
  private Integer pageSize;

  public String getCompanyUuid() {
    return companyUuid;
  }

  public void setCompanyUuid(String companyUuid) {
    this.companyUuid = companyUuid;
  }

  public String getKey() {
    return key;
  }

  public void setKey(String key) {
    this.key = key;
  }

  public String getStoreUuid() {
    return storeUuid;
  }

  public void setStoreUuid(String storeUuid) {
    this.storeUuid = storeUuid;
  }

  /**
   * Page and pageSize are Integer wrappers, so either is null until set and must be checked before
   * unboxing into arithmetic.
   */
  public Integer getPage() {
    return page;
  }

  public void setPage(Integer page) {
    this.page = page;
  }

  public Integer getPageSize() {
    return pageSize;
  }

  public void setPageSize(Integer pageSize) {
    this.pageSize = pageSize;
  }
}
