/*
 * Shows a paged, pull-to-refresh list of tasks in the Returning state for the logged-in
 * organization, optionally narrowed to one task number. onResume, a pull gesture or
 * refreshData(String) clears the lists and requests page 0. An idle scroll that reaches the last
 * row requests the next page. Each reply passes through getTaskInfo, which appends to tasks and
 * taskShowns together and rebuilds the adapter, so a row's position indexes its task. The scroll
 * listener and the reply callbacks share page, isLoading, isNoMore and querySeq, and the refresh
 * layout's enabled flag decides whether a first-page query may start.
 */
package com.hd123.tms.zjlh.ui.vehicle;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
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

import java.util.ArrayList;
import java.util.List;

public class TaskReturningFragment extends BaseFragment {
	/**
	 * 任务列表
	 */
	private List<Task> tasks;
	/**
	 * 任务显示列表
	 */
	private List<TaskShown> taskShowns;
	/**
	 * 视图
	 */
	private View view;
	/**
	 * RecycleView
	 */
	private RecyclerView mRecycler;
	/**
	 * 适配器
	 */
	private TasksRecyclerAdapter mAdapter;
	/**
	 * 下滑刷新布局
	 */
	private SwipeRefreshLayout swipeRefreshLayout;
	/**
	 * 布局
	 */
	private LinearLayoutManager linearLayoutManager;
	/**
	 * 当前页数
	 */
	private int page = 0;
	/**
	 * 是否在加载
	 */
	private boolean isLoading = false;
	/**
	 * 是否没有更多数据
	 */
	private boolean isNoMore = false;
	/**
	 * 最后显示的项在列表中的位置
	 */
	private int lastVisibleItem;

	/**
	 * Made visible instead of the list only when the first page is empty.
	 */
	private RelativeLayout nothing_page;

	/**
	 * Passed as the task-number filter on each query; null until refreshData(String) supplies one.
	 */
	private String taskNum = null;

	/**
	 * 查询次数，只有最近一次查询的结果会被采用
	 */
	private int querySeq = 0;

	@Override
	protected View initComponent(LayoutInflater inflater, ViewGroup container) {
		view = inflater.inflate(R.layout.fragment_child_not_delivered, null);
		swipeRefreshLayout = ((SwipeRefreshLayout) view.findViewById(R.id.layout_swipe_refresh));
		swipeRefreshLayout.setColorSchemeResources(R.color.color_theme);
		// Built before the first query because every reply appends to these lists.
		taskShowns = new ArrayList<>();
		tasks = new ArrayList<>();
		registerListener();
		initView();
		return view;
	}

	@Override
	protected void loadData(Bundle savedInstanceState) {

	}

