/*
 * Checks whether a path string exists; true for both files and directories.
 */
package com.hd123.tms.zjlh.util;

import java.io.File;

public class FileUtil {

    public static boolean exists(String path) {
        return new File(path).exists();
    }
}
