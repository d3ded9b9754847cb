/*
 * Groups constants for logging, character sets, text sizes, date formats, paging, actions, photo
 * request codes and local storage paths. Most are compile-time literals, but PHOTO_DIR and the
 * paths are computed when the class is initialised. Reading such a field first calls
 * TMSMobileApplication.getInstance(), so the application instance must be available by then.
 */
package com.hd123.tms.zjlh.constant;

import android.os.Environment;

import com.hd123.tms.zjlh.app.TMSMobileApplication;

import java.io.File;

/**
 * 基础常量类
 */
public class BaseConstant {
    /**
     * 日志前缀
     */
    public static final String LOG_PREFIX = "TMSBEE-->";
    /**
     * 字符格式
     */
    public static final String CHARSET_UTF8 = "UTF-8";
    public static final String CHARSET_GBK = "GBK";
    public static final String CHARSET_ISO_8859_1 = "ISO-8859-1";
    /**
     * 字体大小
     */
    public static class TextSizeConstant {
        /**
         * These values are compared by BaseDetailActivity to pick a theme, and SIZE_SMALL is the
         * default in BaseDetailActivity and BaseConfig.
         */
        public static final int SIZE_SMALL = 14;
        public static final int SIZE_NORMAL = 16;
        public static final int SIZE_BIG = 18;
    }
    /**
     * 日期格式
     */
    public static final String DATE_FORMAT = "yyyy-MM-dd";
    public static final String DATE_FORMAT_1 = "yyyy-MM-dd HH:mm:ss";
    /**
     * The last field adds milliseconds after a colon, not a dot.
     */
    public static final String DATE_FORMAT_2 = "yyyy-MM-dd HH:mm:ss:SSS";
    /**
     * 每页显示数目
     */
    public static final int PAGE_SIZE = 20;

    public static final String ACTION_MAIN = ".MAIN";
    public static final String ACTION_WEB_VIEW = ".WEB_VIEW";
    public static final String ACTION_PICK_PHOTO = ".PICK_PHOTO";

    /**
     * 拍照
     */
    public static final int REQUEST_CODE_PICK = 3001;
    /**
     * The request codes are distinct so that results from picking, taking and cropping photos can
     * be told apart.
     */
    public static final int REQUEST_CODE_TAKE_PHOTO = 3002;
    public static final int REQUEST_CODE_CROP = 3003;
    /**
     * Built from the external storage root plus "/DCIM/Camera".
     */
    public static final File PHOTO_DIR = new File(Environment.getExternalStorageDirectory() + "/DCIM/Camera");

    public static class UserConstant {
        public static final String PARAM_USERNAME = "username";
        public static final String PARAM_AUTHTOKEN_TYPE = "authtokenType";
        private static final String PARAM_CONFIRMCREDENTIALS = "confirmCredentials";
    }

    /**
     * Every path below is this cache path plus a fixed suffix: a cache path of X gives X + "/data"
     * for DATA_PATH and X + "/.id" for DEVICE_ID_PATH.
     */
    public static final String BASE_LOCAL_PATH = TMSMobileApplication.getInstance().getCachePath();
    /**
     * 设备id文件
     */
    public static final String DEVICE_ID_PATH = BASE_LOCAL_PATH + "/.id";

    /**
     * 数据存储目录
     */
    public static final String DATA_PATH = BASE_LOCAL_PATH + "/data";
    /**
     * 日志文件存储目录
     */
    public static final String LOG_PATH = BASE_LOCAL_PATH + "/log";
    /**
     * DAO 存储目录
     */
    public static final String DAO_PATH = BASE_LOCAL_PATH + "/dao";
    /**
     * 临时存储目录
     */
    public static final String TEMP_PATH = BASE_LOCAL_PATH + "/temp";
    /**
     * 下载目录
     */
    public static final String SAVE_PATH = BASE_LOCAL_PATH + "/download";
    /**
     * 动态图下载目录
     */
    public static final String GIF_PATH = BASE_LOCAL_PATH + "/gif";
}
