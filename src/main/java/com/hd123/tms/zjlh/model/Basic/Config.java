/*
 * Read-only named entry whose type is one ConfigType kind.
 */
package com.hd123.tms.zjlh.model.Basic;

public class Config {
  //名称
  private String name;
  //类型
  private ConfigType type;

  public String getName() {
    return name;
  }

  public ConfigType getType() {
    return type;
  }
}
