/*
 * Wraps a Config list that starts empty; getConfigs returns the field itself.
 */
package com.hd123.tms.zjlh.model.Basic;

import java.util.ArrayList;
import java.util.List;

public class ConfigList {
  private List<Config> configs = new ArrayList<>();

  public List<Config> getConfigs() {
    return configs;
  }
}
