/*
 * Keeps a text size in a static field and falls back to the small size when none is set.
 */
package com.hd123.tms.zjlh.config;

import com.hd123.tms.zjlh.constant.BaseConstant.TextSizeConstant;

public class BaseConfig {
    private static int textSize;

    public static void setTextSize(int textSize) {
        BaseConfig.textSize = textSize;
    }

    /**
     * Zero or a negative value counts as unset: 0 gives SIZE_SMALL, which is 14.
     */
    public static int getTextSize() {
        return textSize > 0 ? textSize : TextSizeConstant.SIZE_SMALL;
    }
}
