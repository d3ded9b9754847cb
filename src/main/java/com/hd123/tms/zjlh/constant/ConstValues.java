/*
 * Holds string and number constants: tracking task states, server base URLs, map navigation URL
 * parts, Y/N boolean strings, login result codes, a QR code time format, notification texts, a log
 * tag and a download file prefix.
 */
package com.hd123.tms.zjlh.constant;

public class ConstValues {

    public static final String BAIDUYINGYAN_TASK_STATE_BEGIN = "1"; //百度鹰眼开始
    public static final String BAIDUYINGYAN_TASK_STATE_END = "0";//结束

    /**
     * The server base URLs end with a slash, so relative paths are appended directly.
     */
    public static final String ALCNTC_SERVER_URL = "https://tms.customer.example/task/alcntcservice/";

    public static final String VENDOR_SERVER_URL = "https://tms.customer.example/vendor-server/rest/";

    public static final String REGISTER_SERVER_URL = "http://tms-int.vendor.example:8003/connector-server/rest/";
    /**
     * 帐号地址
     */
    public static final String ACCOUNT_SERVER_URL = "https://tms.customer.example/api/";

    public static final String TMS_SERVER_URL = "https://tms.customer.example/task/";

    public static final String UPDATE_APP_URL = "https://tms.customer.example/api/uploadservice/download/apk";

    /**
     * A navigation link is this prefix, then the destination name, then GAODE_MAP_URL_END.
     */
    public static final String GAODE_MAP_URL = "androidamap://route?dname=";//高德地图导航

    public static final String GAODE_MAP_URL_END = "&t=0";//高德地图导航结尾

    public static final String BAIDU_MAP_URL = "baidumap://map/navi?query=";//百度地图导航

    /**
     * Booleans travel as the strings "Y" and "N".
     */
    public static final String BOOLEAN_STRING_TRUE = "Y";//true
    public static final String BOOLEAN_STRING_FALSE = "N";//false

    public static final int LOGIN_ACCEPTED = 1;//登录成功
    public static final int LOGIN_REJECTED = 0;//登录失败
    /**
     * Login results: 1 accepted, 0 rejected, 2 the third case.
     */
    public static final int LOGIN_INEXISTENT = 2;

    /**
     * The date and the hour have no separator, so a formatted value is always 13 characters long.
     */
    public static final String QR_CODE_TIME_FORMAT = "yyyyMMddHH:mm";//二维码时间格式

    //设备id
    public static final String DEVICE_ID = "deviceId";

    public static final String NOTICE_NEW_ORDER = "有新订单";
    public static final String NOTICE_NEW_TASK = "新的配送任务";
    public static final String NOTICE_PREPARE_RECEIVE = "准备收货";
    public static final String NOTICE_TASK_BEGIN = "开始配送";

    public static final String DEBUG_LOG_TAG = "DEBUG_LOG_TAG";

    /**
     * Prefix for the name of a downloaded file.
     */
    public static final String DOWNLOAD_FILE_NAME = "TMS_Bee_";
}
