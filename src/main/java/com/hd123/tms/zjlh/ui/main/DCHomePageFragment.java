/*
 * Builds the driver home page, which shows a delivery-task summary (tasks waiting to leave and the
 * current ongoing task) above a paged list of notices. onResume resets the paging state and starts
 * two requests, getTaskInfo and getMessages; swipe-to-refresh and refreshData both run through
 * onResume. Scrolling to the last notice requests the next page, guarded by isLoading and
 * isNoMore. Each page that arrives is added to messageList and the adapter is rebuilt by
 * showMessages. Tapping a notice reads a taskId from its custom args and opens one of two task
 * screens, chosen by the task's state.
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
import com.hd123.tms.zjlh.model.OrgType;
import com.hd123.tms.zjlh.model.Vehicle.AliyunNoticePaging;
import com.hd123.tms.zjlh.model.Vehicle.DeliveryTaskPaging;
import com.hd123.tms.zjlh.model.Vehicle.Task;
import com.hd123.tms.zjlh.model.Vehicle.TaskItemType;
import com.hd123.tms.zjlh.model.Vehicle.TaskState;
import com.hd123.tms.zjlh.ui.adapter.MessagesRecyclerAdapter;
import com.hd123.tms.zjlh.ui.vehicle.VehicleTaskInfo;
import com.hd123.tms.zjlh.ui.vehicle.VehicleTaskInfoOngoing;
import com.hd123.tms.zjlh.util.BaiduMapService;
import com.hd123.tms.zjlh.util.JWTUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class DCHomePageFragment extends BaseFragment {

  private SwipeRefreshLayout swipeRefreshLayout;
  private MainVehicle mainVehicle;
  private View view;
  private LinearLayout llDeliveryingTask;
  private LinearLayout llNoDeliveryingTask;
  private TextView tvWaitDriveOutTaskCount;
  private TextView tvDeliveryingTaskId;
  private LinearLayout llMessage;
  private LinearLayout nothingPage;
  private RecyclerView mRecycler;
  private MessagesRecyclerAdapter messagesRecyclerAdapter;
  private LinearLayoutManager linearLayoutManager;
  /**
   * Zero-based index of the next notice page to request. It goes up only after a non-empty page
   * and is reset to 0 by onResume.
   */
  private int page = 0;
  /**
   * Set while a page request is in flight so that further scrolls to the end do not request again.
   * It is cleared by showMessages, by the empty-page branch or by onFailure.
   */
  private boolean isLoading = false;
  /**
   * Set once a page comes back shorter than PAGE_SIZE or empty. After that, scrolling to the end
   * only sets adapter state 2.
   */
  private boolean isNoMore = false;
  private List<AliyunNotice> messageList;
  /**
   * Written in onScrolled and read when scrolling stops, to tell whether the last row is on
   * screen.
   */
  private int lastVisibleItem;
  private LinearLayout llCar;
  private LinearLayout llBottons;
  private ViewPager vpMain;
  private RelativeLayout imgNewTaskPoint;

  @Override
  protected View initComponent(LayoutInflater inflater, ViewGroup container) {
    // The host activity must be a MainVehicle. The pager at 84 is looked up in the activity's
    // layout, not in this fragment's view.
    mainVehicle = (MainVehicle) getActivity();
    view = inflater.inflate(R.layout.fragment_homepage, null);

    llDeliveryingTask = (LinearLayout) view.findViewById(R.id.tv_notice_task);
    llNoDeliveryingTask = (LinearLayout) view.findViewById(R.id.tv_no_task);
    nothingPage = (LinearLayout) view.findViewById(R.id.nothing_page);
    llMessage = (LinearLayout) view.findViewById(R.id.ll_messages);
    tvWaitDriveOutTaskCount = (TextView) view.findViewById(R.id.tv_task_count);
    tvDeliveryingTaskId = (TextView) view.findViewById(R.id.tv_taskid);
    LinearLayout llWaitaskCount = view.findViewById(R.id.ll_waitask_count);
    llCar =  (LinearLayout) view.findViewById(R.id.ll_car);
    llBottons = (LinearLayout) view.findViewById(R.id.ll_buttons);
    vpMain = mainVehicle.findViewById(R.id.main_vp);
    imgNewTaskPoint = view.findViewById(R.id.img_new_point);

    llWaitaskCount.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Posts a NewTaskNotify with 0, then switches the activity's pager to index 1.
        EventBus.getDefault().post(new NewTaskNotify(0));
        vpMain.setCurrentItem(1);
      }
    });


    swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.layout_swipe_refresh);
    swipeRefreshLayout.setColorSchemeResources(R.color.color_theme);


    initView();

    return view;
  }

  private void initView() {
    // Vendor logins, read from the token's orgType, see the button row. Every other org type sees
    // the car panel.
    if (OrgType.VENDOR.name().equals(JWTUtil.getLoginInfo("orgType"))) {
      llBottons.setVisibility(View.VISIBLE);
      llCar.setVisibility(View.GONE);
    } else {
      llBottons.setVisibility(View.GONE);
      llCar.setVisibility(View.VISIBLE);
    }

    mRecycler = (RecyclerView) view.findViewById(R.id.recycler_view);
    linearLayoutManager = new LinearLayoutManager(getContext());
    mRecycler.setLayoutManager(linearLayoutManager);

    swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
      @Override
      public void onRefresh() {
        // The enabled flag acts as the refresh guard. It stays off until getMessages reaches
        // onSuccess or onFailure, so further pulls are ignored until then.
        if (swipeRefreshLayout.isEnabled()) {
          swipeRefreshLayout.setEnabled(false);//防止重复刷新，页面不应该再有操作
          onResume();//刷新数据并去除刷新标志
        }
        // The spinner is hidden at once because the reload runs in the background.
        swipeRefreshLayout.setRefreshing(false);
      }
    });

    mRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override
      public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);

        // Fires only when scrolling stops with the last row visible. For example, with 20 items
        // the last visible position must be 19.
        if (newState == RecyclerView.SCROLL_STATE_IDLE
                && lastVisibleItem + 1 == messagesRecyclerAdapter.getItemCount()
                && !isLoading) {
          // After a 200 ms delay, isNoMore is checked again before the next page is requested.
          new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(!isNoMore){
                    Log.d("DEBUG_LOG_TAG", "onScrollStateChanged: 进来了");
                    isLoading = true;
                    messagesRecyclerAdapter.changeState(1);
                    getMessages();
                }else{
                    messagesRecyclerAdapter.changeState(2);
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

  private void getMessages() {
    // Asks for page `page` with PAGE_SIZE notices. The result is applied only if `page` has not
    // changed by the time it arrives.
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
        // A reply for a page other than the current one is dropped. For example, if a refresh
        // resets page to 0 while page 2 is loading, the late page-2 reply is ignored and does not
        // add old rows to the new list.
        if(response != null && page != response.getPage()){
          return;
        }
        mRecycler.setVisibility(View.VISIBLE);
        llMessage.setVisibility(View.VISIBLE);
        nothingPage.setVisibility(View.GONE);

        if (response != null && !response.getNotices().isEmpty()) {
          // A short page is the last page. If PAGE_SIZE were 10, a reply with 7 notices sets
          // isNoMore.
          if(response.getNotices().size() < MessagesRecyclerAdapter.PAGE_SIZE){
            isNoMore = true;
          }
          for (AliyunNotice notice : response.getNotices()) {
            messageList.add(notice);
          }
          showMessages();
          // This is incremented after showMessages, so the scroll position computed there uses the
          // page index that was just loaded.
          page++;
        } else {
          // An empty first page replaces the list with the empty placeholder. An empty later page
          // marks the end of the list.
          if (0 == page) {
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
    // A new adapter is built over the whole accumulated list each time a page arrives.
    messagesRecyclerAdapter = new MessagesRecyclerAdapter(getContext(), messageList);
    // A tap reads the list this adapter shows: onResume puts a new, empty list in messageList while
    // these rows stay on screen until the first page of the reload arrives.
    final List<AliyunNotice> shown = messageList;
      messagesRecyclerAdapter.setOnItemClickListener(new MessagesRecyclerAdapter.OnItemClickListener() {
          @Override
          public void onItemClick(View view, int position) {
              // If the custom args are not JSON or have no taskId, the catch leaves the id empty
              // and the lookup is still made.
              String taskId = "";
              try {
                  taskId = new JSONObject(shown.get(position).getCustomArgs()).getString("taskId");
              } catch (JSONException e) {
              }
              getTaskById(taskId);
          }
      });
    if (isNoMore) {
      messagesRecyclerAdapter.changeState(2);
    }
    // Removes the rows that are currently shown before the new adapter is attached.
    mRecycler.removeAllViews();
    mRecycler.setAdapter(messagesRecyclerAdapter);
    mRecycler.scrollToPosition((page - 1) * MessagesRecyclerAdapter.PAGE_SIZE);
    isLoading = false;
  }


    private void getTaskById(String taskId) {
        // Fetches the notice's task as a Delivery item. A failure is ignored, so the tap does
        // nothing.
        new TMSCase().getTaskById(taskId, TaskItemType.Delivery, new HttpSubscriber<Task>() {

            @Override
            public void onFailure(String errorMsg, Task response) {
            }

            @Override
            public void onSuccess(Task response) {
                if (response == null)
                    return;
                // An Initial task opens the pre-departure screen. A task in any other state opens
                // the ongoing screen.
                if (TaskState.Initial.name().equals(response.getState().name())) {
                    Intent intent = new Intent(getContext(), VehicleTaskInfo.class);
                    intent.putExtra("taskId", response.getId());
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getContext(), VehicleTaskInfoOngoing.class);
                    intent.putExtra("taskId", response.getId());
                    startActivity(intent);
                }
            }
        });
    }


    /**
     * Nothing is loaded here. Data is fetched in onResume, so it is loaded again each time the
     * page is shown.
     */
    @Override
  protected void loadData(Bundle savedInstanceState) {

  }

    //刷新 新通知
    public void  refreshNewNotice(){
        // The dot is shown unless the stored flag is missing or equals "N".
        String newDispatch = StorageMgr.get("新的配送任务");
        if(newDispatch!=null&&!newDispatch.equals("N")){
            imgNewTaskPoint.setVisibility(View.VISIBLE);

        }else {
            imgNewTaskPoint.setVisibility(View.INVISIBLE);
        }
    }


  @Override
  public void onResume() {
    super.onResume();
    // A new list replaces the old one, which the shown adapter keeps reading until the reload's
    // first page arrives.
    messageList = new ArrayList<>();
    llDeliveryingTask.setVisibility(View.GONE);
    llNoDeliveryingTask.setVisibility(View.VISIBLE);
    tvWaitDriveOutTaskCount.setText("0");
    page = 0;
    this.isNoMore = false;
    this.isLoading = false;
    this.messageList.clear();
    // Both requests run in parallel and update separate parts of the page.
    getTaskInfo();
    getMessages();
  }

  @Override
  public void refreshData() {
    onResume();
  }

  private void getTaskInfo() {
    llDeliveryingTask.setVisibility(View.GONE);
    llNoDeliveryingTask.setVisibility(View.VISIBLE);
    // Reads the first 100 tasks of this user in this org, with the other filters left null.
    new TMSCase().queryTasksWithoutDtl(0, 100, JWTUtil.getLoginInfo("orgUuid"), JWTUtil.getLoginInfo("userUuid"),
        null, null, null, null, new HttpSubscriber<DeliveryTaskPaging>(getActivity()) {
          @Override
          public void onFailure(String errorMsg, DeliveryTaskPaging response) {}

          @Override
          public void onSuccess(DeliveryTaskPaging response) {
            int waitDriveOutTaskCount = 0;
            // A reply with no pages returns early, so the count keeps the "0" set in onResume.
            if (response != null && response.getPageCount() != 0) {
              for (Task task : response.getTasks()) {
                // Initial tasks are counted as waiting. Each task that is neither Initial nor
                // Finished starts a trace and overwrites the banner, so the last such task in the
                // list is the one shown.
                if (TaskState.Initial.equals(task.getState())) {
                  waitDriveOutTaskCount++;
                } else if (!TaskState.Finished.equals(task.getState())) {
                  BaiduMapService.getInstance().startTrace(task.getVehicleNum(), task.getShipBillNumber(),
                      task.getId());
                  llDeliveryingTask.setVisibility(View.VISIBLE);
                  llNoDeliveryingTask.setVisibility(View.GONE);
                  tvDeliveryingTaskId.setText(task.getShipBillNumber());
                  llDeliveryingTask.setOnClickListener(new View.OnClickListener() {
                    @Override
                   public void onClick(View v) {
                      Intent intent = new Intent(getContext(), VehicleTaskInfoOngoing.class);
                      // The click uses the task captured in this pass of the loop, not whichever
                      // task is last in the list.
                      intent.putExtra("taskId", task.getId());
                      startActivity(intent);
                    }
                  });
                }
              }
            } else {
              return;
            }
            // For example, three Initial tasks and one in transit give "3", and the banner shows
            // the in-transit task's ship bill number.
            tvWaitDriveOutTaskCount.setText(String.valueOf(waitDriveOutTaskCount));
          }
        });
  }

}
