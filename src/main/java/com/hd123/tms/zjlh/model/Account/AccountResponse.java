package com.hd123.tms.zjlh.model.Account;

/**
 * Reply of login and switch. The token itself comes in the Authorization header.
 */
public class AccountResponse {
  //登录结果，见ConstValues.LOGIN_*
  private int result;
  //提示信息
  private String message;

  public int getResult() {
    return result;
  }

  public String getMessage() {
    return message;
  }
}
