/*
 * Read-only organisation record; orgType is kept as text, so it is compared with OrgType names
 * rather than enum values.
 */
package com.hd123.tms.zjlh.model;

public class OrgInfo {
  //组织uuid
  private String orgUuid;
  //组织代码
  private String orgCode;
  //组织名称
  private String orgName;
  //组织类型，OrgType的名称
  private String orgType;

  public String getOrgUuid() {
    return orgUuid;
  }

  public String getOrgCode() {
    return orgCode;
  }

  public String getOrgName() {
    return orgName;
  }

  public String getOrgType() {
    return orgType;
  }
}
