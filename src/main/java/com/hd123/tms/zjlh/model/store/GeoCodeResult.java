package com.hd123.tms.zjlh.model.store;

/**
 * Reply of the address lookup: status 0 and the point of the address.
 */
public class GeoCodeResult {
  public static class Result {
    private Location location;

    public Location getLocation() {
      return location;
    }
  }

  public static class Location {
    //纬度
    private double lat;
    //经度
    private double lng;

    public double getLat() {
      return lat;
    }

    public double getLng() {
      return lng;
    }
  }

  //0为成功
  private int status;
  //提示信息
  private String message;
  private Result result;

  public int getStatus() {
    return status;
  }

  public String getMessage() {
    return message;
  }

  public Result getResult() {
    return result;
  }
}
