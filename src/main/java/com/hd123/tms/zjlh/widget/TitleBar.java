/*
 * Title bar built in code from the widget_title_bar layout, whose views are looked up once in the
 * constructor and then changed only through the setters. The left and right areas are
 * LinearLayouts holding an image and a text. The right-area setters make the child they set
 * visible but never hide the other one.
 */
package com.hd123.tms.zjlh.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hd123.tms.zjlh.R;

/**
 * 页面标题栏：左侧返回（或图标），中间标题，右侧文字或图标。右侧默认隐藏，只有设置了点击事件才自己接收点击。
 */
public class TitleBar extends RelativeLayout {

    private LinearLayout llLeft;
    private ImageView imgLeft;
    private TextView tvLeft;
    private TextView tvTitle;
    private LinearLayout llRight;
    private ImageView imgRight;
    private TextView tvRight;

    public TitleBar(Context context) {
        super(context);
        // Attaching to this view puts the layout's children inside the bar, so the findViewById
        // calls below find them.
        LayoutInflater.from(context).inflate(R.layout.widget_title_bar, this, true);
        llLeft = (LinearLayout) findViewById(R.id.title_left);
        imgLeft = (ImageView) findViewById(R.id.title_left_img);
        tvLeft = (TextView) findViewById(R.id.title_left_text);
        tvTitle = (TextView) findViewById(R.id.title_text);
        llRight = (LinearLayout) findViewById(R.id.title_right);
        imgRight = (ImageView) findViewById(R.id.title_right_img);
        tvRight = (TextView) findViewById(R.id.title_right_text);
    }

    public void setTitle(String title) {
        tvTitle.setText(title);
    }

    public void setTitle(int resId) {
        tvTitle.setText(resId);
    }

    public void setLeftVisible(boolean visible) {
        // GONE rather than INVISIBLE, so the left area takes no space.
        llLeft.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * 左侧换成图标时不再显示“返回”文字
     */
    public void setLeftImage(int resId) {
        imgLeft.setImageResource(resId);
        tvLeft.setVisibility(View.GONE);
    }

    public void setLeftClickListener(View.OnClickListener listener) {
        // The listener goes on the whole left area, covering both image and text.
        llLeft.setOnClickListener(listener);
    }

    public void setRightText(String text) {
        tvRight.setText(text);
        tvRight.setVisibility(View.VISIBLE);
    }

    public void setRightImage(int resId) {
        imgRight.setImageResource(resId);
        imgRight.setVisibility(View.VISIBLE);
    }

    /**
     * Takes a View visibility value such as View.GONE for the whole right area.
     */
    public void setRightVisiable(int visibility) {
        llRight.setVisibility(visibility);
    }

    public void setRightClickEvent(View.OnClickListener listener) {
        llRight.setOnClickListener(listener);
    }
}
