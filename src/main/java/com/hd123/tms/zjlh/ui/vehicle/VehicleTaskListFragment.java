/*
 * Hosts the task-list tabs: a ViewPager whose pages are list fragments chosen by the login's org
 * type, a TabLayout labelled to match, and a search box. Vendor logins get three order-list pages.
 * Other logins get an unexecuted page, then a delivering page for STORE, DC and CARRIER, then a
 * returning page for DC and CARRIER, and always a completed page last. Tab selection, the search
 * box and refreshData all go through searchTasks. That method casts the page at the selected tab
 * to its list type and asks it to reload with an optional keyword.
 */
package com.hd123.tms.zjlh.ui.vehicle;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hd123.tms.zjlh.R;
import com.hd123.tms.zjlh.baseView.BaseFragment;
import com.hd123.tms.zjlh.ui.vendor.OrderListChildFragment;
import com.hd123.tms.zjlh.util.JWTUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class VehicleTaskListFragment extends BaseFragment implements TextView.OnEditorActionListener {

    private EditText edtSearch;//搜索框
    private ViewPager vpTaskList;
    private TabLayout tabLayout;//tab
    private TaskListAdapter taskListAdapter;//viewPager的adapter
    /**
     * Pages in tab order. The list is built once and kept while non-empty, and both the adapter
     * and searchTasks read from it.
     */
    private List<Fragment> fragments;//列表展示fragment

    @Override
    protected View initComponent(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_task_list, null);
        vpTaskList = (ViewPager) view.findViewById(R.id.vp_task_list);
        edtSearch = (EditText) view.findViewById(R.id.ed_search);

        tabLayout = (TabLayout) view.findViewById(R.id.sliding_tabs);

        edtSearch.setOnEditorActionListener(this);
        // initView needs the pager and tab layout found just above.
        initView();
        return view;
    }

    private void iniTab() {
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Moves the pager and reloads the newly selected page without a keyword, so any
                // search text is not applied after a tab switch.
                vpTaskList.setCurrentItem(tab.getPosition());
                searchTasks(null);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    @Override
    protected void loadData(Bundle savedInstanceState) {

    }

    @Override
    public void refreshData() {
        // Jumps to the first page and reloads it with no keyword.
        vpTaskList.setCurrentItem(0);
        searchTasks(null);
    }

    public void initView() {
        //fragment列表
        if (fragments == null || fragments.isEmpty()) {
            fragments = new ArrayList<>();
            if ("VENDOR".equals(JWTUtil.getLoginInfo("orgType"))) {
                fragments.add(page(0, new OrderListChildFragment("initial")));
                fragments.add(page(1, new OrderListChildFragment("booking")));
                fragments.add(page(2, new OrderListChildFragment("booked")));
            } else {
                fragments.add(page(0, new TaskUnExcutedFragment()));
                //门店 承运商 配送中心有配送中列表
                if ("STORE".equals(JWTUtil.getLoginInfo("orgType")) ||
                        "CARRIER".equals(JWTUtil.getLoginInfo("orgType"))
                        || "DC".equals(JWTUtil.getLoginInfo("orgType"))) {
                    fragments.add(page(1, new TaskDeliveryingFragment()));
                    if (!"STORE".equals(JWTUtil.getLoginInfo("orgType"))) {
                        fragments.add(page(2, new TaskReturningFragment()));
                    }
                }
                // The completed page takes the next free index: 1 for other orgs, 2 for STORE, 3
                // for DC and CARRIER.
                fragments.add(page(fragments.size(), new TaskCompletedFragment()));
            }
        }
        // The child manager scopes the pages to this fragment. A fresh adapter is installed on
        // each call.
        taskListAdapter = new TaskListAdapter(getChildFragmentManager());
        vpTaskList.setAdapter(taskListAdapter);
        vpTaskList.setCurrentItem(0);
        // setupWithViewPager makes one tab per page, so the getTabAt indexes below must match the
        // page counts: 3 for VENDOR and STORE, 4 for DC and CARRIER, 2 otherwise.
        tabLayout.setupWithViewPager(vpTaskList);
        if ("VENDOR".equals(JWTUtil.getLoginInfo("orgType"))) {
            tabLayout.getTabAt(0).setText("未预约");
            tabLayout.getTabAt(1).setText("预约中");
            tabLayout.getTabAt(2).setText("已预约");
        } else if ("STORE".equals(JWTUtil.getLoginInfo("orgType"))) {
            tabLayout.getTabAt(0).setText("待发车");
            tabLayout.getTabAt(1).setText("配送中");
            tabLayout.getTabAt(2).setText("已签收");
        } else if ("DC".equals(JWTUtil.getLoginInfo("orgType")) || "CARRIER".equals(JWTUtil.getLoginInfo("orgType"))) {
            tabLayout.getTabAt(0).setText("待出车");
            tabLayout.getTabAt(1).setText("配送中");
            tabLayout.getTabAt(2).setText("回车中");
            tabLayout.getTabAt(3).setText("已完成");
        } else {
            tabLayout.getTabAt(0).setText("待出车");
            tabLayout.getTabAt(1).setText("已完成");
        }
        iniTab();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        //搜索关键字输入完成
        if (v == edtSearch) {
            // The key-down event is consumed and ignored. The search runs on the other callback,
            // which is either an IME action with no event or the key-up.
            if (event != null && event.getAction() == KeyEvent.ACTION_DOWN) {
                return true;//屏蔽回车键
            } else {
                searchTasks(edtSearch.getText() == null ? null : edtSearch.getText().toString());
            }
            return false;
        }
        return false;
    }

    private void searchTasks(String taskNum) {
        // The selected tab position doubles as the index into fragments, which is valid only
        // because pages and tabs share one order.
        int currentTabIndex = tabLayout.getSelectedTabPosition();//当前的tab位置

        // Index-to-type casts must follow the fragment order in initView. Every VENDOR tab is an
        // order list. Index 1 is delivering for STORE, DC and CARRIER, and completed in the
        // two-tab layout. Index 2 is returning for DC and CARRIER, and completed for STORE.
        if ("VENDOR".equals(JWTUtil.getLoginInfo("orgType"))) {
            OrderListChildFragment orderListFragment = (OrderListChildFragment) fragments.get(currentTabIndex);
            orderListFragment.refreshData(taskNum);
        } else if (currentTabIndex == 0) {
            TaskUnExcutedFragment unExcutedFragment = (TaskUnExcutedFragment) fragments.get(currentTabIndex);
            unExcutedFragment.refreshData(taskNum);
        } else if (currentTabIndex == 1) {//第二列表
            if ("STORE".equals(JWTUtil.getLoginInfo("orgType")) ||
                    "DC".equals(JWTUtil.getLoginInfo("orgType"))
                    || "CARRIER".equals(JWTUtil.getLoginInfo("orgType"))) {//配送中
                TaskDeliveryingFragment deliveryingFragment = (TaskDeliveryingFragment) fragments.get(currentTabIndex);
                deliveryingFragment.refreshData(taskNum);
            } else {//已完成
                TaskCompletedFragment completedFragment =
                        (TaskCompletedFragment) fragments.get(currentTabIndex);
                completedFragment.refreshData(taskNum);
            }
        } else if (currentTabIndex == 2) {//第三个列表
            if ("DC".equals(JWTUtil.getLoginInfo("orgType"))
                    || "CARRIER".equals(JWTUtil.getLoginInfo("orgType"))) {//回车中
                TaskReturningFragment returningFragment = (TaskReturningFragment) fragments.get(currentTabIndex);
                returningFragment.refreshData(taskNum);
            } else {
                TaskCompletedFragment completedFragment = (TaskCompletedFragment) fragments.get(currentTabIndex);
                completedFragment.refreshData(taskNum);
            }

        } else {//第四列表
            // Index 3 exists only for DC and CARRIER, where it is the completed page.
            TaskCompletedFragment completedFragment = (TaskCompletedFragment) fragments.get(currentTabIndex);
            completedFragment.refreshData(taskNum);
        }
    }

    /**
     * Uses reflection to read TabLayout's declared field "mTabStrip", the LinearLayout holding the
     * tab views. Each tab then gets zero padding, an equal share of the width and the given side
     * margins.
     */
    public static void setIndicator(TabLayout tabs, int leftDip, int rightDip) {
        Class<?> tabLayoutClass = tabs.getClass();
        Field tabStrip = null;
        try {
            tabStrip = tabLayoutClass.getDeclaredField("mTabStrip");
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }

        tabStrip.setAccessible(true);
        LinearLayout llTab = null;
        try {
            llTab = (LinearLayout) tabStrip.get(tabs);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        // Dip values are converted with the system display metrics and truncated. At density 1.5,
        // 10 dip gives 15 px and 3 dip gives 4 px.
        int left = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, leftDip, Resources.getSystem().getDisplayMetrics());
        int right = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, rightDip, Resources.getSystem().getDisplayMetrics());

        for (int i = 0; i < llTab.getChildCount(); i++) {
            View child = llTab.getChildAt(i);
            child.setPadding(0, 0, 0, 0);
            // Width 0 with weight 1 splits the strip evenly among all tabs.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
            params.leftMargin = left;
            params.rightMargin = right;
            child.setLayoutParams(params);
            child.invalidate();
        }
    }

    /**
     * The list the child FragmentManager restored at this position when the page is recreated,
     * which the adapter shows without calling getItem; else the one just made.
     */
    private Fragment page(int position, Fragment made) {
        // Builds the tag FragmentPagerAdapter gives a page it adds, using the page position as the
        // item id. If nothing is found, null fails isInstance and the new fragment is used.
        Fragment restored = getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp_task_list + ":" + position);
        return made.getClass().isInstance(restored) ? restored : made;
    }

    //viewPager的adapter
    private class TaskListAdapter extends FragmentPagerAdapter {

        TaskListAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the same instance searchTasks casts, so refreshes reach the page that is on
            // screen.
            return fragments.get(position);
        }


        @Override
        public int getCount() {
            return fragments.size();
        }

    }
}
