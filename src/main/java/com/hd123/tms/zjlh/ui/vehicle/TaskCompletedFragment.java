/*
 * Shows finished delivery tasks a page at a time, with pull-to-refresh and scroll-to-bottom
 * loading. onResume clears everything and has getTask fetch page 0; scrolling to the last row
 * fetches the next page after 200 ms. getTask builds its filter from login info, and each returned
 * task passes through getTaskInfo, which appends a display row and rebuilds the adapter. The swipe
 * layout's enabled flag doubles as a lock meaning no first-page query is pending, and querySeq
 * plus page let onSuccess drop stale answers.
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
import com.hd123.tms.zjlh.model.Vehicle.TaskItemState;
import com.hd123.tms.zjlh.model.Vehicle.TaskShown;
import com.hd123.tms.zjlh.model.Vehicle.TaskState;
import com.hd123.tms.zjlh.ui.adapter.TasksRecyclerAdapter;
import com.hd123.tms.zjlh.util.JWTUtil;

import java.util.ArrayList;
import java.util.List;

public class TaskCompletedFragment extends BaseFragment {
  private View view;
  private RecyclerView mRecycler;
  private LinearLayoutManager linearLayoutManager;
  private TasksRecyclerAdapter mAdapter;
  /**
   * Index of the next page to request; it advances only after a non-empty page arrives.
   */
  private int page = 0;
  /**
   * Set in onScrolled and compared with the adapter's item count to detect the bottom.
   */
  private int lastVisibleItem;
  private SwipeRefreshLayout swipeRefreshLayout;
  /**
   * Stops the scroll listener from posting another load while one runs.
   */
  private boolean isLoading = false;
  /**
   * Becomes true when a later page comes back empty, or when page 0 holds fewer than PAGE_SIZE
   * tasks.
   */
  private boolean isNoMore = false;
  private RelativeLayout nothing_page;
  /**
   * Task-number filter sent with every query; stays null until refreshData(String) sets it.
   */
  private String taskNum = null;
  private int querySeq = 0; // 查询次数，只采用最近一次查询的结果

  /**
   * taskShowns and tasks are parallel: row i shows tasks.get(i), and the click handler uses the
   * row position as an index into tasks.
   */
  private List<TaskShown> taskShowns;
  private List<Task> tasks;

  @Override
  protected View initComponent(LayoutInflater inflater, ViewGroup container) {
    view = inflater.inflate(R.layout.fragment_child_not_delivered, null);
    swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.layout_swipe_refresh);
    swipeRefreshLayout.setColorSchemeResources(R.color.color_theme);
    taskShowns = new ArrayList<>();
    tasks = new ArrayList<>();
    registerListener();
    // onResume dereferences mRecycler and both lists, so they must exist before the fragment
    // resumes.
    initView();

    return view;
  }

  private void registerListener() {
    swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
      @Override
      public void onRefresh() {
        // When disabled, a query is pending and the pull is ignored; the spinner is hidden
        // straight away either way.
        if (swipeRefreshLayout.isEnabled()) {
          onResume();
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
    // Skips the reload while a request is pending, so repeated resumes or pulls never start a
    // second first-page query. A new filter from refreshData replaces the pending query.
    if (!swipeRefreshLayout.isEnabled()) {
      return;
    }
    // The flag is set again in onFailure and in the two paths of onSuccess that pass its staleness
    // check.
    swipeRefreshLayout.setEnabled(false);
    isNoMore = false;
    mRecycler.removeAllViews();
    taskShowns.clear();
    tasks.clear();
    // Restarting at page 0 and counting the query makes a late answer for an older query fail the
    // checks in onSuccess.
    page = 0;
    getTask();
  }

  @Override
  public void refreshData() {}

  public void refreshData(String taskNum) {
    this.taskNum = taskNum;
    // Forces the lock open so a new filter reloads even with a query pending; getTask then bumps
    // querySeq, and the older answer is dropped.
    swipeRefreshLayout.setEnabled(true);
    onResume();
  }

  /**
   * 初始化View
   */
  private void initView() {

    mRecycler = (RecyclerView) view.findViewById(R.id.recycler_view);
    linearLayoutManager = new LinearLayoutManager(getContext());
    mRecycler.setLayoutManager(linearLayoutManager);
    nothing_page = (RelativeLayout) view.findViewById(R.id.nothing_page);
    mRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override
      public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);

        // Fires only when scrolling stops with the last row visible, e.g. lastVisibleItem 19 with
        // 20 items.
        if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == mAdapter
            .getItemCount() && !isLoading) {

          new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
              // isNoMore is read when the delayed task runs, not when the scroll stopped; state 2
              // is set in every path where isNoMore holds.
              if (!isNoMore) {
                isLoading = true;
                mAdapter.changeState(1);
                getTask();
              } else {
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

  private void getTask() {
    String userUuid = null;
    // Admins send an empty user id, store users send null, carriers send their own userUuid, and
    // other non-admin org types leave it null.
    if ("ADMIN".equals(JWTUtil.getLoginInfo("userType"))) {
      userUuid = "";
    } else {
      if (OrgType.STORE.name().equals(JWTUtil.getLoginInfo("orgType"))) {
        userUuid = null;
      } else if (OrgType.CARRIER.name().equals(JWTUtil.getLoginInfo("orgType"))) {
        userUuid = JWTUtil.getLoginInfo("userUuid");
      }
    }
    List<String> itemStates = new ArrayList<>();
    String taskState = null;
    // Store users filter on item states Finished and ExceptionFinished with no task state;
    // everyone else sends task state Finished plus item state ExceptionFinished.
    if (OrgType.STORE.name().equals(JWTUtil.getLoginInfo("orgType"))) {
      itemStates.add(TaskItemState.Finished.name());
      itemStates.add(TaskItemState.ExceptionFinished.name());
    } else {
      taskState = TaskState.Finished.name();
      itemStates.add(TaskItemState.ExceptionFinished.name());
    }
    // Captured in a final local so the callback can compare it with the counter when the answer
    // arrives.
    final int seq = ++querySeq;
    new TMSCase().queryTasks(page, TasksRecyclerAdapter.PAGE_SIZE,
        JWTUtil.getLoginInfo("orgUuid"), userUuid, taskState, taskNum,
        itemStates, null, new HttpSubscriber<DeliveryTaskPaging>(getActivity()) {
          @Override
          public void onFailure(String errorMsg, DeliveryTaskPaging deliveryTaskPaging) {
            // page is not advanced, so the next scroll or refresh asks for the same page again.
            isLoading = false;
            swipeRefreshLayout.setEnabled(true);
          }

          @Override
          public void onSuccess(DeliveryTaskPaging deliveryTaskPaging) {

            // Drops answers to any query but the latest, such as a page 1 answer arriving after a
            // reset, and answers for any page other than the one now expected.
            if (seq != querySeq || page != deliveryTaskPaging.getPage())
              return;
            mRecycler.setVisibility(View.VISIBLE);
            nothing_page.setVisibility(View.GONE);

            // An empty first page swaps in the empty-state view; an empty later page marks the end
            // and scrolls to the last row.
            if (deliveryTaskPaging.getTasks() == null ||
                deliveryTaskPaging.getTasks().size() == 0) {
              if (page == 0) {
                nothing_page.setVisibility(View.VISIBLE);
                mRecycler.setVisibility(View.GONE);
              } else {
                mAdapter.changeState(2);
                mRecycler.setAdapter(mAdapter);
                mRecycler.scrollToPosition(mRecycler.getAdapter().getItemCount() - 1);
                isNoMore = true;
                isLoading = false;
              }
              swipeRefreshLayout.setEnabled(true);
              return;
            }
            // A short later page does not set isNoMore; the next scroll then fetches an empty
            // page, which sets it.
            if (page == 0 && deliveryTaskPaging.getTasks().size() < TasksRecyclerAdapter.PAGE_SIZE) {
              isNoMore = true;
            }

            // getTaskInfo replaces mAdapter on every call, so after the loop the adapter covers
            // all rows loaded so far.
            for (Task task : deliveryTaskPaging.getTasks()) {
              isLoading = true;
              getTaskInfo(task);
            }

            if (isNoMore) {
              mAdapter.changeState(2);
            }
            mRecycler.removeAllViews();
            mRecycler.setAdapter(mAdapter);
            // On page 2 this is row PAGE_SIZE, the first row of page 1, one page above the rows
            // just added.
            mRecycler.scrollToPosition((page - 1) * TasksRecyclerAdapter.PAGE_SIZE);
            isLoading = false;
            swipeRefreshLayout.setEnabled(true);
            // Incremented last, so the next request and its page check in onSuccess expect the
            // following page.
            page++;
          }
        });
  }

  private void getTaskInfo(final Task task) {
    String title = "";
    String taskId = "";
    String billName = "";

    // A task without items still gets a row, with empty title, number and label.
    if (task.getItems() != null && task.getItems().size() > 0) {
      TaskItem taskItem;
      if (OrgType.STORE.name().equals(JWTUtil.getLoginInfo("orgType"))) {
        // Store users see driver name and vehicle number, with the first item's handover number or
        // an empty string.
        taskItem = task.getItems().get(0);
        title = task.getDriver()
            .getName() + " " + task.getVehicleNum();
        if (taskItem.getHandoverNumber() != null) {
          taskId = taskItem.getHandoverNumber();
        } else {
          taskId = "";
        }
        billName = "交接单号";
      } else {
        taskItem = task.getItems().get(0);
        if (task.getItems().size() == 1) {
          title = "[" + taskItem.getTargetNode().getCode() + "]" +
              taskItem.getTargetNode().getName();
        }
        // With three items the title reads "[code]name等3家店", naming only the first item's target
        // store.
        if (task.getItems().size() > 1) {
          title =
              "[" + taskItem.getTargetNode().getCode() + "]" + taskItem.getTargetNode().getName() +
                  "等" + task.getItems().size() + "家店";
        }
        taskId = task.getShipBillNumber();
        billName = "任务号";
      }
    }
    TaskShown taskShown = new TaskShown();
    taskShown.setTitle(title);
    taskShown.setTaskId(taskId);
    taskShown.setBillName(billName);
    taskShown.setExceptTime("");
    // The row marker is visible only for tasks still in the Initial state.
    if (!TaskState.Initial.name().equals(task.getState().name())) {
      taskShown.setVisible(View.INVISIBLE);
    } else {
      taskShown.setVisible(View.VISIBLE);
    }
    taskShowns.add(taskShown);
    tasks.add(task);

    // Builds a new adapter over the whole shared list for every appended row.
    mAdapter = new TasksRecyclerAdapter(getContext(), taskShowns);
    mAdapter.setOnItemClickListener(new TasksRecyclerAdapter.OnItemClickListener() {
      @Override
      public void onItemClick(View view, int position) {
        if (OrgType.STORE.name().equals(JWTUtil.getLoginInfo("orgType"))) {
          List<TaskItem> items = tasks.get(position).getItems();
          // Opens VehicleDistributionInfo for each item whose target node is the user's own org,
          // so several matches start several screens.
          for (TaskItem item : items) {
            if (!JWTUtil.getLoginInfo("orgUuid").equals(item.getTargetNode().getUuid()))
              continue;
            Intent intent = new Intent(getContext(), VehicleDistributionInfo.class);
            intent.putExtra("taskItemId", item.getId());
            startActivity(intent);
          }
        } else {
          // Other org types open the task detail screen by the task's id.
          Intent intent = new Intent(getContext(), VehicleTaskInfoOngoing.class);
          intent.putExtra("taskId", tasks.get(position).getId());
          startActivity(intent);
        }
      }
    });

  }

}
