/*
 * Applies one of three text-size themes when views are set up, chosen from the text size saved in
 * preferences and defaulting to the small size when nothing is saved.
 */
package com.hd123.tms.zjlh.baseView;

import com.hd123.tms.zjlh.R;
import com.hd123.tms.zjlh.constant.BaseConstant.TextSizeConstant;
import com.hd123.tms.zjlh.util.PreferenceUtils;

public abstract class BaseDetailActivity extends BaseActivity{

    @Override
    protected void initViews() {
        int textSize = PreferenceUtils.getInt(getString(R.string.key_text_size), TextSizeConstant.SIZE_SMALL);

        if (textSize == TextSizeConstant.SIZE_SMALL) {
            setTheme(R.style.AppTheme_Small);
        } else if (textSize == TextSizeConstant.SIZE_NORMAL) {
            setTheme(R.style.AppTheme_Normal);
        } else {
            // Any saved value other than the small or normal size, including an unexpected number,
            // falls through to the big theme.
            setTheme(R.style.AppTheme_Big);
        }
    }

    protected void closeMsg() {};

}