	@Override
	public void onResume() {
		super.onResume();

		// The enabled flag acts as a lock: it is off while a first-page query runs, and a resume
		// or pull in that time is dropped. A new filter from refreshData replaces the running query.
		if (!swipeRefreshLayout.isEnabled()) {
			return;
		}

		swipeRefreshLayout.setEnabled(false);

		// Resetting page to 0 matters: the reply handler treats page 0 specially for empty and
		// short results.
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

	/**
	 * Enabling the layout first lets onResume run even with a query pending. That query's reply is
	 * then dropped, because the new one raises querySeq.
	 */
	public void refreshData(String taskNum) {
		this.taskNum = taskNum;
		swipeRefreshLayout.setEnabled(true);
		onResume();
	}

	private void registerListener() {
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				if (swipeRefreshLayout.isEnabled()) {
					onResume();
				}

				// Called in both branches, so the spinner disappears at once instead of following
				// the request.
				swipeRefreshLayout.setRefreshing(false);
			}
		});
	}

	/**
	 * 初始化列表和滚动事件
	 */
	private void initView() {

		mRecycler = ((RecyclerView) view.findViewById(R.id.recycler_view));
		linearLayoutManager = new LinearLayoutManager(getContext());
		mRecycler.setLayoutManager(linearLayoutManager);
		nothing_page = ((RelativeLayout) view.findViewById(R.id.nothing_page));
		mRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				// Needs the scroll to settle with the adapter's last position visible, e.g.
				// position 9 of 10 items. isLoading keeps a pending load-more from being sent
				// twice.
				if (newState == RecyclerView.SCROLL_STATE_IDLE
						&& lastVisibleItem + 1 == mAdapter.getItemCount()
						&& !isLoading) {
					if (!isNoMore) {
						Log.d("DEBUG_LOG_TAG", "onScrollStateChanged: 进来了");
						isLoading = true;
						mAdapter.changeState(1);
						queryTasks();
					} else {
						mAdapter.changeState(2);
					}
				}
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				// Updated on each scroll step so the idle check sees the latest position.
				lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
			}
		});
	}

	/**
	 * 查询任务
	 */
	private void queryTasks() {
		String orgId = JWTUtil.getLoginInfo("orgUuid");
		String carrierId;
		// An ADMIN user sends an empty carrier id, a carrier organization sends the user's uuid,
		// and others send null.
		if ("ADMIN".equals(JWTUtil.getLoginInfo("userType")))
			carrierId = "";
		else if (OrgType.CARRIER.name().equals(JWTUtil.getLoginInfo("orgType")))
			carrierId = JWTUtil.getLoginInfo("userUuid");
		else
			carrierId = null;

		// The item-state filter is always sent empty here; only the task state narrows the query.
		List<String> taskItemStates = new ArrayList<>();
		List<String> taskStates = new ArrayList<>();
		taskStates.add(TaskState.Returning.name());

		// Taken as a final local so the callback can later compare it with the live field.
		final int seq = ++querySeq;
		new TMSCase().queryTasks(page, TasksRecyclerAdapter.PAGE_SIZE, orgId, carrierId,
				null, taskNum,
				taskItemStates, taskStates, new HttpSubscriber<DeliveryTaskPaging>(getActivity()) {
					@Override
					public void onFailure(String errorMsg, DeliveryTaskPaging deliveryTaskPaging) {
						// Leaving page unchanged means a retry asks for the same page.
						isLoading = false;
						swipeRefreshLayout.setEnabled(true);
					}

					@Override
					public void onSuccess(DeliveryTaskPaging deliveryTaskPaging) {
						// A reply to any query but the latest, such as an old load-more after a
						// refresh, or for another page, is ignored.
						if (seq != querySeq || page != deliveryTaskPaging.getPage()) {
							return;
						}

						mRecycler.setVisibility(View.VISIBLE);
						nothing_page.setVisibility(View.GONE);

						if (deliveryTaskPaging.getTasks() == null || deliveryTaskPaging.getTasks().size() == 0) {
							if (page == 0) {
								mRecycler.setVisibility(View.GONE);
								nothing_page.setVisibility(View.VISIBLE);

							} else {
								// An empty later page marks the end and scrolls to the list's last
								// row.
								mAdapter.changeState(2);
								mRecycler.setAdapter(mAdapter);
								mRecycler.scrollToPosition(mRecycler.getAdapter().getItemCount() - 1);
								isNoMore = true;
							}

							swipeRefreshLayout.setEnabled(true);

							return;
						}

						// Only page 0 can be found short. With a page size of 10, 4 tasks sets
						// isNoMore, while a short later page waits for an empty reply.
						if (page == 0 && deliveryTaskPaging.getTasks().size() < TasksRecyclerAdapter.PAGE_SIZE) {
							isNoMore = true;
						}

						// Each call rebuilds mAdapter over all rows so far, so the adapter set
						// below holds the full list.
						for (Task task : deliveryTaskPaging.getTasks()) {
							isLoading = true;
							getTaskInfo(task);
						}

						if (isNoMore) {
							mAdapter.changeState(2);
						}

						mRecycler.removeAllViews();
						mRecycler.setAdapter(mAdapter);
						// Uses page before it is advanced. With page 2 and a page size of 10 this
						// targets row 20, the first row of the page just loaded.
						mRecycler.scrollToPosition(page * TasksRecyclerAdapter.PAGE_SIZE);
						isLoading = false;
						swipeRefreshLayout.setEnabled(true);
						// Incremented last so the next request and its page check move to the
						// following page.
						page++;

					}
				});
	}

	/**
	 * 构建放到适配器上的信息
	 *
	 * @param task 任务
	 */
	private void getTaskInfo(Task task) {
		String title = "";
		String taskId = "";
		String billName = "";

		// A task with no items still adds a row, with empty title, number and label.
		if (task.getItems() != null && task.getItems().size() > 0) {
			TaskItem item = task.getItems().get(0);

			// Store users get the driver name and vehicle number, with the first item's handover
			// number as the id.
			if ("STORE".equals(JWTUtil.getLoginInfo("orgType"))) {
				title = task.getDriver().getName() + " " + task.getVehicleNum();
				if (item.getHandoverNumber() != null) {
					taskId = item.getHandoverNumber();
				} else {
					taskId = "";
				}
				billName = "交接单号";
			} else {
				if (task.getItems().size() == 1) {
					title = "[" + item.getTargetNode().getCode() + "]" + item.getTargetNode().getName();
				} else {
					title = "[" + item.getTargetNode().getCode() + "]" + item.getTargetNode().getName() + "等" + task.getItems().size() + "家门店";
				}
				taskId = task.getShipBillNumber();
				billName = "任务号";
			}
		}

		TaskShown taskShown = new TaskShown();
		taskShown.setTitle(title);
		taskShown.setTaskId(taskId);
		taskShown.setBillName(billName);
		// No expected time is shown for these rows.
		taskShown.setExceptTime("");
		taskShown.setVisible(View.VISIBLE);
		// Appended alongside taskShowns so a clicked position indexes the matching task.
		tasks.add(task);

		taskShowns.add(taskShown);

		mAdapter = new TasksRecyclerAdapter(getContext(), taskShowns);
		mAdapter.setOnItemClickListener(new TasksRecyclerAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				Intent intent = new Intent(getContext(), VehicleTaskInfoOngoing.class);
				intent.putExtra("taskId", tasks.get(position).getId());
				startActivity(intent);
			}
		});
	}
}
