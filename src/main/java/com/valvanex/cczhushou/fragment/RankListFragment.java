/*
 * Shows a paged game ranking for one edition and pktype, with the top three games in a list
 * header. getRankData sends each request. Page 1 fills the header and topDatas and puts the rest
 * into datas, and later pages append to datas. The adapter's load-more listener, pull-to-refresh
 * and onResume all call getRankData with pagecode++. Taps on header slots go through onClick to
 * topDatas, and taps on rows go to datas.
 */
package com.valvanex.cczhushou.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ajguan.library.EasyRefreshLayout;
import com.ajguan.library.LoadModel;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.valvanex.cczhushou.R;
import com.valvanex.cczhushou.adapter.GameAdapter;
import com.valvanex.cczhushou.domain.AllGameResult;
import com.valvanex.cczhushou.network.NetWork;
import com.valvanex.cczhushou.network.OkHttpClientManager;
import com.valvanex.cczhushou.ui.GameDetailsLIActivity;
import com.valvanex.cczhushou.util.MyApplication;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

public class RankListFragment extends BaseFragment implements View.OnClickListener {

    private RecyclerView recyclerView;

    private GameAdapter adapter;

    private EasyRefreshLayout refreshLayout;

    /**
     * Holds the next page to request. Callers pass pagecode++, so the request uses the current
     * value and the field moves one ahead. A page that fails moves it back, so a retry asks again.
     */
    private int pagecode = 1;

    /**
     * The list object the adapter shows. It is changed in place and never replaced, so clears and
     * adds here reach the screen after notifyDataSetChanged. It holds ranks from the fourth on.
     */
    private List<AllGameResult.ListsBean> datas = new ArrayList<>();

    /**
     * The whole of page 1's list; onClick reads its first three entries, which match the three
     * header slots.
     */
    private List<AllGameResult.ListsBean> topDatas = new ArrayList<>();

    private LinearLayout first;
    private LinearLayout second,third;

    private TextView firstGame,firstType;

    private TextView secGame,secType;

    private TextView thriGame,thriType;

    private ImageView firstIcon;

    private ImageView secIcon;

    private ImageView thriIcon;

    /**
     * Rank filters sent with every request, together with pktype. They live only in these fields,
     * set through setEdition.
     */
    private String edition = "0";

    private String pktype = "";

    /**
     * Sets the filters through setEdition, not fragment arguments. A copy the system rebuilds with
     * the no-argument constructor therefore starts with the field defaults.
     */
    public static RankListFragment getInstance(String edition, String pktype) {
        RankListFragment fragment = new RankListFragment();
        fragment.setEdition(edition, pktype);
        return fragment;
    }

    public void setEdition(String edition, String pktype) {
        this.edition = edition;
        this.pktype = pktype;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only builds the views; the first data request comes from onResume.
        fragment_view = inflater.inflate(R.layout.champion_view, container, false);
        initView();
        return fragment_view;
    }

    /**
     * Asks for the page held in pagecode without moving the counter forward, unlike the other
     * callers.
     */
    private void initData() {
        getRankData(pagecode);
    }


