package com.hd123.tms.zjlh.util;

import android.widget.TextView;

public class StringUtil {

    /**
     * True when the field holds no text or only blanks.
     */
    public static boolean isNull(TextView textView) {
        return textView.getText().toString().trim().length() == 0;
    }
}
