// Stand-in for BaseRecyclerViewAdapterHelper 2.x (com.chad.library): only the members this app
// calls, working on the support RecyclerView.
package com.chad.library.adapter.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Rows: one header row (a LinearLayout holding all header views) if there are headers, then
 * either the data rows and a load-more footer, or, when the data is empty and an empty view is
 * set, one row showing the empty view.
 */
public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {

    private static final int TYPE_DATA = 0, TYPE_HEADER = 0x10000111, TYPE_FOOTER = 0x10000222,
            TYPE_EMPTY = 0x10000555;
    private static final int IDLE = 0, LOADING = 1, FAILED = 2, ENDED = 3;

    protected Context mContext;
    protected List<T> mData;
    protected int mLayoutResId;

    private RecyclerView mRecyclerView;
    private LinearLayout mHeaderLayout;
    private FrameLayout mEmptyLayout;
    private OnItemClickListener mOnItemClickListener;
    private RequestLoadMoreListener mLoadMoreListener;
    private boolean mLoadMoreEnabled;
    private int mLoadState = IDLE;

    public interface OnItemClickListener {
        void onItemClick(BaseQuickAdapter adapter, View view, int position);
    }

    public interface RequestLoadMoreListener {
        void onLoadMoreRequested();
    }

    public BaseQuickAdapter(int layoutResId, List<T> data) {
        mLayoutResId = layoutResId;
        mData = data == null ? new ArrayList<T>() : data;
    }

    protected abstract void convert(K helper, T item);

    /** Keeps the given list itself (not a copy) and starts load-more afresh. */
    public void setNewData(List<T> data) {
        mData = data == null ? new ArrayList<T>() : data;
        mLoadMoreEnabled = mLoadMoreListener != null;
        mLoadState = IDLE;
        notifyDataSetChanged();
    }

    public void addData(Collection<? extends T> newData) {
        int oldSize = mData.size();
        mData.addAll(newData);
        if (oldSize == 0) {
            notifyDataSetChanged(); // the empty row goes and the footer comes
        } else {
            notifyItemRangeInserted(headerRows() + oldSize, newData.size());
        }
    }

    public List<T> getData() {
        return mData;
    }

    public T getItem(int position) {
        return position >= 0 && position < mData.size() ? mData.get(position) : null;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public void bindToRecyclerView(RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
        if (recyclerView.getAdapter() != this) {
            recyclerView.setAdapter(this);
        }
    }

    public void addHeaderView(View header) {
        if (mHeaderLayout == null) {
            mHeaderLayout = new LinearLayout(header.getContext());
            mHeaderLayout.setOrientation(LinearLayout.VERTICAL);
            mHeaderLayout.setLayoutParams(new RecyclerView.LayoutParams(-1, -2));
        }
        detach(header);
        mHeaderLayout.addView(header);
        notifyDataSetChanged();
    }

    public void removeAllHeaderView() {
        if (headerRows() > 0) {
            mHeaderLayout.removeAllViews();
            notifyDataSetChanged();
        }
    }

    /** Inflates against the bound RecyclerView, so bind (or set the load-more listener) first. */
    public void setEmptyView(int layoutResId) {
        if (mRecyclerView == null) {
            throw new IllegalStateException("bind the adapter to a RecyclerView first");
        }
        setEmptyView(LayoutInflater.from(mRecyclerView.getContext())
                .inflate(layoutResId, mRecyclerView, false));
    }

    public void setEmptyView(View emptyView) {
        if (mEmptyLayout == null) {
            mEmptyLayout = new FrameLayout(emptyView.getContext());
        }
        ViewGroup.LayoutParams params = emptyView.getLayoutParams();
        mEmptyLayout.setLayoutParams(new RecyclerView.LayoutParams(-1, params == null ? -1 : params.height));
        mEmptyLayout.removeAllViews();
        detach(emptyView);
        mEmptyLayout.addView(emptyView);
        if (mData.isEmpty()) {
            notifyDataSetChanged();
        }
    }

    private static void detach(View view) {
        ViewParent parent = view.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(view);
        }
    }

    public void setOnLoadMoreListener(RequestLoadMoreListener listener, RecyclerView recyclerView) {
        mLoadMoreListener = listener;
        mLoadMoreEnabled = true;
        mLoadState = IDLE;
        if (mRecyclerView == null) {
            bindToRecyclerView(recyclerView);
        }
        notifyDataSetChanged();
    }

    public void setEnableLoadMore(boolean enable) {
        boolean before = hasFooter();
        mLoadMoreEnabled = enable;
        if (before != hasFooter()) {
            notifyDataSetChanged();
        }
    }

    /** The footer asks again the next time it is bound. */
    public void loadMoreComplete() {
        setLoadState(IDLE);
    }

    /** Nothing is asked until setNewData. */
    public void loadMoreEnd() {
        setLoadState(ENDED);
    }

    /** A click on the footer asks again. */
    public void loadMoreFail() {
        setLoadState(FAILED);
    }

    private void setLoadState(int state) {
        mLoadState = state;
        if (hasFooter()) {
            notifyItemChanged(getItemCount() - 1); // rebinding shows the state, and asks if idle
        }
    }

    private boolean hasFooter() {
        return mLoadMoreListener != null && mLoadMoreEnabled && !mData.isEmpty();
    }

    private void requestLoadMore(View footer) {
        mLoadState = LOADING;
        showLoadState((TextView) footer);
        // Posted, so the listener never runs while the RecyclerView lays out.
        (mRecyclerView != null ? mRecyclerView : footer).post(new Runnable() {
            @Override
            public void run() {
                if (mLoadState == LOADING && hasFooter()) {
                    mLoadMoreListener.onLoadMoreRequested();
                } else if (mLoadState == LOADING) {
                    mLoadState = IDLE;
                }
            }
        });
    }

    private void showLoadState(TextView footer) {
        footer.setText(mLoadState == FAILED ? "加载失败，点击重试"
                : mLoadState == ENDED ? "没有更多了" : "正在加载...");
    }

    private int headerRows() {
        return mHeaderLayout != null && mHeaderLayout.getChildCount() > 0 ? 1 : 0;
    }

    private boolean showsEmptyRow() {
        return mData.isEmpty() && mEmptyLayout != null && mEmptyLayout.getChildCount() > 0;
    }

    @Override
    public int getItemCount() {
        if (showsEmptyRow()) {
            // With an empty view showing, the header row stays above it here, while the public
            // adapter by default shows only the empty view and keeps headers with it only after
            // setHeaderAndEmpty(true).
            return headerRows() + 1;
        }
        return headerRows() + mData.size() + (hasFooter() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (position < headerRows()) {
            return TYPE_HEADER;
        }
        if (showsEmptyRow()) {
            return TYPE_EMPTY;
        }
        return position - headerRows() < mData.size() ? TYPE_DATA : TYPE_FOOTER;
    }

    @Override
    @SuppressWarnings("unchecked")
    public K onCreateViewHolder(ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        final View view;
        if (viewType == TYPE_HEADER) {
            view = mHeaderLayout;
            detach(view);
        } else if (viewType == TYPE_EMPTY) {
            view = mEmptyLayout;
            detach(view);
        } else if (viewType == TYPE_FOOTER) {
            // The footer here is one centred TextView whose text tells the load state, while the
            // public adapter's default footer is an inflated SimpleLoadMoreView layout with
            // separate loading, failed and end views.
            TextView footer = new TextView(mContext);
            int pad = (int) (12 * mContext.getResources().getDisplayMetrics().density);
            footer.setPadding(pad, pad, pad, pad);
            footer.setGravity(Gravity.CENTER);
            footer.setLayoutParams(new RecyclerView.LayoutParams(-1, -2));
            view = footer;
        } else {
            view = LayoutInflater.from(mContext).inflate(mLayoutResId, parent, false);
        }
        final BaseViewHolder holder = new BaseViewHolder(view);
        if (viewType == TYPE_DATA || viewType == TYPE_FOOTER) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = holder.getAdapterPosition();
                    if (holder.getItemViewType() == TYPE_FOOTER) {
                        if (mLoadState == FAILED) {
                            requestLoadMore(v);
                        }
                    } else if (mOnItemClickListener != null && position != RecyclerView.NO_POSITION) {
                        mOnItemClickListener.onItemClick(BaseQuickAdapter.this, v, position - headerRows());
                    }
                }
            });
        }
        return (K) holder;
    }

    @Override
    public void onBindViewHolder(K holder, int position) {
        int type = holder.getItemViewType();
        if (type == TYPE_DATA) {
            convert(holder, mData.get(position - headerRows()));
        } else if (type == TYPE_FOOTER) {
            if (mLoadState == IDLE) {
                requestLoadMore(holder.itemView);
            } else {
                showLoadState((TextView) holder.itemView);
            }
        }
    }
}
