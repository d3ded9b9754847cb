/*
 * Release description with getters only; nothing in it sets the fields.
 */
package com.hd123.tms.zjlh.model.Account;

public class AppInfo {
  //版本号
  private String version;
  //安装包文件名
  private String appName;
  //更新内容
  private String content;

  public String getVersion() {
    return version;
  }

  public String getAppName() {
    return appName;
  }

  public String getContent() {
    return content;
  }
}
