/*
 * Lists the rebate entries of the logged-in user, loaded by getData into mBeans, the list the
 * adapter shows. onResume and pull-to-refresh both reload with clearing, and neither sends a
 * request without a logged-in username. Tapping a row posts that entry as a sticky EventBus event
 * and opens RebateInfoActivity with its fields.
 */
package com.valvanex.cczhushou.fragment;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.valvanex.cczhushou.R;
import com.valvanex.cczhushou.adapter.RebateApplyAdapter;
import com.valvanex.cczhushou.domain.RebateBean;
import com.valvanex.cczhushou.myinterface.OnItemClickListenerImp;
import com.valvanex.cczhushou.network.NetWork;
import com.valvanex.cczhushou.network.OkHttpClientManager;
import com.valvanex.cczhushou.ui.RebateInfoActivity;
import com.valvanex.cczhushou.util.MyApplication;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

import org.greenrobot.eventbus.EventBus;

public class RebateApplyFragment extends WishesBaseFragment {

    private RebateApplyAdapter mAdapter;
    private List<RebateBean.CBean> mBeans = new ArrayList<>();
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView mRecyclerView;
    private LinearLayout emptyView;
    private String date;
    private String userName;

    @Override
    public void onResume() {
        // Reloads the whole list on every resume while a user is logged in.
        super.onResume();
        if (MyApplication.isLogined) {
            getData(true,MyApplication.username);
        }
    }

    @Override
    protected void dealView(View v) {
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.rebate_refresh);
        emptyView = (LinearLayout) findViewById(R.id.empty_root);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_rebate);
        // The adapter is given mBeans itself, so getData's changes to it show after
        // notifyDataSetChanged.
        mAdapter = new RebateApplyAdapter(mContext, mBeans);
        mAdapter.setClickListener(new OnItemClickListenerImp() {
            @Override
            public void onItemClick(int position) {
                // Posted sticky, so the entry stays on the bus for a subscriber in the started
                // activity that registers after the post.
                EventBus.getDefault().postSticky(mBeans.get(position));
                RebateInfoActivity.startSelf(mContext,MyApplication.username,mBeans.get(position).getDate(),mBeans.get(position).getGid(),
                        mBeans.get(position).getAddition(), mBeans.get(position).getUser_amount(), mBeans.get(position).getGamename());
            }
        });
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            boolean loading = false;
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

            }
        });
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Uses the account logged in now. When there is none, getData sends no request.
                getData(true,MyApplication.isLogined ? MyApplication.username : null);
            }
        });

        if (MyApplication.isLogined){
            userName = MyApplication.username;
        }
    }




    /**
     * A null username means no request is sent and no callback runs; a pull's spinner stops.
     */
    private void getData(Boolean isNeedClear,String username) {
        if(username!=null){
        // username goes to getRebateData as its last argument; the callback below handles the
        // answer.
        NetWork.getInstance().getRebateData(new OkHttpClientManager.ResultCallback<RebateBean>() {
            @Override
            public void onError(Request request, Exception e) {
                e.printStackTrace();
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onResponse(RebateBean rebateBeans) {
                // Clearing comes before the null checks, so a null response or null list still
                // leaves the list empty. Both callers here pass true.
                if (isNeedClear) {
                    mBeans.clear();
                    mAdapter.notifyDataSetChanged();
                }
                if (rebateBeans == null) {
                    refreshLayout.setRefreshing(false);
                    return;
                }

                List<RebateBean.CBean> c = rebateBeans.getC();
                if (c == null) {
                    refreshLayout.setRefreshing(false);
                    return;
                }
                // Appends to whatever is left, so with isNeedClear false a page adds after the
                // existing entries.
                mBeans.addAll(c);
                mAdapter.notifyDataSetChanged();
                refreshLayout.setRefreshing(false);
                // This is the only place the empty view changes: it shows while the list is empty.
                emptyView.setVisibility(mBeans.isEmpty() ? View.VISIBLE : View.GONE);

            }
        }, username);} else {
            refreshLayout.setRefreshing(false);
        }
    }



    @Override
    protected int setLayout() {
        return R.layout.fragment_rebate_apply;
    }

}
