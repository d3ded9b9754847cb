package com.hd123.tms.zjlh.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.hd123.tms.zjlh.constant.BaseConstant;

import java.io.File;

public class ImageUtil {

    /**
     * 意见反馈的截图，放在临时目录
     */
    public static String getFeedBackPath() {
        return BaseConstant.TEMP_PATH + "/feedback.png";
    }

    public static void deleteFeedBackImg() {
        File file = new File(getFeedBackPath());
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * null when the path is null or the file can't be decoded.
     */
    public static Bitmap getLocalBitmap(String path) {
        if (path == null) {
            return null;
        }
        return BitmapFactory.decodeFile(path);
    }
}
