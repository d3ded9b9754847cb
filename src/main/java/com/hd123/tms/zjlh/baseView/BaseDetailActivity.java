package com.hd123.tms.zjlh.baseView;

import com.hd123.tms.zjlh.R;
import com.hd123.tms.zjlh.util.PreferenceUtils;

/**
 * Picks the theme from the stored text size: 14 (also the default) gives Small, exactly 16 gives
 * Normal, and any other value gives Big.
 */
public abstract class BaseDetailActivity extends BaseActivity{

    @Override
    protected void initViews() {
        int textSize = PreferenceUtils.getInt(getString(R.string.key_text_size), 14);

        if (textSize == 14) {
            setTheme(R.style.AppTheme_Small);
        } else if (textSize == 16) {
            setTheme(R.style.AppTheme_Normal);
        } else {
            setTheme(R.style.AppTheme_Big);
        }
    }

    protected void closeMsg() {};

}
