/*
 * Builds a four-tab main screen whose pages depend on the logged-in user's organization type,
 * which is read from the login info. initViews fills the fragments list in page order, reusing any
 * fragment the FragmentManager restored. It then installs a pager adapter that serves that list
 * and picks the start page. Tab i, page i and fragments entry i must stay aligned, because clicks,
 * page callbacks and the adapter all index by the same position. Selecting a new page marks its
 * tab and calls refreshData on its fragment. A NewTaskNotify event toggles the new-task dot,
 * stores the flag and asks whichever home fragment exists to refresh its notice.
 */
package com.hd123.tms.zjlh.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.hd123.tms.zjlh.R;
import com.hd123.tms.zjlh.baseView.BaseActivity;
import com.hd123.tms.zjlh.baseView.BaseFragment;
import com.hd123.tms.zjlh.cmp.StorageMgr;
import com.hd123.tms.zjlh.event.NewTaskNotify;
import com.hd123.tms.zjlh.model.OrgType;
import com.hd123.tms.zjlh.ui.store.StoreQrCodeActivity;
import com.hd123.tms.zjlh.ui.vehicle.ReportInfoFragment;
import com.hd123.tms.zjlh.ui.vehicle.VehicleTaskListFragment;
import com.hd123.tms.zjlh.ui.vendor.OrderListChildFragment;
import com.hd123.tms.zjlh.util.ExitHelper;
import com.hd123.tms.zjlh.util.JWTUtil;
import com.hd123.tms.zjlh.util.UIUtil;
import com.hd123.tms.zjlh.widget.ControlledViewPager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainVehicle extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {
    /**
     * Built at the end of initViews with a 3000 ms window; every key event is passed to it, and a
     * second Back press inside the window finishes the activity.
     */
    ExitHelper.TwicePressHolder exitHelper;

    private LinearLayout btnHomePage, btnTaskList, btnTaskReport, btnUser;
    private ControlledViewPager vpMain;
    private RelativeLayout imgNewTaskPoint;

    /**
     * The tab currently marked selected; onPageSelected compares against it so that reselecting
     * the same page does nothing.
     */
    private View lastView;
    /**
     * Indexed directly by page position in onPageSelected, so it must hold exactly one view per
     * page in the same order as the fragments list.
     */
    private View[] tabs;
    private List<BaseFragment> fragments;
    private MainPagerAdapter adapter;
    /**
     * Compared against OrgType enum names; a null or unrecognised value falls into the else
     * branches below.
     */
    private String orgType;
    /**
     * At most one of these three home fragments is set for a login and the others stay null, which
     * is why onNotify checks each one.
     */
    private StoreHomePageFragment storeHomePageFragment;
    private HomePageFragment homePageFragment;
    private DCHomePageFragment dcHomePageFragment;

    @Override
    protected void initViews() {
        // Read before the layout is built because every branch below depends on it.
        orgType = JWTUtil.getLoginInfo("orgType");
        setContentView(R.layout.activity_main_vehicle);
        btnHomePage = (LinearLayout) findViewById(R.id.ll_home_page);
        btnTaskList = (LinearLayout) findViewById(R.id.ll_task_list);
        btnTaskReport = (LinearLayout) findViewById(R.id.ll_distribution_report);
        btnUser = (LinearLayout) findViewById(R.id.ll_user);
        vpMain = (ControlledViewPager) findViewById(R.id.main_vp);
        imgNewTaskPoint = (RelativeLayout) findViewById(R.id.img_new_point);

        tabs = new View[]{btnHomePage, btnTaskList, btnTaskReport, btnUser};
        fragments = new ArrayList<>();
        // Stores get their own home page and a visible title-bar button that opens the store QR
        // code screen.
        if (OrgType.STORE.name().equals(orgType)) {
            storeHomePageFragment = page(0, new StoreHomePageFragment());
            fragments.add(storeHomePageFragment);
            mTitleBar.setLeftVisible(true);
            mTitleBar.setLeftImage(R.mipmap.ic_qrcode);
            mTitleBar.setLeftClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(MainVehicle.this, StoreQrCodeActivity.class);
                    startActivity(intent);
                }
            });
        } else if (OrgType.CARRIER.name().equals(orgType) || OrgType.VENDOR.name().equals(orgType)) {
            homePageFragment = page(0, new HomePageFragment());
            fragments.add(homePageFragment);
            mTitleBar.setLeftVisible(false);
        } else {
            dcHomePageFragment = page(0, new DCHomePageFragment());
            fragments.add(dcHomePageFragment);
            mTitleBar.setLeftVisible(false);
        }
        if (OrgType.VENDOR.name().equals(orgType)) {
            fragments.add(page(1, new OrderListChildFragment()));
        } else {
            fragments.add(page(1, new VehicleTaskListFragment()));
        }
        if (OrgType.STORE.name().equals(orgType)) {
            fragments.add(page(2, new QueryArticleFragment()));
        } else {
            fragments.add(page(2, new ReportInfoFragment()));
        }
        fragments.add(page(3, new UserFragment()));
        // Created only after the list is complete, so getCount returns 4 from the first layout.
        adapter = new MainPagerAdapter(getSupportFragmentManager());
        vpMain.setAdapter(adapter);
        // Listeners are attached before setCurrentItem so that a page change made here reaches
        // onPageSelected.
        registListener();
        // 只有门店、承运商、DC 和供应商才有首页，其他类型只显示"我的"
        if (OrgType.STORE.name().equals(orgType) || OrgType.CARRIER.name().equals(orgType) || OrgType.DC.name().equals(orgType) ||
                OrgType.VENDOR.name().equals(orgType)) {
            // The pager already starts at 0, so this call reports no page change, and the home tab
            // is marked selected by hand.
            vpMain.setCurrentItem(0);
            btnHomePage.setSelected(true);
            lastView = btnHomePage;
        } else {
            // Other types open on the user page with the other three tabs hidden and disabled;
            // because this is a real page change, onPageSelected marks btnUser and sets lastView.
            vpMain.setCurrentItem(3);
            btnHomePage.setEnabled(false);
            btnHomePage.setVisibility(View.GONE);
            btnTaskList.setEnabled(false);
            btnTaskList.setVisibility(View.GONE);
            btnTaskReport.setEnabled(false);
            btnTaskReport.setVisibility(View.GONE);
            vpMain.setScanScroll(false);
        }
        exitHelper = new ExitHelper.TwicePressHolder(new ExitHelper.IExitInterface() {
            @Override
            public void showExitTip() {
                UIUtil.toastShort(MainVehicle.this, "再按一次退出");
            }

            @Override
            public void exit() {
                finish();
            }
        }, 3000);
    }

    /**
     * The page the FragmentManager restored at this position when the activity is recreated, which
     * the adapter shows without calling getItem; else the one just made.
     */
    @SuppressWarnings("unchecked")
    private <T extends BaseFragment> T page(int position, T made) {
        // FragmentPagerAdapter tags its fragments as "android:switcher:" + pager id + ":" +
        // position, so this finds the instance it would reuse for this slot.
        Fragment restored = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.main_vp + ":" + position);
        // A restored fragment of another class is ignored; for example, if page 1 was restored as
        // OrderListChildFragment but made is a VehicleTaskListFragment, the new one is returned.
        return made.getClass().isInstance(restored) ? (T) restored : made;
    }

    private void registListener() {
        vpMain.addOnPageChangeListener(this);
        btnHomePage.setOnClickListener(this);
        btnTaskList.setOnClickListener(this);
        btnTaskReport.setOnClickListener(this);
        btnUser.setOnClickListener(this);
        // All three are enabled first and then disabled again for types without a home page;
        // onKeyDown relies on btnHomePage.isEnabled() to tell the two cases apart.
        btnHomePage.setEnabled(true);
        btnTaskList.setEnabled(true);
        btnTaskReport.setEnabled(true);
        // This list of four types must match the start-page check in initViews, or tabs and pages
        // would disagree.
        if (!OrgType.CARRIER.name().equals(orgType) && !OrgType.STORE.name().equals(orgType) && !OrgType.DC.name().equals(orgType)
                && !OrgType.VENDOR.name().equals(orgType)) {
            btnHomePage.setEnabled(false);
            btnTaskList.setEnabled(false);
            btnTaskReport.setEnabled(false);
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        // Views are matched by identity, and each tab's page index equals its place in tabs.
        if (v == btnHomePage) {
            vpMain.setCurrentItem(0);
        } else if (v == btnTaskList) {
            vpMain.setCurrentItem(1);
        } else if (v == btnTaskReport) {
            vpMain.setCurrentItem(2);
        } else if (v == btnUser) {
            vpMain.setCurrentItem(3);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // The title follows the position reported on every scroll callback. For page 1, the
        // organization type is read again from the login info rather than from orgType.
        if (position == 0) {
            mTitleBar.setTitle("首页");
        } else if (position == 1) {
            if (OrgType.VENDOR.name().equals(JWTUtil.getLoginInfo("orgType"))) {
                mTitleBar.setTitle("订单列表");
            } else {
                mTitleBar.setTitle("任务列表");
            }
        } else if (position == 2) {
            mTitleBar.setTitle("配送报表");
        } else if (position == 3) {
            mTitleBar.setTitle("我的");
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Selecting the page that is already selected neither changes tab state nor refreshes
        // data.
        if (lastView != tabs[position]) {
            if (lastView != null) {
                lastView.setSelected(false);
            }
            lastView = tabs[position];
            lastView.requestFocus();
            lastView.setSelected(true);
            if (fragments.get(position) != null) {
                // Each switch to a different page reloads it through refreshData;
                // QueryArticleFragment's refreshData is empty, so its page is not re-queried here.
                fragments.get(position).refreshData();
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On a Back press, if a home tab exists, back also returns to page 0. The event still goes
        // to exitHelper, so this press also counts toward exiting.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && btnHomePage.isEnabled()) {
            vpMain.setCurrentItem(0);
        }
        // The helper's return value decides whether the key event counts as consumed.
        return exitHelper.onKeyDown(keyCode, event);
    }

    /**
     * Delivered on the main thread because it changes views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotify(NewTaskNotify event) {
        // A positive unread count shows the dot and stores "Y"; zero or less hides it and stores
        // "N". INVISIBLE keeps the dot's layout space.
        if (event.getUnRead() > 0) {
            imgNewTaskPoint.setVisibility(View.VISIBLE);
            StorageMgr.set("新的配送任务", "Y");
        } else {
            imgNewTaskPoint.setVisibility(View.INVISIBLE);
            StorageMgr.set("新的配送任务", "N");
        }
        if (this.storeHomePageFragment != null) {
            storeHomePageFragment.refreshNewNotice();
        }
        if (this.homePageFragment != null) {
            homePageFragment.refreshNewNotice();
        }
        if (dcHomePageFragment != null) {
            dcHomePageFragment.refreshNewNotice();
        }
    }

    /**
     * getItem is only asked for positions that have no fragment in the FragmentManager, so the
     * list entries must be the very instances that are shown; page() keeps them the same after a
     * restore.
     */
    private class MainPagerAdapter extends FragmentPagerAdapter {

        MainPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

}
