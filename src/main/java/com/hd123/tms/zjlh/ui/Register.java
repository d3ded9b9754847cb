/*
 * Registration screen; initViews sets its layout and the title bar text.
 */
package com.hd123.tms.zjlh.ui;

import com.hd123.tms.zjlh.R;
import com.hd123.tms.zjlh.baseView.BaseActivity;

/**
 * 注册页面（由登录页 showRegister 打开）
 */
public class Register extends BaseActivity {

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_register);
        mTitleBar.setTitle("注册");
    }
}
