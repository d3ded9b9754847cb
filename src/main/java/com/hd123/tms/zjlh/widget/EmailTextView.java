/*
 * EditText that checks its trimmed text against one fixed email pattern.
 */
package com.hd123.tms.zjlh.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

import java.util.regex.Pattern;

/**
 * 邮箱输入框，isEmail() 检查输入的地址格式。
 */
public class EmailTextView extends AppCompatEditText {

    /**
     * The pattern needs a local part, an @, dot-separated labels and a last label of at least two
     * letters, so a one-letter ending fails.
     */
    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");

    public EmailTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isEmail() {
        return EMAIL.matcher(getText().toString().trim()).matches();
    }
}
