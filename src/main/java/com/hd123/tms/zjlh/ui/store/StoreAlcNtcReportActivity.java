/*
 * Lists AlcNtc bills for the logged-in company and org, filtered by the search box text, with
 * pull-to-refresh, search and load-more on scroll. onResume is the single reload path: refresh and
 * the search action both call it, and it clears the lists, resets page to 0 and requests the first
 * page. Each page with bills is appended to the shown list, a new adapter is built over it and
 * page goes up by one. Scrolling to the last row while idle asks for the next page unless isNoMore
 * is set. The refresh layout's enabled flag guards the first-page load and isLoading guards
 * load-more.
 */
package com.hd123.tms.zjlh.ui.store;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hd123.tms.zjlh.R;
import com.hd123.tms.zjlh.baseView.BaseActivity;
import com.hd123.tms.zjlh.http.rest.Cases.TMSCase;
import com.hd123.tms.zjlh.http.rest.Util.HttpSubscriber;
import com.hd123.tms.zjlh.model.store.AlcNtcBill;
import com.hd123.tms.zjlh.model.store.AlcNtcBillPaging;
import com.hd123.tms.zjlh.model.store.AlcNtcBillShown;
import com.hd123.tms.zjlh.ui.adapter.AlcNtcRecyclerAdapter;
import com.hd123.tms.zjlh.ui.adapter.TasksRecyclerAdapter;
import com.hd123.tms.zjlh.util.JWTUtil;
import com.hd123.tms.zjlh.util.UIUtil;

import java.util.ArrayList;
import java.util.List;

