package com.hd123.tms.zjlh.model;

import java.io.Serializable;

/**
 * The local login kept for automatic login; passed whole in Intent extras.
 */
public class User implements Serializable {
  //登录账号
  private String loginId;
  //密码
  private String password;
  //用户代码
  private String code;

  public String getLoginId() {
    return loginId;
  }

  public void setLoginId(String loginId) {
    this.loginId = loginId;
  }

  public String getPassword() {
    return password;
  }

  public void setPassword(String password) {
    this.password = password;
  }

  public String getCode() {
    return code;
  }
}
