/*
 * Shows a paged list of delivery tasks in state Initial for the logged-in user, and loads the next
 * page when the list is scrolled to its last row. onResume clears the list, resets page and calls
 * queryTasks. Each accepted reply is turned into display rows through getTaskInfo, then page is
 * advanced. The swipe-refresh control's enabled flag also serves as a busy flag: onResume clears
 * it and does nothing while it is clear, and replies set it again. Sequence numbers let late
 * replies be ignored.
 */
package com.hd123.tms.zjlh.ui.vehicle;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.hd123.tms.zjlh.R;
import com.hd123.tms.zjlh.baseView.BaseFragment;
import com.hd123.tms.zjlh.http.rest.Cases.TMSCase;
import com.hd123.tms.zjlh.http.rest.Util.HttpSubscriber;
import com.hd123.tms.zjlh.model.OrgType;
import com.hd123.tms.zjlh.model.Vehicle.DeliveryTaskPaging;
import com.hd123.tms.zjlh.model.Vehicle.Task;
import com.hd123.tms.zjlh.model.Vehicle.TaskItem;
import com.hd123.tms.zjlh.model.Vehicle.TaskShown;
import com.hd123.tms.zjlh.model.Vehicle.TaskState;
import com.hd123.tms.zjlh.ui.adapter.TasksRecyclerAdapter;
import com.hd123.tms.zjlh.util.JWTUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class TaskUnExcutedFragment extends BaseFragment {

    private View view;
    private RelativeLayout nothing_page;
    /**
     * Updated on every scroll event; when scrolling stops, this is compared with the adapter's
     * item count to tell whether the last item is visible.
     */
    private int lastVisibleItem;
    /**
     * Set when a page load is scheduled and cleared when a reply arrives, so a second idle-scroll
     * event does not queue another load.
     */
    private boolean isLoading = false; // 正在加载
    /**
     * Once true, reaching the bottom shows the no-more state instead of querying; only onResume
     * resets it.
     */
    private boolean isNoMore = false;
    private TasksRecyclerAdapter mAdapter;
    private RecyclerView mRecycler;
    private LinearLayoutManager linearLayoutManager;
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Both lists grow in step, one entry per task, so a row position is also the index of its
     * Task.
     */
    private List<TaskShown> taskShowns;
    private List<Task> tasks;
    /**
     * Zero-based page to request next; it advances only after a reply passes the checks in
     * onSuccess.
     */
    private int page = 0;
    private String taskNum;
    private int querySeq = 0; // 查询次数，只采用最近一次查询的结果

    @Override
    protected View initComponent(LayoutInflater inflater, ViewGroup container) {
        view = inflater.inflate(R.layout.fragment_child_not_delivered, null);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.layout_swipe_refresh);
        swipeRefreshLayout.setColorSchemeResources(R.color.color_theme);
        taskShowns = new ArrayList<>();
        tasks = new ArrayList<>();
        registerListener();
        initView();
        return view;
    }

    private void registerListener(){
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is stopped straight away in both cases, so it does not stay visible
                // while the query runs.
                if(swipeRefreshLayout.isEnabled()){
                    TaskUnExcutedFragment.this.onResume();
                }
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    protected void loadData(Bundle savedInstanceState) {
    }

    @Override
    public void onResume() {
        super.onResume();
        // A disabled control means a reset query is still pending, so returning here keeps a
        // second page-0 load from mixing with its rows.
        if(!swipeRefreshLayout.isEnabled()){
            return;
        }
        swipeRefreshLayout.setEnabled(false);
        // Rows, both lists, the page counter and the end flag are reset together, so the new query
        // rebuilds the list from page 0.
        mRecycler.removeAllViews();
        taskShowns.clear();
        tasks.clear();
        page = 0;
        isNoMore = false;
        queryTasks();
    }

    @Override
    public void refreshData() {
    }

    public void refreshData(String taskNum) {
        // The filter is kept for every later query, including pages loaded by scrolling, until it
        // is replaced. A query still running is replaced too, so the new filter is always loaded.
        this.taskNum = taskNum;
        // Enabling first lets onResume pass its busy check even while a query is in flight.
        swipeRefreshLayout.setEnabled(true);
        onResume();
    }

    // 初始化页面
    private void initView() {
        mRecycler = (RecyclerView) view.findViewById(R.id.recycler_view);
        linearLayoutManager = new LinearLayoutManager(getContext());
        mRecycler.setLayoutManager(linearLayoutManager);
        nothing_page = (RelativeLayout) view.findViewById(R.id.nothing_page);
        mRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Acts only when scrolling has stopped, the last item is visible and no load is
                // pending.
                if (newState == RecyclerView.SCROLL_STATE_IDLE
                        && lastVisibleItem + 1 == mAdapter.getItemCount() && !isLoading) {
                    // isNoMore is read when the delayed runnable runs, 200 ms later, not when
                    // scrolling stopped.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!isNoMore) {
                                isLoading = true;
                                // 修改状态为加载中
                                mAdapter.changeState(1);
                                queryTasks();
                            } else {
                                // 修改状态为没有更多
                                mAdapter.changeState(2);
                            }
                        }
                    }, 200);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
            }
        });
    }


    private void queryTasks(){
        String orgUuid = JWTUtil.getLoginInfo("orgUuid");
        String driver = null;
        // Admin users and DC organisations query with an empty driver, carriers with their own
        // user uuid, and any other user leaves driver null.
        if("ADMIN".equals(JWTUtil.getLoginInfo("userType")) || OrgType.DC.name().equals(JWTUtil.getLoginInfo("orgType"))){
            driver = "";
        }else if(OrgType.CARRIER.name().equals(JWTUtil.getLoginInfo("orgType"))) {
            driver = JWTUtil.getLoginInfo("userUuid");
        }
        // Each request takes a new number, and the callback keeps its own copy to compare with
        // querySeq.
        final int seq = ++querySeq;
        // Requests one page of Initial tasks, filtered by taskNum when it is set; the two trailing
        // filters are passed as null.
        new TMSCase().queryTasks(page, TasksRecyclerAdapter.PAGE_SIZE, orgUuid, driver,
                TaskState.Initial.name(), taskNum, null, null,
                new HttpSubscriber<DeliveryTaskPaging>(getActivity()) {

                    @Override
                    public void onSuccess(DeliveryTaskPaging deliveryTaskPaging) {
                        // Drops replies to any query but the latest, such as a late reply that
                        // arrives after a refresh has reset page to 0, and replies for a page
                        // other than the current one.
                        if(seq != querySeq || page != deliveryTaskPaging.getPage()){
                            return;
                        }
                        mRecycler.setVisibility(View.VISIBLE);
                        nothing_page.setVisibility(View.GONE);
                        if(deliveryTaskPaging.getTasks() != null && deliveryTaskPaging.getTasks().size() != 0){
                            for(Task task : deliveryTaskPaging.getTasks()){
                                isLoading = true;
                                getTaskInfo(task);
                            }
                            // Only a short first page marks the end here: with a page size of 10,
                            // a first page of 4 tasks sets isNoMore, while a short later page does
                            // not, and the end is then found by the empty-reply branch.
                            if(page == 0 && deliveryTaskPaging.getTasks().size() < TasksRecyclerAdapter.PAGE_SIZE){
                                isNoMore = true;
                            }
                            if(isNoMore){
                                mAdapter.changeState(2);
                            }
                            mRecycler.removeAllViews();
                            mRecycler.setAdapter(mAdapter);
                            // page is incremented only afterwards, so for page 2 with a page size
                            // of 10 this scrolls to position 10.
                            mRecycler.scrollToPosition((page - 1) * TasksRecyclerAdapter.PAGE_SIZE);
                            isLoading = false;

                        }else{
                            // An empty first page shows the placeholder; an empty later page marks
                            // the end and scrolls to the last item.
                            if(page == 0){
                                // 若列表为空
                                mRecycler.setVisibility(View.GONE);
                                nothing_page.setVisibility(View.VISIBLE);
                            }else{
                                mAdapter.changeState(2);
                                mRecycler.setAdapter(mAdapter);
                                mRecycler.scrollToPosition(mRecycler.getAdapter().getItemCount() - 1);
                                isNoMore = true;
                            }
                        }
                        // Runs for empty replies too, and re-enabling the control ends the busy
                        // state that onResume began.
                        page++;
                        swipeRefreshLayout.setEnabled(true);
                    }

                    @Override
                    public void onFailure(String errorMsg, DeliveryTaskPaging deliveryTaskPaging) {
                        // page is left unchanged, so the next scroll or refresh requests the same
                        // page again.
                        isLoading = false;
                        swipeRefreshLayout.setEnabled(true);
                    }
                });
    }

    /**
     * Builds one row from a task, appends it and the task to the parallel lists, and rebuilds the
     * adapter over the whole row list; onSuccess calls it once for each task in a page.
     */
    private void getTaskInfo(Task task){
        String title = "";
        String passNum = "";
        TaskItem taskItem = null;
        String billNumberStr = "";

        // 分解title, passNum, exceptTime
        if(task.getItems() != null && task.getItems().size() > 0) {
            // For a STORE organisation the row shows the driver name and vehicle number with the
            // first item's handover number; otherwise it shows the first item's target node and
            // task's ship bill number.
            if("STORE".equals(JWTUtil.getLoginInfo("orgType"))){
                taskItem = task.getItems().get(0);
                title = task.getDriver().getName() + " " + task.getVehicleNum();
                if(taskItem.getHandoverNumber() != null){
                    passNum = taskItem.getHandoverNumber();
                }else{
                    passNum = "";
                }
                billNumberStr = "交接单号";
            }else{
                taskItem = task.getItems().get(0);
                if(task.getItems().size() == 1){
                    title = "[" + taskItem.getTargetNode().getCode() + "]" + taskItem.getTargetNode().getName();
                }else{
                    // For a task with three items this gives "[code]name等3家门店", using the first
                    // item's node.
                    title = "[" + taskItem.getTargetNode().getCode() + "]" + taskItem.getTargetNode().getName()
                            + "等" + task.getItems().size() + "家门店";
                }
                // 任务号
                passNum = task.getShipBillNumber();
                billNumberStr = "任务号";
            }
        }

        TaskShown taskShown = new TaskShown();
        // 司机 + 车辆   1门店 + 2门店
        taskShown.setTitle(title);
        // 交接单号/任务号
        taskShown.setTaskId(passNum);
        taskShown.setBillName(billNumberStr);
        // 预计送达时间
        if(taskItem != null && taskItem.getWillDeliveryedTime() != null) {
            // Only the time of day is formatted; the prefix text is fixed whatever the date.
            taskShown.setExceptTime("预计 今日" + new SimpleDateFormat("HH:mm").format(taskItem.getWillDeliveryedTime()));
        }else{
            taskShown.setExceptTime("");
        }
        taskShown.setVisible(View.VISIBLE);
        tasks.add(task);
        taskShowns.add(taskShown);
        mAdapter = new TasksRecyclerAdapter(getContext(), taskShowns);
        mAdapter.setOnItemClickListener(new TasksRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int pos) {
                Intent intent = new Intent(getContext(), VehicleTaskInfo.class);
                // pos indexes tasks because rows and tasks are appended together; the detail
                // screen receives the task id under "taskId".
                intent.putExtra("taskId", tasks.get(pos).getId());
                startActivity(intent);
            }
        });
        // State set with changeState on the previous adapter is not on this new instance, so the
        // end state is applied again.
        if(isNoMore){
            mAdapter.changeState(2);
        }
        mRecycler.removeAllViews();
        mRecycler.setAdapter(mAdapter);
        mRecycler.scrollToPosition((page - 1) * TasksRecyclerAdapter.PAGE_SIZE);
        isLoading = false;
        // Re-enabled after each task too, so the control becomes usable before the rest of the
        // page is processed.
        swipeRefreshLayout.setEnabled(true);
    }
}