public class StoreAlcNtcReportActivity extends BaseActivity implements
        TextView.OnEditorActionListener{

    private RecyclerView mRecycler;
    private EditText billNumberSearch;
    private RelativeLayout nothing_page;
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Zero-based index of the next page to request; raised only after a page with bills arrives.
     */
    private int page = 0;
    /**
     * Updated on every scroll and compared with the item count to detect that the bottom is
     * reached.
     */
    private int lastVisibleItem;
    private boolean isLoading = false;
    /**
     * Set once a page comes back short or empty; load-more then shows the end state instead of
     * querying.
     */
    private boolean isNoMore = false;
    private AlcNtcRecyclerAdapter mAdapter;
    private LinearLayoutManager linearLayoutManager;

    /**
     * Rows for the adapter, one per received bill, accumulated across all loaded pages.
     */
    private List<AlcNtcBillShown> alcNtcShowns;
    private List<AlcNtcBill> ntcs;
    private String num;

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_alcntc_report);
        mTitleBar.setTitle("要货跟踪");
        billNumberSearch = (EditText) findViewById(R.id.alcntc_search);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.layout_alcntc_swipe_refresh);
        swipeRefreshLayout.setColorSchemeResources(R.color.color_theme);
        alcNtcShowns = new ArrayList<>();
        ntcs = new ArrayList<>();

        registerListener();
        mRecycler = (RecyclerView) findViewById(R.id.alcntc_recycler_view);
        linearLayoutManager = new LinearLayoutManager(getApplicationContext());
        mRecycler.setLayoutManager(linearLayoutManager);
        nothing_page = (RelativeLayout) findViewById(R.id.nothing_alcntc_page);

        mRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Acts only after scrolling stops with the last row visible and no load running,
                // then waits 200 ms; changeState(1) is used while a page loads and changeState(2)
                // once no more pages remain.
                if (newState == RecyclerView.SCROLL_STATE_IDLE
                        && lastVisibleItem + 1 == mAdapter.getItemCount()
                        && !isLoading) {
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {

                            if (!isNoMore){
                                isLoading = true;
                                mAdapter.changeState(1);
                                queryAlcNtcs();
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




    @Override
    public void onResume() {
        super.onResume();

        // The refresh layout being disabled marks a first-page load in progress. It is enabled
        // again when a response or a failure arrives, and until then onResume does nothing.
        if (!swipeRefreshLayout.isEnabled()){
            return;
        }
        swipeRefreshLayout.setEnabled(false);
        mRecycler.removeAllViews();
        alcNtcShowns.clear();
        ntcs.clear();

        page = 0;
        isNoMore = false;
        queryAlcNtcs();
    }

    private void queryAlcNtcs(){
         // The search text, page index and page size together pick the slice; an empty box sends
         // an empty string.
         new TMSCase().queryAlcNtcBills(JWTUtil.getLoginInfo("companyUuid"),
                 JWTUtil.getLoginInfo("orgUuid"), billNumberSearch.getText() == null ? null : billNumberSearch.getText().toString(),
                 page, AlcNtcRecyclerAdapter.PAGE_SIZE, new HttpSubscriber<AlcNtcBillPaging>() {
             @Override
             public void onFailure(String errorMsg, AlcNtcBillPaging response) {
                 // The error is shown, and refresh and paging are free again for another try.
                 UIUtil.toastShort(StoreAlcNtcReportActivity.this, "查询失败，" + errorMsg);
                 isLoading = false;
                 swipeRefreshLayout.setEnabled(true);
             }

             @Override
             public void onSuccess(AlcNtcBillPaging response) {
                 if (page != response.getPage()) { //当前查询操作与请求时的查询操作不一致，结果忽略。
                     return;
                 }
                 mRecycler.setVisibility(View.VISIBLE);
                 nothing_page.setVisibility(View.GONE);

                 // An empty result on page 0 swaps the list for the empty view; on a later page it
                 // sets the end state and isNoMore, so scrolling stops querying. page is not
                 // raised.
                 if (response.getNtcBills() == null || response.getNtcBills().size() == 0) {
                     if (page == 0){
                         mRecycler.setVisibility(View.GONE);
                         nothing_page.setVisibility(View.VISIBLE);
                     } else {
                         mAdapter.changeState(2);
                         mRecycler.setAdapter(mAdapter);
                         mRecycler.scrollToPosition(mRecycler.getAdapter().getItemCount()-1);
                         isNoMore = true;
                     }
                     swipeRefreshLayout.setEnabled(true);
                     return;
                 }

                 // A first page with fewer bills than a full page means there is no second one: if
                 // the page size were 10, 7 bills would set isNoMore.
                 if (page == 0 && response.getNtcBills().size() < TasksRecyclerAdapter.PAGE_SIZE){
                     isNoMore = true;
                 }

                 // The adapter is rebuilt and reattached for each bill added, so the last one
                 // built holds every row loaded so far.
                 for (AlcNtcBill alcNtcBill : response.getNtcBills()){
                     isLoading = true;

                     ntcs.add(alcNtcBill);
                     AlcNtcBillShown alcNtcShown = new AlcNtcBillShown();
                     alcNtcShown.setBillNumber(alcNtcBill.getBillNumber());
                     alcNtcShown.setState(alcNtcBill.getState().getCaption());
                     alcNtcShown.setUuid(alcNtcBill.getUuid());
                     alcNtcShowns.add(alcNtcShown);
                     mAdapter = new AlcNtcRecyclerAdapter(getApplicationContext(),alcNtcShowns);
                     if(isNoMore){
                         mAdapter.changeState(2);
                     }
                     mRecycler.removeAllViews();
                     mRecycler.setAdapter(mAdapter);
                     // Scrolls to where the previous page began: with page 2 and a size of 10 this
                     // is position 10.
                     mRecycler.scrollToPosition((page-1)* TasksRecyclerAdapter.PAGE_SIZE);
                     isLoading = false;
                     swipeRefreshLayout.setEnabled(true);
                 }
                 // Raised once per page with bills, so the next request and the stale-response
                 // check both use the new value.
                 page ++;
             }
         });

    }

    private void registerListener(){

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull is ignored while a first-page load holds the layout disabled; the spinner
                // is stopped either way.
                if (swipeRefreshLayout.isEnabled()) {
                    onResume();
                }
                swipeRefreshLayout.setRefreshing(false);
            }
        });

        billNumberSearch.setOnEditorActionListener(this);
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
    }


    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only key-down events from the search box trigger a query. An editor action with no key
        // event returns false. The search reloads the list from page 0, as a pull does.
        if (v == billNumberSearch && event != null && event.getAction() == KeyEvent.ACTION_DOWN){

            onResume();
            return true;
        }
        return false;
    }
}
