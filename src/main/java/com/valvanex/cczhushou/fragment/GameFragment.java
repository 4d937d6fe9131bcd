/*
 * Builds the game home tab: a lazily loaded fragment whose initView binds the layout's widgets and
 * whose initData creates the four list adapters and then fires independent network requests for
 * the banner, rebate marquee, game of the day, recommended, weekly, new and hot sections. Each
 * response callback fills its own widget or adapter, so the sections can arrive in any order and a
 * failed request leaves only its section unchanged. The edition string is passed to most requests,
 * while pagecode tracks paging of the hot list and is shared by the first load, pull-to-refresh
 * and load-more. Pull-to-refresh is enabled only while the app bar is fully expanded, and the
 * button clicks open other screens.
 */
package com.valvanex.cczhushou.fragment;

import android.content.Intent;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.AppBarLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterViewFlipper;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.valvanex.cczhushou.R;
import com.valvanex.cczhushou.adapter.AdvListAdapter;
import com.valvanex.cczhushou.adapter.GameAdapter;
import com.valvanex.cczhushou.adapter.GameRecommendAdapter;
import com.valvanex.cczhushou.adapter.GameWeeklyAdapter;
import com.valvanex.cczhushou.adapter.MainFlipperAdapter;
import com.valvanex.cczhushou.domain.AllGameResult;
import com.valvanex.cczhushou.domain.MarqueeResult;
import com.valvanex.cczhushou.domain.RecommendResult;
import com.valvanex.cczhushou.domain.SlideResult;
import com.valvanex.cczhushou.domain.SyGameResult;
import com.valvanex.cczhushou.network.NetWork;
import com.valvanex.cczhushou.network.OkHttpClientManager;
import com.valvanex.cczhushou.ui.BookGameActivity;
import com.valvanex.cczhushou.ui.GameActivity;
import com.valvanex.cczhushou.ui.GameDetailsLIActivity;
import com.valvanex.cczhushou.ui.LoginActivityOld;
import com.valvanex.cczhushou.ui.RankActivity;
import com.valvanex.cczhushou.ui.TaskActivity;
import com.valvanex.cczhushou.ui.VoucherPayActivity;
import com.valvanex.cczhushou.ui.video.BaseLazyLoadFragment;
import com.valvanex.cczhushou.ui.video.VideoActivity;
import com.valvanex.cczhushou.util.APPUtil;
import com.valvanex.cczhushou.util.MyApplication;
import com.valvanex.cczhushou.util.Util;
import com.valvanex.cczhushou.view.Indicator;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

/**
 * Registers itself as the click listener for the buttons set up in initView, and onClick
 * dispatches on the view id.
 */
public class GameFragment extends BaseLazyLoadFragment implements View.OnClickListener{
    private SwipeRefreshLayout refreshLayout;
    private AppBarLayout appBarLayout;
    private ConvenientBanner cbTab;
    private ConstraintLayout clDayGame;
    private ImageView ivDayGame;
    private TextView tvDayGame, tvDayGameType;
    private LinearLayout llDayGame;
    private TextView tvRank, tvVideo, tvTask, tvPost;
    private ImageView ivMore;
    private RecyclerView rvRecommend, rvWeekly;
    private TextView tvBook, tvMore;
    private RecyclerView rvNew, rvHot;
    private Indicator indicator;
    /**
     * Sent with most requests and converted with Integer.valueOf when the more-games screen opens,
     * so it must hold a numeric string or that click throws NumberFormatException.
     */
    private String edition = "0";
    /**
     * Banner image URLs, kept in the same order as the slide response so that a banner position
     * also indexes the matching slide in the click handler.
     */
    private List<String> networkImages = new ArrayList<>();
    private GameRecommendAdapter recommendAdapter;
    private GameWeeklyAdapter weeklyAdapter;
    private GameAdapter newAdapter;
    private AdvListAdapter hotAdapter;
    /**
     * Next hot-list page to request; callers post-increment it, so after the first getHotData(1)
     * it holds 2, and each failure decrements it so the same page is requested again on retry.
     */
    private int pagecode = 1;

    public GameFragment() {
    }

