/*
 * Shows a paged, searchable list of the logged-in organisation's orders, with pull-to-refresh and
 * load-more on scroll. onResume is the single reset path: it clears the two parallel lists,
 * returns to page 0 and calls queryOrders. refreshData, loadData and pull-to-refresh all go
 * through it. queryOrders sends the current page and bill-number filter. A matching reply is
 * appended to orderShowns and orders, a new adapter is built over the whole list, and page
 * advances by one. The scroll listener asks for the next page once the last position is visible,
 * until isNoMore is set.
 */
package com.hd123.tms.zjlh.ui.vendor;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hd123.tms.zjlh.R;
import com.hd123.tms.zjlh.baseView.BaseFragment;
import com.hd123.tms.zjlh.http.rest.Cases.VendorCase;
import com.hd123.tms.zjlh.http.rest.Util.HttpSubscriber;
import com.hd123.tms.zjlh.model.Vendor.OrderShown;
import com.hd123.tms.zjlh.model.Vendor.QueryOrdersResult;
import com.hd123.tms.zjlh.model.Vendor.VendorOrder;
import com.hd123.tms.zjlh.model.Vendor.VendorOrderQueryBody;
import com.hd123.tms.zjlh.ui.adapter.OrderRecyclerAdapter;
import com.hd123.tms.zjlh.util.JWTUtil;
import com.hd123.tms.zjlh.util.UIUtil;

import java.util.ArrayList;
import java.util.List;

public class OrderListChildFragment extends BaseFragment {

    private View view = null;

    private String companyUuid;
    private String vendorUuid;

    private RecyclerView mRecycler;
    private LinearLayoutManager linearLayoutManager;

    private RelativeLayout nothing_page;
    private SwipeRefreshLayout swipeRefreshLayout;

    private OrderRecyclerAdapter mAdapter;

    /**
     * page is the next page to request: 0 after a reset, and raised only by a non-empty reply.
     * isLoading blocks a second load-more while one is pending, and isNoMore stops page requests
     * once the end is known.
     */
    private int page = 0;
    private boolean isLoading = false;
    private boolean isNoMore = false;

    private int lastVisibleItem;

    /**
     * The two lists are kept in step: each reply adds the same order to both, so a position in
     * orderShowns is also the index of its full VendorOrder in orders, which the item click relies
     * on.
     */
    private List<OrderShown> orderShowns;
    private List<VendorOrder> orders;

    /**
     * Bill-number filter sent as billNumberLike; it is empty by default and set from the search
     * box through refreshData(String).
     */
    private String billNum = "";
    private String state = "initial";

    public OrderListChildFragment() {}

    @SuppressLint("ValidFragment")
    public OrderListChildFragment(String state) {
        this.state = state;
    }

    @Override
    protected View initComponent(LayoutInflater inflater, ViewGroup container) {
        view = inflater.inflate(R.layout.fragment_order_child_list, null);

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.layout_swipe_refresh);
        swipeRefreshLayout.setColorSchemeResources(R.color.color_theme);

        orderShowns = new ArrayList<>();
        orders = new ArrayList<>();

        registerListener();

        initView();

