/*
 * Wraps each subclass layout in a vertical LinearLayout whose first child is a TitleBar, unless
 * isShowTitleBar returns false. When isShowTintStatusBar allows, it colours the status bar before
 * initViews. Subclasses change this behaviour by overriding the boolean hooks. After initData, it
 * registers the activity on the default EventBus if its class declares a @Subscribe method, and
 * onDestroy unregisters it.
 */
package com.hd123.tms.zjlh.baseView;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.hd123.tms.zjlh.R;
import com.hd123.tms.zjlh.widget.TitleBar;

import java.lang.reflect.Method;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Base of every screen. onCreate runs initViews() and then initData(). The title bar is built when
 * the subclass sets its content view, so a theme set in initViews before setContentView still
 * applies to it.
 */
public abstract class BaseActivity extends AppCompatActivity {

    protected TitleBar mTitleBar;
    // 键盘高度阈值（屏幕高度的 1/3）
    protected int keyHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // For example, a screen 1920 px tall gives 640.
        keyHeight = getResources().getDisplayMetrics().heightPixels / 3;
        if (isShowTintStatusBar()) {
            initStatusBar();
        }
        // mTitleBar stays null until initViews calls setContentView.
        initViews();
        initData(savedInstanceState);
        // EventBus refuses a subscriber without any @Subscribe method, so only those register.
        if (hasSubscribeMethod() && !EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDestroy() {
        // Guarded because only activities with @Subscribe methods were registered in onCreate.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    protected abstract void initViews();

    protected void initData(Bundle savedInstanceState) {
    }

    /**
     * 默认标题为页面名称，左侧为返回
     */
    protected void initTitleBar() {
        mTitleBar.setTitle(String.valueOf(getTitle()));
        mTitleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    protected boolean useSwipeBackLayout() {
        return true;
    }

    protected boolean isShowTitleBar() {
        return true;
    }

    protected boolean isShowTintStatusBar() {
        return true;
    }

    protected boolean isStatusBarDarkMode() {
        return false;
    }

    @Override
    public void setContentView(int layoutResID) {
        // With the bar off, mTitleBar stays null and initTitleBar is not called, so such
        // subclasses must not use mTitleBar.
        if (!isShowTitleBar()) {
            super.setContentView(layoutResID);
            return;
        }
        LinearLayout root = createTitleRoot();
        // Inflating into root with attach set gives the layout's top view
        // LinearLayout.LayoutParams, which fillRemaining casts to.
        getLayoutInflater().inflate(layoutResID, root, true);
        fillRemaining(root);
        super.setContentView(root);
        // Runs once the bar is in the window; subclasses override it to change the title or the
        // left action.
        initTitleBar();
    }

    private LinearLayout createTitleRoot() {
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        mTitleBar = new TitleBar(this);
        root.addView(mTitleBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return root;
    }

    /**
     * The content under the bar takes the rest of the screen.
     */
    private void fillRemaining(LinearLayout root) {
        // The last child is the inflated layout; with a merge layout only its last view is
        // stretched.
        View content = root.getChildAt(root.getChildCount() - 1);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) content.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // Height 0 with weight 1 gives the content all the height left under the bar.
        params.height = 0;
        params.weight = 1;
        content.setLayoutParams(params);
    }

    private void initStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.color_theme));
        }
        // The light-status-bar flag exists from API 23 and turns the status bar icons dark.
        if (isStatusBarDarkMode() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    private boolean hasSubscribeMethod() {
        // Walks from the runtime class up to BaseActivity, which is excluded, checking declared
        // methods of every visibility.
        for (Class<?> c = getClass(); c != null && c != BaseActivity.class; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                if (method.isAnnotationPresent(Subscribe.class)) {
                    return true;
                }
            }
        }
        return false;
    }
}
