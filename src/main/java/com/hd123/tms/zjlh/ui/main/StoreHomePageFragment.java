/*
 * Drives a store-side home page hosted by MainVehicle. It shows how many tasks are waiting to
 * depart, the handover number of a delivery now heading to the logged-in org, and a notice list
 * that loads one page at a time as the user scrolls. onResume and refreshData reset the paging
 * state and call getTaskInfo and getMessages. getMessages appends each page to messageList, and
 * showMessages rebuilds the adapter over the whole list. The scroll listener, the HTTP callbacks
 * and the reload methods all share page, isLoading and isNoMore. Tapping a notice marks it read
 * and opens a finished or ongoing task screen.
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
import com.hd123.tms.zjlh.http.rest.Util.HttpSubscriber;
import com.hd123.tms.zjlh.model.Account.AliyunNotice;
import com.hd123.tms.zjlh.model.ActionResult;
import com.hd123.tms.zjlh.model.OrgType;
import com.hd123.tms.zjlh.model.Vehicle.AliyunNoticePaging;
import com.hd123.tms.zjlh.model.Vehicle.DeliveryTaskPaging;
import com.hd123.tms.zjlh.model.Vehicle.Task;
import com.hd123.tms.zjlh.model.Vehicle.TaskItem;
import com.hd123.tms.zjlh.model.Vehicle.TaskItemState;
import com.hd123.tms.zjlh.model.Vehicle.TaskItemType;
import com.hd123.tms.zjlh.model.Vehicle.TaskState;
import com.hd123.tms.zjlh.ui.adapter.MessagesRecyclerAdapter;
import com.hd123.tms.zjlh.ui.vehicle.VehicleDistributionInfo;
import com.hd123.tms.zjlh.ui.vehicle.VehicleTaskInfoOngoing;
import com.hd123.tms.zjlh.util.JWTUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreHomePageFragment extends BaseFragment {
    private View view;
    private LinearLayout llDeliveryingTask;
    private LinearLayout llNoDeliveryingTask;
    private TextView tvDeliveryingTaskId;
    private LinearLayout llMessage;
    private TextView tvWaitDriveOutTaskCount;
    private MainVehicle mainVehicle;
    private TextView tvWaitDriveOutTaskCountText;
    private RecyclerView mRecycler;
    private LinearLayoutManager linearLayoutManager;
    private MessagesRecyclerAdapter messagesRecyclerAdapter;
    /**
     * Holds the notices from every page loaded so far; onResume and refreshData swap in a new list
     * before asking for page 0, and getMessages appends to it.
     */
    private List<AliyunNotice> messageList;
    //用于记录列表最后一个位置   是否继续加载更多的判断
    private int lastVisibleItem;
    /**
     * Zero-based index of the next page to request; it grows only after a non-empty page is shown,
     * and replies whose page differs from it are dropped.
     */
    private int page = 0;
    private LinearLayout nothingPage;
    private TextView tvTaskState;
    private SwipeRefreshLayout swipeRefreshLayout;
    private LinearLayout llCar;
    private LinearLayout llBottons;
    private ViewPager vpMain;
    //是否正在加载
    private boolean isLoading = false;
    //是否加载完
    private boolean isNoMore = false;
    private TextView tvBillName;
    private RelativeLayout imgNewTaskPoint;

    @Override
    protected View initComponent(LayoutInflater inflater, ViewGroup container) {
        // The host activity is cast to MainVehicle; the pager is found in the activity's views
        // because it is not part of this fragment's layout.
        mainVehicle = (MainVehicle) getActivity();
        view = inflater.inflate(R.layout.fragment_homepage, null);
        llDeliveryingTask = view.findViewById(R.id.tv_notice_task);
        tvBillName = view.findViewById(R.id.tv_bill_name);
        llNoDeliveryingTask = view.findViewById(R.id.tv_no_task);
        nothingPage = view.findViewById(R.id.nothing_page);
        tvWaitDriveOutTaskCountText = view.findViewById(R.id.tv_taskcount_text);
        llMessage = view.findViewById(R.id.ll_messages);
        tvTaskState = view.findViewById(R.id.tv_state);
        tvWaitDriveOutTaskCount = view.findViewById(R.id.tv_task_count);
        tvDeliveryingTaskId = view.findViewById(R.id.tv_taskid);
        LinearLayout llWaitaskCount = view.findViewById(R.id.ll_waitask_count);
        llCar = view.findViewById(R.id.ll_car);
        llBottons = view.findViewById(R.id.ll_buttons);
        vpMain = mainVehicle.findViewById(R.id.main_vp);
        imgNewTaskPoint = view.findViewById(R.id.img_new_point);
        // Tapping the waiting-task count posts NewTaskNotify(0) and switches the main pager to
        // page index 1.
        llWaitaskCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new NewTaskNotify(0));
                vpMain.setCurrentItem(1);
            }
        });

        swipeRefreshLayout = view.findViewById(R.id.layout_swipe_refresh);
        swipeRefreshLayout.setColorSchemeResources(R.color.color_theme);
        initView();
        return view;

    }

    private void initView() {
        //判断角色,供应商显示按钮栏,否则显示车辆栏
        if (OrgType.VENDOR.name().equals(JWTUtil.getLoginInfo("orgType"))) {
            llBottons.setVisibility(View.VISIBLE);
            llCar.setVisibility(View.GONE);
        } else {
            llBottons.setVisibility(View.GONE);
            llCar.setVisibility(View.VISIBLE);
        }
        mRecycler = view.findViewById(R.id.recycler_view);
        //线性显示
        linearLayoutManager = new LinearLayoutManager(getContext());
        mRecycler.setLayoutManager(linearLayoutManager);
        // A pull disables the layout until a getMessages callback enables it again, so a second
        // pull during a reload does nothing; the spinner is hidden at once rather than when the
        // reload ends.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (swipeRefreshLayout.isEnabled()){
                    swipeRefreshLayout.setEnabled(false);
                    // Calls onResume directly to reuse its full reset and reload.
                    onResume();
                }
                swipeRefreshLayout.setRefreshing(false);
            }
        });
        //设置滚动监听
        mRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                //newState  是当前状态，SCROLL_STATE_IDLE，滑动停止；SCROLL_STATE_DRAGGING，用户正在拖动；SCROLL_STATE_SETTLING，惯性滑动
                //判断滚动到底部，并且是滑动停止的时候才加载数据
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == messagesRecyclerAdapter.getItemCount() && isLoading == false) {
                    //延迟200毫秒后加载
                    // The next page is loaded only when scrolling has stopped, the last adapter
                    // item is visible and no load is running. isNoMore is read 200 ms later, when
                    // the delayed task runs, not when scrolling stops.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!isNoMore) {
                                Log.d("DEBUG_LOG_TAG", "onScrollStateChanged: 进来了");
                                isLoading = true;
                                messagesRecyclerAdapter.changeState(1);
                                getMessages();
                            } else {
                                //加载完成
                                messagesRecyclerAdapter.changeState(2);
                            }
                        }
                    }, 200);

                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                //得到当前显示的最后一个item的位置
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
            }
        });
    }

    private void getMessages() {
        // Asks for the page at index page with the adapter's page size; the reply arrives later,
        // after page may have been reset by a reload.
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
                // Drops a late reply for an old page; for example, after a reload sets page back
                // to 0, a reply for page 2 is ignored. A null response passes this check and is
                // handled as empty below.
                if (response != null && page != response.getPage()) {
                    //返回的不是当前页则忽略
                    return;
                }
                mRecycler.setVisibility(View.VISIBLE);
                llMessage.setVisibility(View.VISIBLE);
                nothingPage.setVisibility(View.GONE);
                // An empty first page shows the empty-state view in place of the list; an empty
                // later page only marks the end, so the rows already shown stay.
                if (response == null || response.getNotices().isEmpty()) {
                    if (page == 0) {
                        mRecycler.setVisibility(View.GONE);
                        llMessage.setVisibility(View.GONE);
                        nothingPage.setVisibility(View.VISIBLE);
                    } else {
                        isNoMore = true;
                        isLoading = false;
                        messagesRecyclerAdapter.changeState(2);
                    }
                    return;
                }
                // A short page is the last one; for example, 7 notices with a page size of 10 set
                // isNoMore, so the next scroll to the bottom only switches the adapter to state 2.
                if (response.getNotices().size() < MessagesRecyclerAdapter.PAGE_SIZE) {
                    isLoading = true;
                    isNoMore = true;
                } else {
                    isNoMore = false;
                }
                for (AliyunNotice aliyunNotice : response.getNotices()) {
                    // Each notice is tagged with the STORE org type before it is added, so the
                    // adapter sees the same type for every row.
                    aliyunNotice.setOrgType(OrgType.STORE.name());
                    messageList.add(aliyunNotice);
                }
                showMessages();
                // Incremented after showMessages, so inside showMessages page still holds the
                // index of the page just added.
                page++;
            }
        });
    }

    private void showMessages() {
        // A new adapter is built over the whole accumulated list on every page, not only over the
        // new rows.
        messagesRecyclerAdapter = new MessagesRecyclerAdapter(getContext(), messageList);
        // A tap reads the list this adapter shows: onResume and refreshData put a new, empty list
        // in messageList while these rows stay on screen until the first page of the reload arrives.
        final List<AliyunNotice> shown = messageList;

        messagesRecyclerAdapter.setOnItemClickListener(new MessagesRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Stays empty when the notice's custom args are not JSON or have no taskId, and
                // getTaskById is then still called with the empty string.
                String taskId = "";
                try {
                    taskId = new JSONObject(shown.get(position).getCustomArgs()).getString("taskId");
                } catch (JSONException e) {
                }
                // Marking the notice as read runs on its own; its result is ignored and the task
                // lookup below does not wait for it.
                new UserCase().readNotice(shown.get(position).getUuid(), new HttpSubscriber<ActionResult>() {
                    @Override
                    public void onFailure(String errorMsg, ActionResult response) {

                    }

                    @Override
                    public void onSuccess(ActionResult response) {

                    }
                });

                getTaskById(taskId);
            }
        });
        // A new adapter does not know that the list has ended, so the end state is set again here.
        if (isNoMore) {
            messagesRecyclerAdapter.changeState(2);
        }
        mRecycler.removeAllViews();
        mRecycler.setAdapter(messagesRecyclerAdapter);
        // Puts the view near the rows just added; for example, when page 2 arrives with a page
        // size of 10, it scrolls to item 10, the first row of the page before.
        mRecycler.scrollToPosition((page - 1) * MessagesRecyclerAdapter.PAGE_SIZE);
        // Clears the loading flag for every page that reaches here, including the short last page
        // that getMessages just flagged.
        isLoading = false;
    }

    private void getTaskById(String taskId) {
        // Looks the task up as a Delivery task; on failure or a null reply nothing opens.
        new TMSCase().getTaskById(taskId, TaskItemType.Delivery, new HttpSubscriber<Task>() {
            @Override
            public void onFailure(String errorMsg, Task response) {
            }

            @Override
            public void onSuccess(Task response) {
                if (response == null) return;
                // States are compared by name. A finished task opens one VehicleDistributionInfo
                // screen for each item whose target node is this org, so several matching items
                // start several screens.
                if (TaskState.Finished.name().equals(response.getState().name())) {
                    //如果是已完成
                    for (TaskItem taskItem : response.getItems()) {
                        if (!JWTUtil.getLoginInfo("orgUuid").equals(taskItem.getTargetNode().getUuid())) continue;
                        Intent intent = new Intent(getContext(), VehicleDistributionInfo.class);
                        intent.putExtra("taskItemId", taskItem.getId());
                        startActivity(intent);
                    }
                } else {
                    //未完成
                    Intent intent = new Intent(getContext(), VehicleTaskInfoOngoing.class);
                    intent.putExtra("taskId", response.getId());
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    protected void loadData(Bundle savedInstanceState) {

    }

    /**
     * Shows the new-task dot unless the stored flag is missing or equal to "N"; it is public so
     * that code outside this fragment can update the dot.
     */
    public void refreshNewNotice() {
        if(StorageMgr.get("新的配送任务")!=null&&!StorageMgr.get("新的配送任务").equals("N")){
            imgNewTaskPoint.setVisibility(View.VISIBLE);
        }else {
            imgNewTaskPoint.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        messageList = new ArrayList<>();
        // Puts every block back to its no-task default before the requests, so each block changes
        // only if a reply says otherwise.
        nothingPage.setVisibility(View.VISIBLE);
        llDeliveryingTask.setVisibility(View.GONE);
        llNoDeliveryingTask.setVisibility(View.VISIBLE);
        tvWaitDriveOutTaskCountText.setText("待发车任务数");
        tvTaskState.setText("货物正在赶来的路上");
        tvWaitDriveOutTaskCount.setText("0");
        // Resetting page and isNoMore lets the page-0 reply pass the stale-page check and lets
        // scrolling load more again.
        page = 0;
        isNoMore = false;
        messageList.clear();
        getTaskInfo();
        getMessages();
    }

    @Override
    public void refreshData() {
        // Unlike onResume, this reapplies the role-based layout before reloading. The shown adapter
        // keeps the old list until the first page arrives.
        initView();
        // Unlike onResume, this leaves the count and state labels as they were until getTaskInfo's
        // reply updates them.
        page= 0;
        isNoMore = false;
        messageList = new ArrayList<>();
        getTaskInfo();
        getMessages();
    }

    private void getTaskInfo() {
        // The delivering block is hidden before the query, so a delivery shown earlier disappears
        // unless the reply shows it again.
        llDeliveryingTask.setVisibility(View.GONE);
        llNoDeliveryingTask.setVisibility(View.VISIBLE);
        final List<String> taskStates = new ArrayList<>();
        taskStates.add(TaskState.Initial.name());
        taskStates.add(TaskState.Deliverying.name());

        // Requests tasks for the logged-in org, filtered to the Initial and Deliverying states.
        new TMSCase().queryTasks(0, 0, JWTUtil.getLoginInfo("orgUuid"), null, null, null, null, taskStates, new HttpSubscriber<DeliveryTaskPaging>(getActivity()) {
            @Override
            public void onFailure(String errorMsg, DeliveryTaskPaging deliveryTaskPaging) {
                //配送任务请求失败
            }

            @Override
            public void onSuccess(DeliveryTaskPaging deliveryTaskPaging) {
                // With no reply or a zero page count, the method returns before setting the count,
                // so the label keeps whatever text it had.
                if (deliveryTaskPaging == null || deliveryTaskPaging.getPageCount() == 0) return;
                int waitDriveOutTaskCount = 0;
                // Initial tasks are counted as waiting to depart, and each Deliverying task is
                // passed on to find the item bound for this store.
                for (Task task : deliveryTaskPaging.getTasks()) {
                    if (TaskState.Initial.equals(task.getState())) {
                        waitDriveOutTaskCount++;
                    } else if (TaskState.Deliverying.equals(task.getState())) {
                        //当前正在送货的门店
                        getDeliveryingStore(task);
                    }
                }
                tvWaitDriveOutTaskCount.setText(String.valueOf(waitDriveOutTaskCount));
            }
        });
    }
    //当前正在送货的门店
    private void getDeliveryingStore(final Task task) {
        // Skips items bound for other orgs and items already Finished or ExceptionFinished; if
        // several items qualify, the last one's handover number is shown, and the click opens the
        // ongoing screen for this task.
        for (TaskItem item : task.getItems()) {
            if (!item.getTargetNode().getUuid().equals(JWTUtil.getLoginInfo("orgUuid"))
                    || TaskItemState.Finished.name().equals(item.getState().name())
                    || TaskItemState.ExceptionFinished.name().equals(item.getState().name())) {
                continue;
            }
            llDeliveryingTask.setVisibility(View.VISIBLE);
            llNoDeliveryingTask.setVisibility(View.GONE);
            tvDeliveryingTaskId.setText(item.getHandoverNumber());
            tvBillName.setText("交接单号:");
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
}
