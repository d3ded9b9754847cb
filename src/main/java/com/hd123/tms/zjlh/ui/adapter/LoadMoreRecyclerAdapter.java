/*
 * Base class for the app's paged lists. Subclasses give a row layout and a bind step, and this
 * class appends one footer row, updates its loading text and forwards row clicks. The data list is
 * held by reference, so callers add items to it and then refresh through notifyDataSetChanged or
 * changeState. changeState rebinds every row, not just the footer.
 */
package com.hd123.tms.zjlh.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.hd123.tms.zjlh.R;

import java.util.List;

/**
 * 列表适配器的共同部分：数据行之后固定一行加载更多的页脚。
 * 页脚状态：0 上拉加载更多，1 正在加载，2 没有更多。点击回调的 position 是数据下标，页脚不响应点击。
 */
public abstract class LoadMoreRecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_ITEM = 0;
    private static final int TYPE_FOOTER = 1;

    protected Context mContext;
    protected List<T> mData;
    private int footerState = 0;
    private OnItemClickListener mListener;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public LoadMoreRecyclerAdapter(Context context, List<T> data) {
        this.mContext = context;
        this.mData = data;
    }

    /**
     * 数据行的布局
     */
    protected abstract int getItemLayout();

    /**
     * 把一条数据显示到数据行上
     */
    protected abstract void bindItem(View itemView, T item);

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mListener = listener;
    }

    /**
     * @param state 1 正在加载，2 没有更多
     */
    public void changeState(int state) {
        footerState = state;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // The footer sits at index mData.size(). With 3 items, positions 0 to 2 are rows and 3 is
        // the footer; with an empty list the footer is position 0.
        return position == mData.size() ? TYPE_FOOTER : TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == TYPE_FOOTER ? R.layout.item_footer : getItemLayout();
        View view = LayoutInflater.from(mContext).inflate(layout, parent, false);
        // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass is made. No views
        // are cached, because bindItem looks them up on each bind.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_FOOTER) {
            ProgressBar progressBar = (ProgressBar) holder.itemView.findViewById(R.id.footer_progress);
            TextView tvFooter = (TextView) holder.itemView.findViewById(R.id.footer_text);
            // The spinner shows only while loading. Any state other than 1 or 2 falls through to
            // the pull-up text.
            progressBar.setVisibility(footerState == 1 ? View.VISIBLE : View.GONE);
            if (footerState == 1) {
                tvFooter.setText("正在加载...");
            } else if (footerState == 2) {
                tvFooter.setText("没有更多了");
            } else {
                tvFooter.setText("上拉加载更多");
            }
            // Returning here keeps the footer position away from mData.get, which would throw at
            // index size.
            return;
        }
        bindItem(holder.itemView, mData.get(position));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // The position is read at click time rather than captured at bind, so it stays
                    // right after rows move. It equals the data index because the footer is last.
                    mListener.onItemClick(v, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // One extra row for the footer, so the count is never below 1.
        return mData.size() + 1;
    }
}
