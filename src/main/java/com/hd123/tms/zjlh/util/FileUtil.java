package com.hd123.tms.zjlh.util;

import java.io.File;

public class FileUtil {

    /**
     * False for a null or empty path.
     */
    public static boolean exists(String path) {
        return path != null && path.length() > 0 && new File(path).exists();
    }
}
