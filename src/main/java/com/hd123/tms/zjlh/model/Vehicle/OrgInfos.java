/*
 * Wraps a list of OrgInfo that starts empty; getInfos returns the field itself.
 */
package com.hd123.tms.zjlh.model.Vehicle;

import com.hd123.tms.zjlh.model.OrgInfo;

import java.util.ArrayList;
import java.util.List;

public class OrgInfos {
  private List<OrgInfo> infos = new ArrayList<>();

  public List<OrgInfo> getInfos() {
    return infos;
  }
}
