/*
 * Searches articles by the text typed into the search field and lists one row per notice-bill item
 * returned. initViews sets the layout and calls iniViews, which ties the keyboard's editor action
 * to queryArticles. queryArticles builds the request from login info and the typed key and sends
 * it through AlcNtcCase. Its success callback stores the response in queryArticleResult before
 * calling setupDetails, which reads that field to rebuild llDetails.
 */
package com.hd123.tms.zjlh.ui.alcntc;

import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hd123.tms.zjlh.R;
import com.hd123.tms.zjlh.baseView.BaseActivity;
import com.hd123.tms.zjlh.http.rest.Cases.AlcNtcCase;
import com.hd123.tms.zjlh.http.rest.Util.HttpSubscriber;
import com.hd123.tms.zjlh.model.alcntc.QueryArticleBody;
import com.hd123.tms.zjlh.model.alcntc.QueryArticleResult;
import com.hd123.tms.zjlh.util.JWTUtil;
import com.hd123.tms.zjlh.util.UIUtil;

public class ArticleBrowser extends BaseActivity {

    private EditText edtContent;
    private LinearLayout llDetails;
    private QueryArticleResult queryArticleResult;

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_article_browser);
        edtContent = (EditText) findViewById(R.id.ed_search);
        llDetails = (LinearLayout) findViewById(R.id.ll_details);
        iniViews();
    }

    private void iniViews() {
        edtContent.setText("");

        edtContent.requestFocus();
        // Any editor action starts a query, whatever its actionId. Returning false lets the
        // field's default handling still run.
        edtContent.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                queryArticles();
                return false;
            }
        });
    }

    private void queryArticles() {
        QueryArticleBody queryArticleBody = new QueryArticleBody();
        // Company and store come from login info, so results are limited to the logged-in user's
        // company and store.
        queryArticleBody.setCompanyUuid(JWTUtil.getLoginInfo("companyUuid"));
        queryArticleBody.setKey(edtContent.getText().toString());
        queryArticleBody.setPage(0);
        queryArticleBody.setPageSize(0);
        queryArticleBody.setStoreUuid(JWTUtil.getLoginInfo("orgUuid"));
        new AlcNtcCase().queryArticle(queryArticleBody, new HttpSubscriber<QueryArticleResult>() {
            @Override
            public void onFailure(String errorMsg, QueryArticleResult response) {
                // The rows of an earlier search do not answer this one.
                llDetails.removeAllViews();
                UIUtil.toastShort(ArticleBrowser.this, "查询失败，" + errorMsg);
            }

            @Override
            public void onSuccess(QueryArticleResult response) {
                // The response is kept in a field because setupDetails takes no arguments and
                // reads it from here.
                queryArticleResult = response;
                setupDetails();
            }
        });
    }

    private void setupDetails() {
        // Old rows are cleared first, so a new search replaces the list instead of appending to
        // it.
        llDetails.removeAllViews();
        // The loops flatten all bills into one list: two bills with 3 and 2 items give 5 rows.
        // Each row shows the state of its parent bill, so every item of one bill shows the same
        // state.
        for (QueryArticleResult.NtcBill ntcBill : queryArticleResult.getNtcBills()) {
            for (QueryArticleResult.NtcBill.Item item : ntcBill.getItems()) {
                // With a null parent, the row layout's root layout_* attributes are not applied;
                // the row gets the defaults of llDetails when it is added.
                View view = LayoutInflater.from(this).inflate(R.layout.item_store_order, null);
                TextView tvArticleCode = (TextView) view.findViewById(R.id.tv_article_code);
                TextView tvState = (TextView) view.findViewById(R.id.tv_state);
                TextView tvArticleName = (TextView) view.findViewById(R.id.tv_article_name);
                tvArticleCode.setText(item.getArticleCode());
                tvState.setText(ntcBill.getState().getStateName());
                tvArticleName.setText(item.getArticleName());
                llDetails.addView(view);
            }
        }
    }
}
