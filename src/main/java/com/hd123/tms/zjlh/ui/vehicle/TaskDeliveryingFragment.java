/*
 * Shows a paged, pull-to-refresh list of tasks in the Deliverying state for the logged-in
 * organization, optionally narrowed to one task number. onResume, a pull gesture or
 * refreshData(String) resets paging and requests page 0. Scrolling to the last row asks for the
 * next page. Each successful reply is turned into display rows by getTaskInfo. getTaskInfo appends
 * to tasks and taskShowns in step and rebuilds the adapter, so a tap at position n opens tasks[n].
 * The scroll listener and the reply callbacks share page, isLoading, isNoMore and querySeq, while
 * the refresh layout's enabled flag controls whether a new first-page query may start.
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
import com.hd123.tms.zjlh.model.Vehicle.TaskItemState;
import com.hd123.tms.zjlh.model.Vehicle.TaskShown;
import com.hd123.tms.zjlh.model.Vehicle.TaskState;
import com.hd123.tms.zjlh.ui.adapter.TasksRecyclerAdapter;
import com.hd123.tms.zjlh.util.JWTUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class TaskDeliveryingFragment extends BaseFragment {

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
	 * Shown in place of the list only when page 0 comes back empty.
	 */
	private RelativeLayout nothing_page;

	/**
	 * Sent as the task-number filter on every query; it stays null until refreshData(String) sets
	 * it.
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
		// Created before any query runs, because the reply callbacks append to both lists.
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

		// The refresh layout's enabled flag doubles as a request lock. It is cleared before a
		// first-page query and set again only when that query ends, so a resume or pull while it
		// is off is dropped. A new filter from refreshData replaces the running query.
		if (!swipeRefreshLayout.isEnabled()) {
			return;
		}

		swipeRefreshLayout.setEnabled(false);

		// Paging state is reset so the reply lands in empty lists and page 0 selects the
		// empty-page and short-page handling.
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
	 * Forcing the flag on lets onResume start a query even while one is running. The new query
	 * takes a higher querySeq, so the older reply fails the seq check and is dropped.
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

				// The spinner is hidden right away in either case, so it never tracks the request
				// itself.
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
				// Fires only when scrolling stops with the adapter's last position visible; with
				// 20 items, lastVisibleItem must be 19. isLoading blocks a second load-more while
				// one is pending.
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
				// Refreshed on every scroll step, so the idle check above uses the final position.
				lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
			}
		});
	}

	/**
	 * 查询任务
	 */
	private void queryTasks() {
		String orgId = JWTUtil.getLoginInfo("orgUuid");
		// Three cases: an ADMIN user sends an empty string, a carrier organization sends the
		// user's own uuid, and anyone else sends null.
		String carrierId;
		if ("ADMIN".equals(JWTUtil.getLoginInfo("userType")))
			carrierId = "";
		else if (OrgType.CARRIER.name().equals(JWTUtil.getLoginInfo("orgType")))
			carrierId = JWTUtil.getLoginInfo("userUuid");
		else
			carrierId = null;
		List<String> taskItemStates = new ArrayList<>();
		List<String> taskStates = new ArrayList<>();
		taskStates.add(TaskState.Deliverying.name());
		// 门店用户额外按明细状态过滤
		if (OrgType.STORE.name().equals(JWTUtil.getLoginInfo("orgType"))) {
			taskItemStates.add(TaskItemState.Deliverying.name());
			taskItemStates.add(TaskItemState.Handovering.name());
			taskItemStates.add(TaskItemState.Initial.name());

		}
		// Captured as a final local so the callback can compare it with the field after later
		// queries have bumped it.
		final int seq = ++querySeq;
		new TMSCase().queryTasks(page, TasksRecyclerAdapter.PAGE_SIZE, orgId, carrierId,
				null, taskNum,
				taskItemStates, taskStates, new HttpSubscriber<DeliveryTaskPaging>(getActivity()) {
					@Override
					public void onFailure(String errorMsg, DeliveryTaskPaging deliveryTaskPaging) {
						// page is not advanced on failure, so the next pull or scroll requests the
						// same page again.
						isLoading = false;
						swipeRefreshLayout.setEnabled(true);
					}

					@Override
					public void onSuccess(DeliveryTaskPaging deliveryTaskPaging) {

						// Ignores a reply to any query but the latest, such as an older load-more
						// answered after a refresh, and a reply for a page other than the current
						// one.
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
								// A later page that is empty ends paging: isNoMore stops further
								// loads and the list scrolls to its last row.
								mAdapter.changeState(2);
								mRecycler.setAdapter(mAdapter);
								mRecycler.scrollToPosition(mRecycler.getAdapter().getItemCount() - 1);
								isNoMore = true;
							}

							swipeRefreshLayout.setEnabled(true);

							return;
						}

						// Only a short first page marks the end. With a page size of 10, 7 tasks
						// on page 0 sets isNoMore. A short later page leaves it false until the
						// next reply comes back empty.
						if (page == 0 && deliveryTaskPaging.getTasks().size() < TasksRecyclerAdapter.PAGE_SIZE) {
							isNoMore = true;
						}

						// getTaskInfo builds a new adapter over the whole list on each call, so
						// after the loop mAdapter covers every row.
						for (Task task : deliveryTaskPaging.getTasks()) {
							isLoading = true;
							getTaskInfo(task);
						}

						if (isNoMore) {
							mAdapter.changeState(2);
						}

						mRecycler.removeAllViews();
						mRecycler.setAdapter(mAdapter);
						// page is not yet advanced here. With page 2 and a page size of 10 this
						// scrolls to row 20, the first row of the page just loaded.
						mRecycler.scrollToPosition(page * TasksRecyclerAdapter.PAGE_SIZE);
						isLoading = false;
						swipeRefreshLayout.setEnabled(true);
						// Advanced last, so the next request and its page check both expect the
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
		TaskItem item = null;

		// A task without items still gets a row, with empty title, number and label.
		if (task.getItems() != null && task.getItems().size() > 0) {

			// Store users see the driver name and vehicle number, identified by the first item's
			// handover number.
			if ("STORE".equals(JWTUtil.getLoginInfo("orgType"))) {
				item = task.getItems().get(0);
				title = task.getDriver().getName() + " " + task.getVehicleNum();
				if (item.getHandoverNumber() != null) {
					taskId = item.getHandoverNumber();
				} else {
					taskId = "";
				}
				billName = "交接单号";
			} else {
				item = task.getItems().get(0);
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
		// Only the hour and minute of the first item's expected time are shown, after a fixed
		// prefix; the date itself is not checked.
		if (item != null && item.getWillDeliveryedTime() != null)
			taskShown.setExceptTime("预计 今日" + new SimpleDateFormat("HH:mm").format(item.getWillDeliveryedTime()));
		else
			taskShown.setExceptTime("");

		taskShown.setVisible(View.VISIBLE);
		// Added in step with taskShowns so adapter positions index tasks directly.
		tasks.add(task);

		taskShowns.add(taskShown);

		mAdapter = new TasksRecyclerAdapter(getContext(), taskShowns);
		mAdapter.setOnItemClickListener(new TasksRecyclerAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				Intent intent = new Intent(getContext(), VehicleTaskInfoOngoing.class);
				// Relies on tasks and taskShowns sharing the same order.
				intent.putExtra("taskId", tasks.get(position).getId());
				startActivity(intent);
			}
		});

	}
}