    /**
     * Setting edition here, before the fragment loads, lets every request carry it; the bare
     * constructor leaves it at "0".
     */
    public static GameFragment getInstance(String edition){
        GameFragment fragment = new GameFragment();
        fragment.setEdition(edition);
        return fragment;
    }

    public void setEdition(String edition) {
        this.edition = edition;
    }

    /**
     * initData and its helpers use these fields directly, so the views have to be bound before any
     * of them run.
     */
    @Override
    protected void initView() {
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh);
        appBarLayout = (AppBarLayout) findViewById(R.id.appBarLayout);
        cbTab = (ConvenientBanner) findViewById(R.id.cb_tab);

        clDayGame = (ConstraintLayout) findViewById(R.id.cl_day_game);
        ivDayGame = (ImageView) findViewById(R.id.iv_day_game);
        tvDayGame = (TextView) findViewById(R.id.tv_day_game);
        tvDayGameType = (TextView) findViewById(R.id.tv_day_game_type);
        llDayGame = (LinearLayout) findViewById(R.id.ll_day_game);

        tvRank = (TextView) findViewById(R.id.tv_rank);
        tvRank.setOnClickListener(this);
        tvVideo = (TextView) findViewById(R.id.tv_video);
        tvVideo.setOnClickListener(this);
        tvPost = (TextView) findViewById(R.id.tv_post);
        tvPost.setOnClickListener(this);
        tvTask = (TextView) findViewById(R.id.tv_task);
        tvTask.setOnClickListener(this);
        ivMore = (ImageView) findViewById(R.id.iv_more);
        ivMore.setOnClickListener(this);

        rvRecommend = (RecyclerView) findViewById(R.id.rv_recommend);
        rvWeekly = (RecyclerView) findViewById(R.id.rv_weekly);

        tvBook = (TextView) findViewById(R.id.tv_book);
        tvBook.setOnClickListener(this);
        tvMore = (TextView) findViewById(R.id.tv_more);
        tvMore.setOnClickListener(this);
        rvNew = (RecyclerView) findViewById(R.id.rv_new);

        rvHot = (RecyclerView) findViewById(R.id.rv_hot);