    private void initView() {
        recyclerView = fragment_view.findViewById(R.id.ranklist_rv);
        recyclerView.setHasFixedSize(true);
        // With no item animator, the notifyDataSetChanged calls after each page redraw without
        // change animations.
        recyclerView.setItemAnimator(null);

        // The header is inflated with the list's parent for layout params but not attached. It
        // holds the three top-rank slots, whose clicks go to onClick.
        View topView = getLayoutInflater().inflate(R.layout.rank_top_view, ((ViewGroup) recyclerView.getParent()), false);
        firstGame = topView.findViewById(R.id.first_game_name);
        secGame = topView.findViewById(R.id.second_game_name);
        thriGame = topView.findViewById(R.id.third_game_name);

        firstIcon = topView.findViewById(R.id.first_game_icon);
        secIcon = topView.findViewById(R.id.sencond_game_icon);
        thriIcon = topView.findViewById(R.id.third_game_icon);

        first = topView.findViewById(R.id.first_parent);
        second = topView.findViewById(R.id.sencond_parent);
        third = topView.findViewById(R.id.third_parent);

        firstType = topView.findViewById(R.id.first_game_info);
        secType = topView.findViewById(R.id.second_game_info);
        thriType = topView.findViewById(R.id.third_game_info);
        first.setOnClickListener(this);
        second.setOnClickListener(this);
        third.setOnClickListener(this);

        refreshLayout = fragment_view.findViewById(R.id.ranklist_refesh_layout);

        // Load-more is switched off on the refresh layout, so paging comes only from the adapter's
        // load-more listener below.
        refreshLayout.setLoadMoreModel(LoadModel.NONE);

        LinearLayoutManager manager = new LinearLayoutManager(context);

        manager.setOrientation(LinearLayoutManager.VERTICAL);

        recyclerView.setLayoutManager(manager);

        adapter = new GameAdapter(R.layout.game_item, datas);

        recyclerView.setAdapter(adapter);
        adapter.addHeaderView(topView);

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // position indexes datas, which holds ranks from the fourth on; the header's games
                // open through onClick instead.
                GameDetailsLIActivity.startSelf(context, datas.get(position).getId());
            }
        });
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Requests the current page and moves pagecode one ahead; getRankData moves it
                // back if that page fails.
                getRankData(pagecode++);
            }
        }, recyclerView);
        refreshLayout.addEasyEvent(new EasyRefreshLayout.EasyEvent() {
            @Override
            public void onLoadMore() {
            }

            @Override
            public void onRefreshing() {
                // Resets to page 1. setNewData hands the adapter the same datas object, so
                // clearing it next empties the shown list too.
                pagecode = 1;
                adapter.setNewData(datas);
                datas.clear();
                Handler handler = new Handler();
                // After one second page 1 is requested and pagecode becomes 2. refreshComplete
                // runs as soon as the request is sent, not when it answers.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getRankData(pagecode++);
                        refreshLayout.refreshComplete();
                    }
                }, 1000);

            }
        });


    }

    /**
     * The parameter shadows the field: it is the page sent, and on failure it is written back to
     * the field so the next load-more asks for the same page. Page 1 adds to datas without
     * clearing it, so callers clear first.
     */
    public void getRankData(int pagecode) {
        NetWork.getInstance().requestRankGameUrl(edition, pktype, MyApplication.imei, pagecode, new OkHttpClientManager.ResultCallback<AllGameResult>() {
            @Override
            public void onError(Request request, Exception e) {
                RankListFragment.this.pagecode = pagecode;
                adapter.loadMoreFail();
            }

            @Override
            public void onResponse(AllGameResult result) {
                // A missing list counts as failure: the counter is rolled back and load-more shows
                // its failure state.
                if (result.getLists() == null) {
                    RankListFragment.this.pagecode = pagecode;
                    refreshLayout.loadMoreComplete();
                    adapter.loadMoreFail();
                    return;
                }
                // Page 1 carries the top three. topDatas takes the whole list for onClick, the
                // header shows entries 0 to 2, and only entries from index 3 go into datas.
                if (pagecode == 1) {
                    topDatas.clear();
                    topDatas.addAll(result.getLists());
                    RequestOptions options = new RequestOptions().placeholder(R.mipmap.no_png).error(R.mipmap.no_png).circleCrop();
                    // Fill the top three slots, falling through from the last available one
                    switch (Math.min(result.getLists().size(), 3)){
                        // Example: two entries give case 2, which fills the second and first slots
                        // and reaches break in case 1. The third slot keeps whatever it showed
                        // before. An empty list matches no case and changes no slot.
                        case 3:
                            thriGame.setText(result.getLists().get(2).getGamename());
                            thriType.setText(result.getLists().get(2).getTypeword());
                            try {
                                Glide.with(context).load(result.getLists().get(2).getPic1()).apply(options).into(thriIcon);
                            }catch (Exception e){
                                e.printStackTrace();
                            }

                        case 2:
                            secGame.setText(result.getLists().get(1).getGamename());
                            secType.setText(result.getLists().get(1).getTypeword());
                            try {
                                Glide.with(context).load(result.getLists().get(1).getPic1()).apply(options).into(secIcon);
                            }catch (Exception e){
                                e.printStackTrace();
                            }

                        case 1:
                            firstGame.setText(result.getLists().get(0).getGamename());
                            firstType.setText(result.getLists().get(0).getTypeword());
                            try {
                                Glide.with(context).load(result.getLists().get(0).getPic1()).apply(options).into(firstIcon);

                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            break;
                    }

                    // Starts at index 3, so a page 1 of three or fewer entries adds no rows.
                    for (int i = 3; i < result.getLists().size(); i++) {
                        datas.add(result.getLists().get(i));
                    }
                } else {
                    datas.addAll(result.getLists());

                }
                adapter.notifyDataSetChanged();
                // Example: now_page 3 of total_page 3 calls loadMoreEnd, so the adapter asks for
                // no more pages. Now_page 2 of 3 lets the next scroll to the end ask again.
                if (result.getNow_page() >= result.getTotal_page()) {
                    adapter.loadMoreEnd();
                }else {
                    adapter.loadMoreComplete();
                }
                if (refreshLayout != null) {
                    refreshLayout.loadMoreComplete();
                }

            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.first_parent:
                // Each slot opens a game only when topDatas has that rank, so a tap on a slot page
                // 1 did not fill does nothing.
                if (topDatas.size() > 0)
                GameDetailsLIActivity.startSelf(context, topDatas.get(0).getId());
                break;
            case R.id.sencond_parent:
                if (topDatas.size() > 1)
                GameDetailsLIActivity.startSelf(context, topDatas.get(1).getId());
                break;
            case R.id.third_parent:
                if (topDatas.size() > 2)
                GameDetailsLIActivity.startSelf(context, topDatas.get(2).getId());

                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume reloads from scratch: both lists are emptied, the adapter redraws empty,
        // page 1 is requested and pagecode is left at 2.
        datas.clear();
        adapter.notifyDataSetChanged();
        topDatas.clear();
        pagecode = 1;
        getRankData(pagecode++);
    }
}
