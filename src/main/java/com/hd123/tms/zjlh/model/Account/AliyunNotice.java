/*
 * One pushed notice with read-only fields; orgType is the only field with a setter, and customArgs
 * stays raw JSON text for callers to parse.
 */
package com.hd123.tms.zjlh.model.Account;

import java.util.Date;

public class AliyunNotice {
  //消息uuid
  private String uuid;
  //标题
  private String title;
  //内容
  private String content;
  //发送时间
  private Date createTime;
  //附加参数，JSON文本
  private String customArgs;
  //当前登录组织类型，由客户端设置
  private String orgType;

  public String getUuid() {
    return uuid;
  }

  public String getTitle() {
    return title;
  }

  public String getContent() {
    return content;
  }

  public Date getCreateTime() {
    return createTime;
  }

  public String getCustomArgs() {
    return customArgs;
  }

  public String getOrgType() {
    return orgType;
  }

  public void setOrgType(String orgType) {
    this.orgType = orgType;
  }
}
