/*
 * Builds the home tab of the main screen and shapes it by the login's organisation type, read from
 * the JWT. Vendor logins see order and booking shortcuts and a count of orders in state "initial".
 * Other logins see the vehicle area, a count of tasks in state Initial, and a banner for a task
 * that is under way. Below that, push notices load one page at a time as the user scrolls to the
 * end. onResume resets the paging fields (page, isLoading, isNoMore, messageList) and reloads
 * everything, and swipe refresh and refreshData both go through it.
 */
package com.hd123.tms.zjlh.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hd123.tms.zjlh.R;
import com.hd123.tms.zjlh.baseView.BaseFragment;
import com.hd123.tms.zjlh.cmp.StorageMgr;
import com.hd123.tms.zjlh.event.NewTaskNotify;
import com.hd123.tms.zjlh.http.rest.Cases.TMSCase;
import com.hd123.tms.zjlh.http.rest.Cases.UserCase;
import com.hd123.tms.zjlh.http.rest.Cases.VendorCase;
import com.hd123.tms.zjlh.http.rest.Util.HttpSubscriber;
import com.hd123.tms.zjlh.model.Account.AliyunNotice;
import com.hd123.tms.zjlh.model.OrgType;
import com.hd123.tms.zjlh.model.Vehicle.AliyunNoticePaging;
import com.hd123.tms.zjlh.model.Vehicle.DeliveryTaskPaging;
import com.hd123.tms.zjlh.model.Vehicle.Task;
import com.hd123.tms.zjlh.model.Vehicle.TaskItemType;
import com.hd123.tms.zjlh.model.Vehicle.TaskState;
import com.hd123.tms.zjlh.model.Vendor.QueryOrdersResult;
import com.hd123.tms.zjlh.model.Vendor.VendorOrder;
import com.hd123.tms.zjlh.model.Vendor.VendorOrderQueryBody;
import com.hd123.tms.zjlh.ui.adapter.MessagesRecyclerAdapter;
import com.hd123.tms.zjlh.ui.vehicle.VehicleTaskInfo;
import com.hd123.tms.zjlh.ui.vehicle.VehicleTaskInfoOngoing;
import com.hd123.tms.zjlh.ui.vendor.BookDetail;
import com.hd123.tms.zjlh.ui.vendor.BookRecord;
import com.hd123.tms.zjlh.ui.vendor.OrderDetail;
import com.hd123.tms.zjlh.ui.vendor.OrderListBook;
import com.hd123.tms.zjlh.util.BaiduMapService;
import com.hd123.tms.zjlh.util.JWTUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class HomePageFragment extends BaseFragment {
    private ViewPager vpMain;

    /**
     * llBottons is shown only for vendor logins; llMessage and nothingPage switch between the
     * notice list and the empty-state view.
     */
    private LinearLayout llMessage, nothingPage,llBottons;

    private LinearLayout llCar,
            llOrders, llBookBills, llBook;

    /**
     * The new-task dot, shown or hidden by refreshNewNotice from a stored flag.
     */
    private RelativeLayout imgNewTaskPoint;

    /**
     * These two views take turns: onResume and getTaskInfo reset to the "no task" view, and the
     * task callback switches to the ongoing banner.
     */
    private LinearLayout llDeliveryingTask, llNoDeliveryingTask;

    private RecyclerView mRecycler;

    private LinearLayoutManager linearLayoutManager;
    private MessagesRecyclerAdapter messagesRecyclerAdapter;

    /**
     * Holds every notice loaded since the last onResume, across pages; showMessages builds a fresh
     * adapter from it each time.
     */
    private List<AliyunNotice> messageList;

    private TextView tvCountCaption, tvWaitDriveOutTaskCount, tvDeliveryingTaskId;

    /**
     * Set by casting the host activity, so this fragment must sit in a MainVehicle or
     * initComponent throws ClassCastException.
     */
    private MainVehicle mainVehicle;

    private String vendorUuid, companyUuid;

    /**
     * page is the zero-based index of the next notice page to request and only advances after a
     * non-empty page arrives; lastVisibleItem is refreshed on every scroll.
     */
    private int page = 0,lastVisibleItem;

    /**
     * isLoading blocks a second page request while one is pending; isNoMore is set once a page
     * comes back short or empty, and then the footer stays in state 2.
     */
    private boolean isLoading = false, isNoMore = false;

    private SwipeRefreshLayout swipeRefreshLayout;

    private View view;

    @Override
    protected View initComponent(LayoutInflater inflater, ViewGroup container) {
        mainVehicle = (MainVehicle) getActivity();
        view = inflater.inflate(R.layout.fragment_homepage, null);
        //首页司机状态
        llDeliveryingTask = view.findViewById(R.id.tv_notice_task);
        //首页未出车状态
        llNoDeliveryingTask = view.findViewById(R.id.tv_no_task);
        //首页无消息状态显示
        nothingPage = view.findViewById(R.id.nothing_page);
        //首页的所有消息布局
        llMessage = view.findViewById(R.id.ll_messages);
        //首页待出车任务数量
        tvWaitDriveOutTaskCount = view.findViewById(R.id.tv_task_count);
        //首页进行中出车任务单号
        tvDeliveryingTaskId = view.findViewById(R.id.tv_taskid);
        //首页司机车辆任务信息显示
        llCar = view.findViewById(R.id.ll_car);
        //首页代办按钮布局，只有客户显示
        llBottons = view.findViewById(R.id.ll_buttons);
        //首页销售单按钮
        llOrders = view.findViewById(R.id.ll_orders);
        //首页预约账单按钮
        llBookBills = view.findViewById(R.id.ll_book_bills);
        //首页预约送货按钮
        llBook = view.findViewById(R.id.ll_book);
        //首页，待预约单或待出车单布局
        LinearLayout llWaitaskCount = view.findViewById(R.id.ll_waitask_count);
        //首页显示待出车单或待预约单标记
        tvCountCaption = view.findViewById(R.id.tv_taskcount_text);
        // The pager is looked up in the activity's view tree, not this fragment's layout, so
        // setCurrentItem(1) below switches the activity's second page.
        vpMain = mainVehicle.findViewById(R.id.main_vp);
        //首页新任务提示标记
        imgNewTaskPoint = view.findViewById(R.id.img_new_point);


        // Posts NewTaskNotify(0) before navigating. Vendors then open OrderListBook, and everyone
        // else is moved to pager page 1.
        llWaitaskCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                EventBus.getDefault().post(new NewTaskNotify(0));
                if (JWTUtil.getLoginInfo("orgType").equals(OrgType.VENDOR.name())) {
                    Intent intent = new Intent(getContext(), OrderListBook.class);
                    startActivity(intent);
                } else {
                    vpMain.setCurrentItem(1);
                }

            }
        });

        // These three shortcuts live inside llBottons, so only vendors can reach them.
        llOrders.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vpMain.setCurrentItem(1);
            }
        });

        llBookBills.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), BookRecord.class);
                startActivity(intent);
            }
        });

        llBook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), OrderListBook.class);
                startActivity(intent);
            }
        });

        // Must be found before initView runs, because initView attaches the refresh listener to
        // it.
        swipeRefreshLayout = view.findViewById(R.id.layout_swipe_refresh);
        swipeRefreshLayout.setColorSchemeResources(R.color.color_theme);
        initView();
        return view;
    }




    /**
     * 界面特殊化处理，视人员身份
     */
    private void initView() {
        // The constant is on the left here, so a missing orgType picks the non-vendor layout
        // instead of failing.
        if (OrgType.VENDOR.name().equals(JWTUtil.getLoginInfo("orgType"))) {
            llBottons.setVisibility(View.VISIBLE);
            llCar.setVisibility(View.GONE);
            tvCountCaption.setText("未预约定单数");
        } else {
            llBottons.setVisibility(View.GONE);
            llCar.setVisibility(View.VISIBLE);
            tvCountCaption.setText("待出车任务数");
        }
        mRecycler =  view.findViewById(R.id.recycler_view);
        linearLayoutManager = new LinearLayoutManager(getContext());
        mRecycler.setLayoutManager(linearLayoutManager);
        // Disables the layout while a reload runs; getMessages enables it again on success and on
        // failure. The spinner is cleared at once rather than when the data arrives.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {//通讯列表下拉刷新
            @Override
            public void onRefresh() {
                if (swipeRefreshLayout.isEnabled()) {
                    swipeRefreshLayout.setEnabled(false);
                    // Calling onResume directly repeats the whole reset: paging fields, counts,
                    // the task or order query, and the first notice page.
                    onResume();
                }
                swipeRefreshLayout.setRefreshing(false);
            }
        });

        mRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Fires only when scrolling stops with the adapter's last row visible. For
                // example, with getItemCount() 11 it fires once lastVisibleItem is 10.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == messagesRecyclerAdapter.getItemCount()) {
                    if (!isLoading) {
                        // isLoading is checked before the 200 ms delay but set only inside it.
                        // isNoMore is read after the delay and picks between loading the next page
                        // and showing the end state.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!isNoMore) {
                                    Log.d("DEBUG_LOG_TAG", "onScrollStateChanged: 进来了");
                                    isLoading = true;
                                    // As this file uses the adapter, state 1 is set while a page
                                    // loads, 2 once no pages remain, and 0 after a failed load.
                                    messagesRecyclerAdapter.changeState(1);
                                    getMessages();
                                } else {
                                    messagesRecyclerAdapter.changeState(2);
                                }
                            }
                        }, 200);
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
            }
        });
    }
    /**
     * @Describe 获取消息推送列表
     */
    private void getMessages() {
        // Requests page number page with MessagesRecyclerAdapter.PAGE_SIZE notices. The reply is
        // matched against page again in onSuccess.
        new UserCase().queryMessages(page, MessagesRecyclerAdapter.PAGE_SIZE, new HttpSubscriber<AliyunNoticePaging>(getActivity()) {
            @Override
            public void onFailure(String errorMsg, AliyunNoticePaging response) {
                Log.d("DEBUG_LOG_TAG", errorMsg);
                swipeRefreshLayout.setEnabled(true);
                // A failed page ends this load, so the next scroll to the end asks for it again.
                isLoading = false;
                if (messagesRecyclerAdapter != null) {
                    messagesRecyclerAdapter.changeState(0);
                }
            }

            @Override
            public void onSuccess(AliyunNoticePaging response) {
                swipeRefreshLayout.setEnabled(true);
                // Drops replies for a page that is no longer current. If a refresh reset page to 0
                // while page 2 was in flight, the late reply has getPage() 2 and is ignored.
                if (response != null && page != response.getPage()) {
                    return;
                }
                mRecycler.setVisibility(View.VISIBLE);
                llMessage.setVisibility(View.VISIBLE);
                nothingPage.setVisibility(View.GONE);
                if (response != null && !response.getNotices().isEmpty()) {
                    // A page shorter than PAGE_SIZE is treated as the last one, so the next scroll
                    // to the end shows state 2 without another request.
                    if (response.getNotices().size() < MessagesRecyclerAdapter.PAGE_SIZE) {
                        isNoMore = true;
                    }
                    for (AliyunNotice aliyunNotice : response.getNotices()) {
                        // Every appended notice carries the current login's orgType.
                        aliyunNotice.setOrgType(JWTUtil.getLoginInfo("orgType"));
                        messageList.add(aliyunNotice);
                    }
                    // showMessages runs before page++, so it still sees the index of the page just
                    // loaded when it computes the scroll position.
                    showMessages();
                    page++;
                } else {
                    // An empty first page swaps the list for nothingPage. An empty later page just
                    // marks the end of the list and releases the load guard.
                    if (page == 0) {
                        mRecycler.setVisibility(View.GONE);
                        llMessage.setVisibility(View.GONE);
                        nothingPage.setVisibility(View.VISIBLE);
                    } else {
                        isNoMore = true;
                        isLoading = false;
                        messagesRecyclerAdapter.changeState(2);
                    }
                }
            }
        });
    }

    private void showMessages() {
        // A new adapter is built over the whole accumulated list on every page instead of
        // appending to the old one.
        messagesRecyclerAdapter = new MessagesRecyclerAdapter(getContext(), messageList);//将数据与适配器关联
        // A tap reads the list this adapter shows: onResume puts a new, empty list in messageList
        // while these rows stay on screen until the first page of the reload arrives.
        final List<AliyunNotice> shown = messageList;
        messagesRecyclerAdapter.setOnItemClickListener(new MessagesRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (JWTUtil.getLoginInfo("orgType").equals(OrgType.VENDOR.name())) {
                    JSONObject jsonObject = null;
                    try {
                        // For vendors, the notice's customArgs JSON decides the target: bookNumber
                        // opens BookDetail and takes precedence over billNumber, which opens
                        // OrderDetail. With neither key, or with JSON that fails to parse, nothing
                        // happens.
                        jsonObject = new JSONObject(shown.get(position).getCustomArgs());
                        if (jsonObject.has("bookNumber")) {
                            String bookNumber = jsonObject.getString("bookNumber");
                            Intent intent = new Intent(getContext(), BookDetail.class);
                            intent.putExtra("bookNumber", bookNumber);
                            startActivity(intent);
                        } else if (jsonObject.has("billNumber")) {
                            String billNumber = jsonObject.getString("billNumber");
                            Intent intent = new Intent(getContext(), OrderDetail.class);
                            // The bill number travels under the extra key "orderNumber", the key
                            // OrderDetail is given here.
                            intent.putExtra("orderNumber", billNumber);
                            startActivity(intent);
                        }
                    } catch (JSONException e) {
                    }
                } else {
                    String taskId = "";
                    try {
                        // When customArgs can't be parsed or lacks taskId, taskId stays "" and
                        // getTaskById is still called with it.
                        taskId = new JSONObject(shown.get(position).getCustomArgs()).getString("taskId");
                    } catch (JSONException e) {

                    }
                    getTaskById(taskId);
                }
            }
        });
        // Carries the end-of-list footer over to the new adapter, since each page replaces the
        // adapter.
        if (isNoMore) {
            messagesRecyclerAdapter.changeState(2);
        }
        mRecycler.removeAllViews();
        mRecycler.setAdapter(messagesRecyclerAdapter);//给RecyclerView设置适配器
        // Scrolls back near the rows the user was reading. With page 2 just loaded and a PAGE_SIZE
        // of 10, it goes to position 10.
        mRecycler.scrollToPosition((page - 1) * MessagesRecyclerAdapter.PAGE_SIZE);
        // This is where a successful page releases the load guard; onFailure and the empty-page
        // branch release it themselves.
        isLoading = false;
    }

    /**
     * @Describe 获取任务详情
     */
    private void getTaskById(final String taskId) {
        // Fetches the task as a Delivery item. A task in Initial opens VehicleTaskInfo and any
        // other state opens VehicleTaskInfoOngoing. Failures and null replies open nothing.
        new TMSCase().getTaskById(taskId, TaskItemType.Delivery, new HttpSubscriber<Task>() {
            @Override
            public void onFailure(String errorMsg, Task response) {
            }

            @Override
            public void onSuccess(Task response) {
                if (response == null) {
                    return;
                }
                // Compares the state by its enum name and calls getState().name() without a null
                // check, so a task with no state throws here.
                if(TaskState.Initial.name().equals(response.getState().name())){
                    Intent intent = new Intent(getContext(), VehicleTaskInfo.class);
                    intent.putExtra("taskId", response.getId());
                    startActivity(intent);
                }else {
                    Intent intent = new Intent(getContext(), VehicleTaskInfoOngoing.class);
                    intent.putExtra("taskId", response.getId());
                    startActivity(intent);
                }

            }
        });
    }

    /**
     * Left empty because all loading is driven from onResume.
     */
    @Override
    protected void loadData(Bundle savedInstanceState) {

    }

    /**
     * @Describe 收到新配送任务通知
     */
    public void refreshNewNotice() {
        // Any stored value other than null or "N" under this key counts as a pending new delivery
        // task and shows the dot.
        if (StorageMgr.get("新的配送任务") != null && !StorageMgr.get("新的配送任务").equals("N"))
            imgNewTaskPoint.setVisibility(View.VISIBLE);
        else
            imgNewTaskPoint.setVisibility(View.INVISIBLE);
    }
    /**
     * @Describe 首页初始化
     */
    @Override
    public void onResume() {
        super.onResume();
        // Company and organisation ids are read again on each resume, so getOrderList uses the
        // current login.
        companyUuid = JWTUtil.getLoginInfo("companyUuid");
        vendorUuid = JWTUtil.getLoginInfo("orgUuid");
        messageList = new ArrayList<>();
        // The vehicle area is reset to "no task" and a count of "0" before the queries answer, so
        // a failed query leaves that default in place.
        llDeliveryingTask.setVisibility(View.GONE);
        llNoDeliveryingTask.setVisibility(View.VISIBLE);
        tvWaitDriveOutTaskCount.setText("0");
        // Restarting at page 0 with both flags cleared lets getMessages treat the next reply as a
        // first page.
        page = 0;
        isNoMore = false;
        isLoading = false;
        messageList.clear();
        // Vendors get an order count and other logins get a task count; both then load the first
        // notice page.
        if (JWTUtil.getLoginInfo("orgType").equals(OrgType.VENDOR.name()))//供应商不显示配送任务信息
        {
            getOrderList();
        } else {
            getTaskInfo();
        }
        getMessages();
    }
    /**
     * @Describe 下拉刷新
     */
    @Override
    public void refreshData() {
        // The pull-to-refresh entry point for callers outside this fragment; it does the same full
        // reload as onResume.
        onResume();
    }
    /**
     * @Describe 客户端获取订单信息
     */
    private void getOrderList() {
        VendorOrderQueryBody vendorOrderQueryBody = new VendorOrderQueryBody();
        // The count covers the orders returned for this company and vendor, and onFailure leaves
        // the count at the "0" set by onResume.
        new VendorCase().queryOrder(companyUuid, vendorUuid, "", 0, 0, "billNumber", true, vendorOrderQueryBody, new HttpSubscriber<QueryOrdersResult>(getActivity()) {
            @Override
            public void onFailure(String errorMsg, QueryOrdersResult response) {

            }

            @Override
            public void onSuccess(QueryOrdersResult response) {
                Integer count = 0;
                for (VendorOrder vendorOrder : response.getOrders()) {
                    String state = vendorOrder.getState();
                    // Only orders whose state string is exactly "initial" are counted. For
                    // example, three orders of which two are "initial" show "2".
                    if (state.equals("initial")) {
                        count++;
                    }
                }
                tvWaitDriveOutTaskCount.setText(count.toString());
            }
        });
    }

    /**
     * Describe:司机端获取任务信息
     */
    private void getTaskInfo() {
        // Resetting to "no task" first means the banner appears only if the reply contains a task
        // that is neither Initial nor Finished.
        llDeliveryingTask.setVisibility(View.GONE);
        llNoDeliveryingTask.setVisibility(View.VISIBLE);
        int skip = 0;
        // Asks for the first 100 tasks only (skip 0, limit 100), so both the count and the banner
        // reflect at most those.
        int limit = 100;
        new TMSCase().queryTasksWithoutDtl(skip, limit, JWTUtil.getLoginInfo("orgUuid"), JWTUtil.getLoginInfo("userUuid")
                , null, null, null, null, new HttpSubscriber<DeliveryTaskPaging>(getActivity()) {
                    @Override
                    public void onFailure(String errorMsg, DeliveryTaskPaging deliveryTaskPaging) {

                    }

                    @Override
                    public void onSuccess(DeliveryTaskPaging deliveryTaskPaging) {
                        // A null reply or a zero page count returns early and keeps the "0" count
                        // and the "no task" view.
                        if (deliveryTaskPaging == null || deliveryTaskPaging.getPageCount() == 0)
                            return;
                        int waitDriveOutTaskCount = 0;
                        for (final Task task : deliveryTaskPaging.getTasks()) {

                            // Each Initial task adds one to the waiting count. Every task that is
                            // neither Initial nor Finished starts a trace and fills the banner, so
                            // with several such tasks the last one in the list keeps the banner
                            // text and click target.
                            if (TaskState.Initial.equals(task.getState())) {
                                waitDriveOutTaskCount++;
                            } else if (!TaskState.Finished.equals(task.getState())) {
                                // Tracing starts with the task's vehicle number, ship bill number
                                // and id, once per ongoing task in the reply.
                                BaiduMapService.getInstance().startTrace(task.getVehicleNum(), task.getShipBillNumber(), task.getId());
                                llDeliveryingTask.setVisibility(View.VISIBLE);
                                llNoDeliveryingTask.setVisibility(View.GONE);
                                tvDeliveryingTaskId.setText(task.getShipBillNumber());
                                llDeliveryingTask.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(getContext(), VehicleTaskInfoOngoing.class);
                                        intent.putExtra("taskId", task.getId());
                                        startActivity(intent);
                                    }
                                });
                            }
                        }
                        // Written once after the loop, so the count covers every Initial task in
                        // this reply.
                        tvWaitDriveOutTaskCount.setText(String.valueOf(waitDriveOutTaskCount));
                    }
                });
    }
}
