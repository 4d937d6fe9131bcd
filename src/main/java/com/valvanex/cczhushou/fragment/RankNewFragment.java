/*
 * Shows a paged game ranking, filtered by edition and type, with the top three games in a list
 * header. getInstance puts the filters in the arguments Bundle and initView reads them back.
 * initView must therefore run before initData, which builds the adapter on rvGame and asks for
 * page 1. getData's callback turns page 1 into a fresh header plus the remaining rows and appends
 * later pages. Pull-to-refresh and the adapter's load-more listener both call getData with page++.
 */
package com.valvanex.cczhushou.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.valvanex.cczhushou.R;
import com.valvanex.cczhushou.adapter.GameAdapter;
import com.valvanex.cczhushou.domain.AllGameResult;
import com.valvanex.cczhushou.network.NetWork;
import com.valvanex.cczhushou.network.OkHttpClientManager;
import com.valvanex.cczhushou.ui.GameDetailsLIActivity;
import com.valvanex.cczhushou.ui.video.BaseLazyLoadFragment;
import com.valvanex.cczhushou.util.MyApplication;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

public class RankNewFragment extends BaseLazyLoadFragment implements View.OnClickListener {

    private RecyclerView rvGame;

    private SwipeRefreshLayout refreshLayout;

    private GameAdapter gameAdapter;

    /**
     * Next page to ask for. Every caller passes page++, and a failed request writes its page back
     * here so the retry repeats it.
     */
    private int page = 1;

    private String edition = "0";

    private String rankType;

    /**
     * The top-ranked entries taken out of page 1, in rank order; onClick indexes into it.
     */
    private List<AllGameResult.ListsBean> topData = new ArrayList<>();


    public static RankNewFragment getInstance(String edition,String type) {
        RankNewFragment fragment = new RankNewFragment();
        Bundle bundle = new Bundle();
        bundle.putString("edition",edition);
        bundle.putString("type",type);
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_rank_new;
    }

    @Override
    protected void initView() {
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                page = 1;
                // Load-more is off while the refresh runs, so a scroll to the end cannot request a
                // later page meanwhile. Both getData callbacks turn it back on.
                gameAdapter.setEnableLoadMore(false);
                getData(page++);
            }
        });
        rvGame = (RecyclerView) findViewById(R.id.rv_game);
        // The filters come from the Bundle filled by getInstance, overriding the field defaults.
        Bundle bundle = getArguments();
        edition = bundle.getString("edition");
        rankType = bundle.getString("type");
    }

    @Override
    protected void initData() {
        initRV();
        page = 1;
        getData(page++);
    }

    private void initRV() {
        // The adapter owns its list. Page 1 replaces it through setNewData, and later pages append
        // with addData.
        gameAdapter = new GameAdapter(R.layout.game_item,new ArrayList<>());
        rvGame.setLayoutManager(new LinearLayoutManager(getAttachActivity()));
        rvGame.setAdapter(gameAdapter);
        gameAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // getItem reads the adapter's rows, which exclude the header's top three.
                GameDetailsLIActivity.startSelf(getAttachActivity(), gameAdapter.getItem(position).getId());
            }
        });
        gameAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                getData(page ++);
            }
        },rvGame);
    }

    private void initTop3(AllGameResult result){
        // Each page 1 builds a fresh header, so any earlier one is removed first.
        gameAdapter.removeAllHeaderView();
        int nameId[] = new int[] {R.id.first_game_name,R.id.second_game_name,R.id.third_game_name};
        int iconId[] = new int[] {R.id.first_game_icon,R.id.sencond_game_icon,R.id.third_game_icon};
        int typeId[] = new int[] {R.id.first_game_info,R.id.second_game_info,R.id.third_game_info};
        int parentId[] = new int[] {R.id.first_parent,R.id.sencond_parent,R.id.third_parent};
        LayoutInflater inflater = getLayoutInflater();
        ViewGroup vp = (ViewGroup) rvGame.getParent();
        View top = inflater.inflate(R.layout.rank_top_view, vp, false);

        // Fills at most three slots. A list of two leaves the third slot as the layout defines it
        // and without a click listener, so onClick only runs for slots that have an entry in
        // topData.
        int size = result.getLists().size() <= 3 ? result.getLists().size() : 3;
        for (int i = 0 ; i < size ; i ++){
            TextView name = top.findViewById(nameId[i]);
            name.setText(result.getLists().get(i).getGamename());

            TextView info = top.findViewById(typeId[i]);
            info.setText(result.getLists().get(i).getTypeword());

            ImageView icon = top.findViewById(iconId[i]);
            Glide.with(getAttachActivity()).load(result.getLists().get(i).getPic1()).circleCrop().into(icon);

            LinearLayout parent = top.findViewById(parentId[i]);
            parent.setOnClickListener(this);
        }
        gameAdapter.addHeaderView(top);
    }

    private void getData(int page){
        NetWork.getInstance().requestRankGameUrl(edition, rankType, MyApplication.getImei(), page,new OkHttpClientManager.ResultCallback<AllGameResult>() {
            @Override
            public void onError(Request request, Exception e) {
                // Stops the spinner, marks the load as failed, turns load-more back on after a
                // refresh turned it off, and moves the counter back so a retry asks for this page.
                refreshLayout.setRefreshing(false);
                RankNewFragment.this.page = page;
                gameAdapter.loadMoreFail();
                gameAdapter.setEnableLoadMore(true);
            }

            @Override
            public void onResponse(AllGameResult allGameResult) {
                refreshLayout.setRefreshing(false);
                gameAdapter.setEnableLoadMore(true);
                if (allGameResult == null){
                    RankNewFragment.this.page = page;
                    gameAdapter.loadMoreFail();
                    return;
                }
                if (page == 1) {
                    // initTop3 reads indexes 0 to 2 before the loop below removes them, so it must
                    // run first.
                    initTop3(allGameResult);
                    int size = allGameResult.getLists().size() <= 3 ? allGameResult.getLists().size() : 3;
                    topData.clear();
                    // Move the top entries out of the list into the header data
                    for (int i = 0 ; i < size ; i ++){
                        // Removing index 0 each pass shifts the next entry up. Example: 10 entries
                        // give topData 3 entries and the adapter the other 7.
                        topData.add(allGameResult.getLists().get(0));
                        allGameResult.getLists().remove(0);
                    }

                    gameAdapter.setNewData(allGameResult.getLists());
                }else {
                    gameAdapter.addData(allGameResult.getLists());
                }
                // When the server reports the last page, loadMoreEnd stops further load-more
                // requests; otherwise the next scroll to the end asks for the page in the field.
                if (allGameResult.getNow_page() >= allGameResult.getTotal_page()) {
                    gameAdapter.loadMoreEnd();
                }else {
                    gameAdapter.loadMoreComplete();
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Only slots that initTop3 filled have this listener, so each index read here exists in
        // topData.
        switch (view.getId()){
            case R.id.first_parent:
                GameDetailsLIActivity.startSelf(getAttachActivity(), topData.get(0).getId());
                break;
            case R.id.sencond_parent:
                GameDetailsLIActivity.startSelf(getAttachActivity(), topData.get(1).getId());
                break;
            case R.id.third_parent:
                GameDetailsLIActivity.startSelf(getAttachActivity(), topData.get(2).getId());
                break;
        }
    }
}
