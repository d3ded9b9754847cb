/*
 * Searches a store's notice bills by a typed key and shows each returned bill as a tappable row. A
 * query runs once when the view is built, again on any editor action, and on pull to refresh. Each
 * query sends the current text together with the login's company and organization ids. On success
 * the result is stored and the list is rebuilt from it; tapping a row opens StoreOrderInfo with
 * that bill.
 */
package com.hd123.tms.zjlh.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hd123.tms.zjlh.R;
import com.hd123.tms.zjlh.baseView.BaseFragment;
import com.hd123.tms.zjlh.http.rest.Cases.AlcNtcCase;
import com.hd123.tms.zjlh.http.rest.Util.HttpSubscriber;
import com.hd123.tms.zjlh.model.alcntc.QueryArticleBody;
import com.hd123.tms.zjlh.model.alcntc.QueryArticleResult;
import com.hd123.tms.zjlh.ui.store.StoreOrderInfo;
import com.hd123.tms.zjlh.util.JWTUtil;
import com.hd123.tms.zjlh.util.UIUtil;

public class QueryArticleFragment extends BaseFragment {

    private SwipeRefreshLayout swipeRefreshLayout;
    private EditText edtContent;
    private LinearLayout llDetails;
    /**
     * The last successful result, replaced on each success and read only by setupDetails.
     */
    private QueryArticleResult queryArticleResult;

    @Override
    protected View initComponent(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.activity_article_browser, null);
        edtContent = (EditText) view.findViewById(R.id.ed_search);
        llDetails = (LinearLayout) view.findViewById(R.id.ll_details);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.layout_swipe_refresh);
        swipeRefreshLayout.setColorSchemeResources(R.color.color_theme);
        // Listeners are set before iniViews because iniViews fires the first query.
        registerListener();
        iniViews();
        return view;
    }

    @Override
    protected void loadData(Bundle savedInstanceState) {

    }

    @Override
    public void refreshData() {

    }

    private void registerListener() {
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Runs a query only while pull to refresh is enabled. The spinner is turned off
                // right away, so it does not wait for the response.
                if (swipeRefreshLayout.isEnabled()) {
                    queryArticles();
                }
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    private void iniViews() {
        edtContent.setText("");
        edtContent.requestFocus();
        edtContent.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Any editor action, whatever its id, starts a query. Returning false lets the
                // editor's default handling run as well.
                queryArticles();
                return false;
            }
        });

        queryArticles();
    }

    private void queryArticles() {
        QueryArticleBody body = new QueryArticleBody();
        body.setCompanyUuid(JWTUtil.getLoginInfo("companyUuid"));
        // Empty text is sent as an empty key.
        body.setKey(edtContent.getText().toString());
        body.setPage(0);
        body.setPageSize(0);
        // The store id comes from the login's orgUuid field.
        body.setStoreUuid(JWTUtil.getLoginInfo("orgUuid"));

        new AlcNtcCase().queryArticle(body, new HttpSubscriber<QueryArticleResult>(getActivity()) {
            // On failure, the bills of an earlier search are cleared, since they do not answer this
            // one, and the error is shown.
            @Override
            public void onFailure(String message, QueryArticleResult response) {
                llDetails.removeAllViews();
                UIUtil.toastShort(llDetails.getContext(), "查询失败，" + message);
            }

            @Override
            public void onSuccess(QueryArticleResult result) {
                queryArticleResult = result;
                setupDetails();
            }
        });
    }

    private void setupDetails() {
        // Old rows are removed first, so a null or empty bill list leaves the list blank.
        llDetails.removeAllViews();
        if (queryArticleResult.getNtcBills() == null || queryArticleResult.getNtcBills().size() == 0) {
            return;
        }
        // Each bill is final so the row's click listener can capture it.
        for (final QueryArticleResult.NtcBill ntcBill : queryArticleResult.getNtcBills()) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.item_store_order, null);
            TextView tvBillType = view.findViewById(R.id.tv_bill_type);
            TextView tvBillNum = view.findViewById(R.id.tv_bill_num);
            TextView tvState = view.findViewById(R.id.tv_state);
            TextView tvArticleSum = view.findViewById(R.id.tv_article_sum);
            TextView tvRealArticleSum = view.findViewById(R.id.tv_real_article_sum);
            tvBillType.setText(ntcBill.getBillType());
            tvBillNum.setText(ntcBill.getBillNumber());
            tvState.setText(ntcBill.getState().getStateName());
            tvArticleSum.setText(String.valueOf(ntcBill.getArticleCount()));
            tvRealArticleSum.setText(String.valueOf(ntcBill.getRealArticleCount()));
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), StoreOrderInfo.class);
                    // The bill is passed as an extra under "ntcBill", which is the key
                    // StoreOrderInfo must use to read it.
                    intent.putExtra("ntcBill", ntcBill);
                    startActivity(intent);
                }
            });
            llDetails.addView(view);
        }
    }
}
