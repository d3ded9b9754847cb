/*
 * Saves, deletes and reads the feedback screenshot at one fixed temp path, and decodes bitmaps
 * from files.
 */
package com.hd123.tms.zjlh.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.hd123.tms.zjlh.constant.BaseConstant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtil {

    /**
     * 意见反馈的截图，放在临时目录
     */
    public static String getFeedBackPath() {
        return BaseConstant.TEMP_PATH + "/feedback.png";
    }

    /**
     * 保存意见反馈的图片（PNG）
     */
    public static void saveFeedBackImg(Bitmap bitmap) throws IOException {
        File file = new File(getFeedBackPath());
        // Creates the temp directory if it is absent, so the first save does not fail on a missing
        // folder.
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            // Closed even if compress throws.
            out.close();
        }
    }

    public static void deleteFeedBackImg() {
        File file = new File(getFeedBackPath());
        if (file.exists()) {
            file.delete();
        }
    }

    public static Bitmap getLocalBitmap(String path) {
        // Returns null when the file is missing or is not a decodable image.
        return BitmapFactory.decodeFile(path);
    }
}