        indicator = (Indicator) findViewById(R.id.indicator);
    }


    @Override
    protected void initData() {
        // Adapters are created before any request starts, so the response callbacks that call
        // setNewData or addData always find a non-null adapter.
        initRefresh();
        initRVRecommend();
        initRVWeekly();
        initRVNew();
        initRVHot();
        getSlideData();
        getRebateData();
        getDayGameData();
        getRecommendData();
        getWeeklyData();
        getNewData();
        // Requests page 1 and leaves pagecode at 2 for the first load-more.
        getHotData(pagecode++);
    }

    private void initRefresh() {
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting to 1 makes the hot request take the setNewData branch and replace the
                // list instead of appending to it; the banner and rebate marquee are not reloaded
                // on refresh.
                pagecode = 1;
                getDayGameData();
                getRecommendData();
                getWeeklyData();
                getNewData();
                getHotData(pagecode++);
            }
        });
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
                // The offset is 0 when the app bar is fully expanded and negative once it starts
                // to collapse, so the refresh gesture is allowed only at the very top and does not
                // compete with collapsing the bar.
                if(i >= 0){
                    refreshLayout.setEnabled(true);
                }else {
                    refreshLayout.setEnabled(false);
                }
            }
        });
    }

    /**
     * Fills the flipper from the list in getC only when field a equals 1; a null response or any
     * other value leaves the flipper empty, and errors are only printed.
     */
    private void getRebateData() {
        NetWork.getInstance().requestRebate(new OkHttpClientManager.ResultCallback<MarqueeResult>() {
            @Override
            public void onError(Request request, Exception e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(MarqueeResult response) {
                if(response == null){
                    return;
                }
                if(response.getA() == 1){
                    AdapterViewFlipper vf = (AdapterViewFlipper) findViewById(R.id.vf);
                    MainFlipperAdapter adapter = new MainFlipperAdapter(response.getC(), getAttachActivity());
                    vf.setAdapter(adapter);
                }
            }
        });
    }

    /**
     * Shows one game as the game of the day: its image, name and label, its download count split
     * into single-character tiles, and a click on the whole block that opens its details page.
     */
    private void initDayGame(String gameName, String gametype, String downloadnum, String gameimg, final String gid){
        RequestOptions options = new RequestOptions()
                .placeholder(R.mipmap.no_png)
                .error(R.mipmap.no_png);
        Glide.with(getAttachActivity()).load(gameimg).apply(options).into(ivDayGame);
        tvDayGame.setText(gameName);
        tvDayGameType.setText(gametype);

        // Clearing first matters because refresh calls this again; without it the digits of each
        // new count would be appended after the old ones.
        llDayGame.removeAllViews();
        // Makes one tile per character, so a downloadnum of "1234" gives four tiles, and an empty
        // string gives none.
        for (int i = 0; i < downloadnum.length(); i++) {
            View view = LayoutInflater.from(getAttachActivity()).inflate(R.layout.main_today_number_bg,null);
            TextView num = (TextView) view.findViewById(R.id.tv);
            String substring = downloadnum.substring(i, i+1);
            num.setText(substring);
            llDayGame.addView(num);
            // Read after addView, so these are the LinearLayout parameters given by llDayGame; the
            // 10-pixel right margin spaces the tiles apart.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) num.getLayoutParams();
            params.rightMargin = 10;
            num.setLayoutParams(params);
        }

        // Replaced on each call, so the click always opens the gid from the most recent response.
        clDayGame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GameDetailsLIActivity.startSelf(getAttachActivity(), gid);
            }
        });

    }

    private void initRVRecommend() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getAttachActivity());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rvRecommend.setLayoutManager(layoutManager);

        // Starts with an empty list so the horizontal row is attached before getRecommendData
        // replaces its contents.
        recommendAdapter = new GameRecommendAdapter(R.layout.item_game_recommend,new ArrayList<RecommendResult>());
        rvRecommend.setAdapter(recommendAdapter);

        // Opens the details page for the tapped item's id.
        recommendAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                RecommendResult result = recommendAdapter.getItem(position);
                GameDetailsLIActivity.startSelf(getAttachActivity(), result.getId());
            }
        });
    }

    private void initRVWeekly() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getAttachActivity());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rvWeekly.setLayoutManager(layoutManager);

        weeklyAdapter = new GameWeeklyAdapter(R.layout.item_game_weekly, new ArrayList<RecommendResult>());
        rvWeekly.setAdapter(weeklyAdapter);

        weeklyAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                RecommendResult result = weeklyAdapter.getItem(position);
                GameDetailsLIActivity.startSelf(getAttachActivity(), result.getId());
            }
        });

        // Snapping scrolls one item at a time, so when scrolling stops the first visible position
        // is the item being shown, and that index is passed to the indicator.
        PagerSnapHelper pagerSnapHelper = new PagerSnapHelper();
        pagerSnapHelper.attachToRecyclerView(rvWeekly);

        // Updating only on SCROLL_STATE_IDLE moves the indicator once per settled page rather than
        // on every scroll frame.
        rvWeekly.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if(newState == RecyclerView.SCROLL_STATE_IDLE){
                    LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    int position = manager.findFirstVisibleItemPosition();
                    indicator.select(position);
                }
            }
        });
    }

    /**
     * Vertical list of new games, filled once with page 1 by getNewData and without load-more.
     */
    private void initRVNew() {
        rvNew.setLayoutManager(new LinearLayoutManager(getAttachActivity()));

        newAdapter = new GameAdapter(R.layout.game_item, new ArrayList<AllGameResult.ListsBean>());
        rvNew.setAdapter(newAdapter);

        newAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                AllGameResult.ListsBean bean = newAdapter.getItem(position);
                GameDetailsLIActivity.startSelf(getAttachActivity(), bean.getId());
            }
        });
    }

    private void initRVHot() {
        rvHot.setLayoutManager(new LinearLayoutManager(getAttachActivity()));

        hotAdapter = new AdvListAdapter(R.layout.maingame_item, new ArrayList<SyGameResult.ListsBean>());
        rvHot.setAdapter(hotAdapter);
        hotAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Hot items may carry either an id or a gid; id is used when present and gid
                // otherwise.
                if(hotAdapter.getItem(position).getId() != null){
                    GameDetailsLIActivity.startSelf(getAttachActivity(),hotAdapter.getItem(position).getId());
                }else {
                    GameDetailsLIActivity.startSelf(getAttachActivity(),hotAdapter.getItem(position).getGid());
                }

            }
        });

        // Each load-more request asks for the current pagecode and moves it to the next page;
        // getHotData moves it back if the request fails.
        hotAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                getHotData(pagecode++);
            }
        },rvHot);

        // Shown by the adapter when the hot list holds no items.
        hotAdapter.setEmptyView(R.layout.view_empty);
    }


    private void getSlideData() {
        // Cleared before the request so the banner list holds only the URLs from this response.
        networkImages.clear();
        NetWork.getInstance().requestSlideUrl(edition, new OkHttpClientManager.ResultCallback<List<SlideResult>>() {

            @Override
            public void onError(Request request, Exception e) {

            }

            @Override
            public void onResponse(final List<SlideResult> response) {
                if(response == null){
                    return;
                }
                // Adds URLs in response order so banner position i matches response.get(i) in the
                // click handler below.
                for (int i = 0; i < response.size(); i++) {
                    networkImages.add(response.get(i).getSlide_pic());
                }
                // Builds the banner with the holder class from MainFragment, a centered two-image
                // page indicator, automatic turning every 2000 ms, manual swiping allowed, and a
                // click that opens the slide's linked game.
                cbTab.setPages(new CBViewHolderCreator() {
                    @Override
                    public Object createHolder() {
                        return new MainFragment.NetworkImageHolderView();
                    }
                }, networkImages).setPointViewVisible(true).startTurning(2000).setPageIndicator(new int[]{R.mipmap.wancms_point_black, R.mipmap.wancms_point_blue}).setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL).setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        // A null gid or the value "0" means the slide has no linked game, so a
                        // short toast is shown instead of opening a details page.
                        if(response.get(position).getGid() == null){
                            Toast.makeText(getAttachActivity(), "未绑定游戏！", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if(response.get(position).getGid().equals("0")){
                            Toast.makeText(getAttachActivity(), "未绑定游戏！", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        GameDetailsLIActivity.startSelf(getAttachActivity(), response.get(position).getGid());
                    }
                }).setManualPageable(true);
                // Adds a dp_10 gap between neighbouring banner pages.
                cbTab.getViewPager().setPageMargin(getResources().getDimensionPixelSize(R.dimen.dp_10));
            }
        });
    }

    private void getDayGameData() {

        // Only the first element of the result is shown; a null or empty list returns early and
        // leaves the previous game of the day on screen.
        NetWork.getInstance().requestRecommendDay(edition, MyApplication.phoneType, APPUtil.getAgentId(getAttachActivity()), MyApplication.imei, new OkHttpClientManager.ResultCallback<List<RecommendResult>>() {

            @Override
            public void onError(Request request, Exception e) {

            }

            @Override
            public void onResponse(List<RecommendResult> response) {
                if(response == null || response.size() == 0){
                    return;
                }
                RecommendResult result = response.get(0);
                // Game type and size are joined with no separator into the single label under the
                // name.
                initDayGame(result.getGamename(), result.getGametype() + result.getGamesize(), result.getDownloadnum(), result.getPic1(), result.getId());
            }
        });
    }

    private void getRecommendData() {
        // Always requests page 1; the recommended row has no paging.
        NetWork.getInstance().requestRecommendUrl(edition, MyApplication.phoneType, APPUtil.getAgentId(getAttachActivity()), MyApplication.imei, 1, new OkHttpClientManager.ResultCallback<List<RecommendResult>>() {
            @Override
            public void onError(Request request, Exception e) {

            }

            @Override
            public void onResponse(List<RecommendResult> response) {
                if(response == null){
                    return;
                }
                // Replaces the whole list, so a refresh does not duplicate items.
                recommendAdapter.setNewData(response);
            }
        });
    }

    private void getWeeklyData() {
        NetWork.getInstance().requestRecommendWeek(edition, new OkHttpClientManager.ResultCallback<List<RecommendResult>>() {
            @Override
            public void onError(Request request, Exception e) {

            }

            @Override
            public void onResponse(List<RecommendResult> response) {
                if(response == null){
                    return;
                }
                weeklyAdapter.setNewData(response);
                // Sized from the adapter after the replacement so the indicator has one dot per
                // weekly item for the scroll listener to select.
                indicator.setIndicatorSize(weeklyAdapter.getItemCount());
            }
        });
    }
    private void getNewData() {
        // Always requests page 1 and replaces the new-game list with its lists field.
        NetWork.getInstance().requestSyNewGameUrl(edition, MyApplication.phoneType, APPUtil.getAgentId(getAttachActivity()), MyApplication.imei, 1, new OkHttpClientManager.ResultCallback<AllGameResult>() {
            @Override
            public void onError(Request request, Exception e) {

            }

            @Override
            public void onResponse(AllGameResult response) {
                if(response == null){
                    return;
                }
                newAdapter.setNewData(response.getLists());
            }
        });
    }

    /**
     * page is captured as final so the callbacks know which page this response belongs to, even
     * after pagecode has already moved on.
     */
    private void getHotData(final int page) {
        NetWork.getInstance().requestSyHotGameUrl(edition, MyApplication.phoneType, APPUtil.getAgentId(getAttachActivity()), MyApplication.imei, page, new OkHttpClientManager.ResultCallback<SyGameResult>() {

            @Override
            public void onError(Request request, Exception e) {
                // Marks load-more as failed, steps pagecode back to the page that failed and stops
                // the refresh spinner.
                hotAdapter.loadMoreFail();
                pagecode--;
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onResponse(SyGameResult response) {
                // Any response ends the pull-to-refresh spinner, whether or not it holds data.
                refreshLayout.setRefreshing(false);
                // A missing body or missing lists is handled like an error: load-more fails and
                // pagecode steps back so the same page is asked for again.
                if(response == null||response.getLists() == null){
                    hotAdapter.loadMoreFail();
                    pagecode--;
                    return;
                }
                // Page 1 comes from the first load or a refresh and replaces the list; later pages
                // are appended.
                if(page == 1){
                    hotAdapter.setNewData(response.getLists());
                }else {
                    if(response.getLists() != null) {
                        hotAdapter.addData(response.getLists());
                    }
                }
                // Stops further load-more once the current page reaches the total; for example,
                // now_page 3 of total_page 3 ends paging, while 2 of 3 completes this load and
                // allows another request.
                if(response.getNow_page() >= response.getTotal_page()){
                    hotAdapter.loadMoreEnd();
                }else {
                    hotAdapter.loadMoreComplete();
                }
            }
        });
    }


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_game;
    }

    @Override
    public void onClick(View view) {
        // Handles only the ids registered in initView; any other id falls through with no action.
        switch (view.getId()){
            case R.id.tv_rank:
                //排行榜
                RankActivity.startSelf(getActivity(),0, edition);
                break;
            case R.id.tv_video:
                //视频
                Util.skip(getAttachActivity(), VideoActivity.class);
                break;
            case R.id.tv_post:
                //代金券
                Util.skip(getAttachActivity(), VoucherPayActivity.class);
                if(!MyApplication.isLogined){
                    Util.skip(getAttachActivity(), LoginActivityOld.class);
                }
                break;
            case R.id.tv_task:
                //任务
                Util.skip(getAttachActivity(), TaskActivity.class);
                break;
            case R.id.iv_more:
                //更多游戏
                Intent intent = new Intent(getAttachActivity(), GameActivity.class);
                intent.putExtra("edition",Integer.valueOf(edition));
                startActivity(intent);
                break;
            case R.id.tv_book:
                //预约
                Util.skip(getAttachActivity(), BookGameActivity.class);
                break;
            case R.id.tv_more:
                //新游更多
                RankActivity.startSelf(getAttachActivity(), 1, edition);
                break;
        }
    }
}