        return view;
    }

    private void registerListener() {
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // onResume disables the layout until a reply arrives, so a pull during a pending
                // reload does not start another; the spinner is hidden straight away either way.
                if (swipeRefreshLayout.isEnabled()) {
                    onResume();
                }
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    protected void loadData(Bundle savedInstanceState) {
        // The ids scope every query, and onResume is called only after they are set, so the first
        // page loads with them.
        companyUuid = JWTUtil.getLoginInfo("companyUuid");
        vendorUuid = JWTUtil.getLoginInfo("orgUuid");

        onResume();
    }

    @Override
    public void onResume() {
        // As a lifecycle override this also runs each time the fragment resumes, so returning to
        // it reloads from page 0 with the current filter.
        super.onResume();
        swipeRefreshLayout.setEnabled(false);
        mRecycler.removeAllViews();
        orderShowns.clear();
        orders.clear();
        // Resetting page and isNoMore lets the new query start over; a reply still in flight for a
        // later page is then dropped by the page check in onSuccess.
        page = 0;
        isNoMore = false;
        queryOrders();
    }

    @Override
    public void refreshData() {
        onResume();
    }

    public void refreshData(String num) {
        // The filter is kept for later pages and refreshes, so load-more stays within the same
        // search until another search replaces it; an empty search text clears it.
        billNum = num;
        onResume();
    }

    private void initView() {
        mRecycler = (RecyclerView) view.findViewById(R.id.recycler_view);

        linearLayoutManager = new LinearLayoutManager(getContext());
        mRecycler.setLayoutManager(linearLayoutManager);

        nothing_page = view.findViewById(R.id.nothing_page);

        // 按订单号搜索：回车的按下事件不搜索，搜索在随后的一次调用里进行
        EditText edtSearch = (EditText) view.findViewById(R.id.ed_search);
        edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (event != null && event.getAction() == KeyEvent.ACTION_DOWN)
                    return true;
                refreshData(v.getText().toString());
                return false;
            }
        });

        mRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Fires once scrolling stops with the adapter's last position visible.
                // lastVisibleItem is kept current by onScrolled below.
                // mAdapter is null until the first non-empty reply.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && mAdapter != null
                        && lastVisibleItem + 1 == mAdapter.getItemCount() && !isLoading) {
                    // isNoMore is read when the delayed runnable runs, 200 ms after scrolling
                    // stopped, not at the moment of the scroll event.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!isNoMore) {
                                isLoading = true;
                                // 1: loading more
                                mAdapter.changeState(1);
                                queryOrders();
                            } else {
                                // 2: nothing more to load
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

    private void queryOrders() {
        VendorOrderQueryBody body = new VendorOrderQueryBody();
        body.setBillNumberLike(billNum);
        body.setBookNumLike("");
        // Keeps the filter this request was sent with, for the stale-reply check in onSuccess.
        final String queried = billNum;

        new VendorCase().queryOrder(companyUuid, vendorUuid, "", page, OrderRecyclerAdapter.PAGE_SIZE, "billNumber", true, body, new HttpSubscriber<QueryOrdersResult>(getActivity()) {
            @Override
            public void onFailure(String errorMsg, QueryOrdersResult response) {
                // A failure leaves page unchanged, so the next load-more asks for the same page
                // again; pull-to-refresh and load-more are unlocked.
                UIUtil.toastShort(view.getContext(), errorMsg);
                swipeRefreshLayout.setEnabled(true);
                isLoading = false;
            }

            @Override
            public void onSuccess(QueryOrdersResult response) {
                // A reply for a page other than the current one, or for an earlier bill-number
                // filter, is dropped. For example, a page-2 reply that arrives after a reset to page
                // 0 is ignored.
                if (page != response.getPage() || !TextUtils.equals(queried, billNum))
                    return;
                else {
                    mRecycler.setVisibility(View.VISIBLE);
                    nothing_page.setVisibility(View.GONE);
                    // Pull-to-refresh is enabled again after every reply to the current page.
                    swipeRefreshLayout.setEnabled(true);

                    // An empty first page shows the empty view in place of the list. An empty
                    // later page marks the end: the footer shows state 2, isNoMore is set and page
                    // is not advanced.
                    if (response.getOrders() == null || response.getOrders().size() == 0) {
                        if (page == 0) {
                            mRecycler.setVisibility(View.GONE);
                            nothing_page.setVisibility(View.VISIBLE);
                        } else {
                            mAdapter.changeState(2);
                            mRecycler.setAdapter(mAdapter);
                            mRecycler.scrollToPosition(mRecycler.getAdapter().getItemCount() - 1);
                            isNoMore = true;
                        }
                        return;
                    } else {
                        // Only the first page is checked for a short reply. With PAGE_SIZE N, a
                        // first reply of fewer than N orders sets isNoMore at once; for later
                        // pages, the end is found by the next, empty reply.
                        if (page == 0 && response.getOrders().size() < OrderRecyclerAdapter.PAGE_SIZE)
                            isNoMore = true;

                        for (VendorOrder order : response.getOrders()) {
                            isLoading = true;
                            OrderShown orderShown = new OrderShown();

                            orderShown.setDcName(order.getDc().getName());
                            orderShown.setBillNum(order.getBillNumber());
                            orderShown.setBookTime(order.getBookDate());
                            orderShown.setCompanay(order.getCompanyUuid());
                            orderShown.setState(order.getState());

                            orderShowns.add(orderShown);
                            orders.add(order);
                        }

                        // A new adapter over the whole accumulated list replaces the old one on
                        // every page, and the view is then scrolled to the adapter's last
                        // position.
                        mAdapter = new OrderRecyclerAdapter(getContext(), orderShowns);
                        mAdapter.setOnItemClickListener(new OrderRecyclerAdapter.OnItemClickListener() {
                            @Override
                            public void onItemClick(View view, int position) {
                                Intent intent = new Intent(getContext(), OrderDetail.class);
                                // Looks up the full order by the clicked position in orders, which
                                // matches orderShowns index by index.
                                intent.putExtra("orderNumber", orders.get(position).getBillNumber());
                                startActivity(intent);
                            }
                        });

                        // Carries the end state into the new adapter, so a list known to be
                        // complete shows the "nothing more" footer.
                        if (isNoMore)
                            mAdapter.changeState(2);
                        mRecycler.setAdapter(mAdapter);
                        mRecycler.scrollToPosition(mRecycler.getAdapter().getItemCount() - 1);

                        // Page advances only after a non-empty reply to the requested page;
                        // clearing isLoading lets the next scroll to the end load the following
                        // page.
                        page++;
                        isLoading = false;
                    }
                }
            }
        });
    }
}
