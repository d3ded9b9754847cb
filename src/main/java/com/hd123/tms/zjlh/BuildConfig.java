package com.hd123.tms.zjlh;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final String APPLICATION_ID = "com.hd123.tms.bee.zjlh";

  public static final String BUILD_TYPE = "debug";

  public static final String FLAVOR = "";

  public static final int VERSION_CODE = 1;

  public static final String VERSION_NAME = "1.0.14-lh";

  public static final String BUILD_DATE = "2020-06-10 17:48:59";

  public static final boolean DEBUG = Boolean.parseBoolean("true");

  public static final boolean LOG_DEBUG = true;
}
