/*
 * Holds app-wide settings: the session refresh period, an update service URL and key names.
 */
package com.hd123.tms.zjlh.config;

public class AppConfig {
    /**
     * Milliseconds: 3,600,000 is one hour between runs of the session task.
     */
    public static final long UPDATE_PERIOD = 3600000;
    public static final String UPDATE_URL = "https://app-publisher.vendor.example:8310/app-publisher-web/s/";

    public static final String KEY_DATA = "data";
    public static final String KEY_ORDER = "order";
    public static final String KEY_SHOP = "shop";
    public static final String KEY_STOCK = "stock";
    public static final String KEY_SPO = "spo";
    public static final String KEY_OPERATOR_TYPE = "operatorType";
}
