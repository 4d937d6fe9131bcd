/*
 * Loads a game's comments into a RecyclerView: pull-to-refresh asks for page one, and load-more
 * asks for the page after the last one loaded. Both go through getData, which replaces the list on
 * page one and appends otherwise, then tells the adapter whether more pages remain.
 */
package com.valvanex.cczhushou.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.valvanex.cczhushou.R;
import com.valvanex.cczhushou.adapter.CommentAdapter;
import com.valvanex.cczhushou.domain.CommentResult;
import com.valvanex.cczhushou.network.NetWork;
import com.valvanex.cczhushou.network.OkHttpClientManager;

import java.util.ArrayList;

import okhttp3.Request;

/**
 * The game detail's 评论 tab: the game's comments from the server, newest first, a page at a time.
 */
public class CommentsFragment extends Fragment {
    private SwipeRefreshLayout refreshLayout;
    private CommentAdapter adapter;
    /**
     * The last page loaded successfully; it starts at 1 because onCreateView loads page one.
     */
    private int page = 1;

    /**
     * The gid travels in the arguments, so it survives the fragment being recreated.
     */
    public static CommentsFragment getInstance(String gid) {
        CommentsFragment fragment = new CommentsFragment();
        Bundle args = new Bundle();
        args.putString("gid", gid);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_rank_new, container, false);
        refreshLayout = view.findViewById(R.id.refresh);
        RecyclerView rvComment = view.findViewById(R.id.rv_game);
        rvComment.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new CommentAdapter(R.layout.item_comment, new ArrayList<CommentResult.ListsBean>());
        // Must come before setEmptyView(int), which inflates the empty view into the bound
        // RecyclerView.
        adapter.bindToRecyclerView(rvComment);
        adapter.setEmptyView(R.layout.view_empty);
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                getData(page + 1);
            }
        }, rvComment);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Load-more is paused during a refresh so that a next-page answer cannot mix with
                // the fresh first page; both callbacks turn it back on.
                adapter.setEnableLoadMore(false);
                getData(1);
            }
        });
        getData(1);
        return view;
    }

    private void getData(final int page) {
        // The page parameter shadows the field; e.g. with page 2 loaded, load-more requests page
        // 3, and only a successful answer sets the field to 3.
        NetWork.getInstance().requestComments(getArguments().getString("gid"), page, new OkHttpClientManager.ResultCallback<CommentResult>() {
            @Override
            public void onError(Request request, Exception e) {
                refreshLayout.setRefreshing(false);
                adapter.loadMoreFail();
                adapter.setEnableLoadMore(true);
            }

            @Override
            public void onResponse(CommentResult result) {
                refreshLayout.setRefreshing(false);
                adapter.setEnableLoadMore(true);
                // A null result counts as a failure: the list stays as it is and page keeps its
                // old value.
                if (result == null) {
                    adapter.loadMoreFail();
                    return;
                }
                CommentsFragment.this.page = page;
                if (page == 1) {
                    adapter.setNewData(result.getLists());
                } else {
                    adapter.addData(result.getLists());
                }
                // E.g. now_page 3 of total_page 3 ends load-more, while 2 of 3 leaves it open for
                // the next request.
                if (result.getNow_page() >= result.getTotal_page()) {
                    adapter.loadMoreEnd();
                } else {
                    adapter.loadMoreComplete();
                }
            }
        });
    }
}
