/*
 * Shows a paged game list filtered two ways: radio buttons pick an edition, and tabs built from
 * server categories pick a category. A search box can replace the list with search results. The
 * fields edition, gameTypeId and pagecode hold the current filter and the next page. A radio
 * change, a tab selection and pull-to-refresh each reset pagecode to 1 and call getAllGameData
 * with pagecode++, which leaves the field at 2 for load-more. getAllGameData replaces the list for
 * page 1, appends for later pages, and then tells the adapter whether more pages remain.
 */
package com.valvanex.cczhushou.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.valvanex.cczhushou.R;
import com.valvanex.cczhushou.adapter.GameAdapter;
import com.valvanex.cczhushou.domain.AllGameResult;
import com.valvanex.cczhushou.domain.GameTypeResult;
import com.valvanex.cczhushou.network.NetWork;
import com.valvanex.cczhushou.network.OkHttpClientManager;
import com.valvanex.cczhushou.util.LogUtils;
import com.valvanex.cczhushou.util.MyApplication;
import com.valvanex.cczhushou.util.Util;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

public class GameActivity extends BaseActivity implements View.OnClickListener,RadioGroup.OnCheckedChangeListener {

    private RadioGroup radioGroup;
    /**
     * View ids of the four edition radio buttons, indexed by the "edition" intent extra in
     * onCreate.
     */
    private List<Integer> radioButtonList;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Categories from getTypeData; tab position i maps to index i here, because tabs are added in
     * list order.
     */
    private List<GameTypeResult.CBean> categoryDatas = new ArrayList<>();
    private GameAdapter gameAdapter;
    private ImageView imgSearch,ivBack;
    private EditText etGameName;
    /**
     * Next page to request; callers pass pagecode++, so the request uses the current value and the
     * field moves one page ahead.
     */
    private int pagecode = 1;
    /**
     * Category id sent with every list request; it stays empty until getTypeData or a tab
     * selection sets it.
     */
    private String gameTypeId = "";
    private TabLayout tabLayout;
    /**
     * Edition value sent with list requests; onCheckedChanged replaces it.
     */
    private String edition = BT;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game);
        initView();
        getTypeData();
        // Extra values 0 to 3 pick rb1 to rb4, and a missing extra picks rb1; a value outside 0 to
        // 3 makes ArrayList.get throw. Checking the button fires onCheckedChanged if its state
        // changes, and that loads the first page.
        RadioButton radioButton = (RadioButton) findViewById(radioButtonList.get(getIntent().getIntExtra("edition", 0)));
        radioButton.setChecked(true);
    }

    private void initView() {
        radioGroup = (RadioGroup) findViewById(R.id.rg);
        radioGroup.setOnCheckedChangeListener(this);
        radioButtonList = new ArrayList<>();
        radioButtonList.add(R.id.rb1);radioButtonList.add(R.id.rb2);radioButtonList.add(R.id.rb3);radioButtonList.add(R.id.rb4);
        ivBack = (ImageView) findViewById(R.id.search_back);
        ivBack.setOnClickListener(this);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh);
        recyclerView = (RecyclerView) findViewById(R.id.rv_newserver);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(null);
        imgSearch = (ImageView) findViewById(R.id.img_search);
        imgSearch.setOnClickListener(this);
        etGameName = (EditText) findViewById(R.id.edit_gamename);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        gameAdapter = new GameAdapter(R.layout.game_item, new ArrayList<AllGameResult.ListsBean>());
        recyclerView.setAdapter(gameAdapter);
        gameAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                hideSoftKeyboard();
                // Opens the details screen with the id of the tapped item in the adapter's current
                // data.
                GameDetailsLIActivity.startSelf(GameActivity.this.context,gameAdapter.getData().get(position).getId());
            }
        });
        gameAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                LogUtils.e("我执行了lm");
                // Requests the current page with the current category and then advances the field;
                // for example, after page 1 loads, pagecode is 2, so this requests page 2 and
                // leaves 3.
                getAllGameData(pagecode++,gameTypeId);
            }
        },recyclerView);
        gameAdapter.setEmptyView(R.layout.view_empty);
        tabLayout = (TabLayout) findViewById(R.id.recycler_tab_layout);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                hideSoftKeyboard();
                pagecode = 1;
                LogUtils.e("我执行了tab");
                // pagecode was just reset, so this fetches page 1 of the tapped category;
                // gameTypeId is updated right after, so load-more and refresh then use this
                // category.
                getAllGameData(pagecode++,categoryDatas.get(tab.getPosition()).getId());
                gameTypeId = categoryDatas.get(tab.getPosition()).getId();
            }
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                pagecode = 1;
                LogUtils.e("我执行了ref");
                // Load-more is turned off while page 1 reloads, so a scroll cannot append a later
                // page during the refresh.
                gameAdapter.setEnableLoadMore(false);
                getAllGameData(pagecode++, gameTypeId);
            }
        });
        etGameName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                if(actionId==EditorInfo.IME_ACTION_SEARCH){
                    searchGame();
                }
                // Returning false leaves the editor's default handling of the action in place.
                return false;
            }
        });
    }

    private void getTypeData() {
        NetWork.getInstance().getGameType(new OkHttpClientManager.ResultCallback<GameTypeResult>() {
            @Override
            public void onError(Request request, Exception e) {

            }

            @Override
            public void onResponse(GameTypeResult response) {
                if (null == response) {
                    return;
                }
                // When A equals 1, the old categories are cleared, the first category's id becomes
                // gameTypeId, and one tab is added per category; any other A shows the B message.
                if (response.getA() == 1) {
                    categoryDatas.clear();
                    gameTypeId = response.getC().get(0).getId();
                    pagecode = 1;
                    categoryDatas.addAll(response.getC());
                    for (int i = 0; i < categoryDatas.size(); i++) {
                        tabLayout.addTab(tabLayout.newTab().setText(categoryDatas.get(i).getName()));
                    }
                    tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
                    tabLayout.setTabGravity(TabLayout.GRAVITY_CENTER);
                    tabLayout.setTabTextColors(Color.BLACK, getResources().getColor(R.color.colorPrimary));
                    tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.colorPrimary));

                } else {
                    Util.toast(context, response.getB());
                }
            }
        });
    }

    /**
     * The final parameter pagecode shadows the field, so the callback compares the page that was
     * requested, not the field's value after later increments.
     */
    private void getAllGameData(final int pagecode,String typeId) {
        NetWork.getInstance().requestAllGameMessage(edition, pagecode, MyApplication.imei,typeId,new OkHttpClientManager.ResultCallback<AllGameResult>() {
            @Override
            public void onError(Request request, Exception e) {
                refreshLayout.setRefreshing(false);
                gameAdapter.loadMoreFail();
            }

            @Override
            public void onResponse(AllGameResult response) {
                refreshLayout.setRefreshing(false);
                if (null == response) {
                    gameAdapter.loadMoreFail();
                    return;
                }
                // Page 1 replaces the list with the response; later pages append only when the
                // list is non-null.
                if (pagecode == 1) {
                    gameAdapter.setNewData(response.getLists());
                } else {
                    if (response.getLists() != null) {
                        gameAdapter.addData(response.getLists());
                    }
                }
                // For example, now_page 3 with total_page 3 calls loadMoreEnd and stops further
                // loading; now_page 1 with total_page 3 calls loadMoreComplete, which allows the
                // next request.
                if (response.getNow_page() >= response.getTotal_page()) {
                    gameAdapter.loadMoreEnd();
                } else {
                    gameAdapter.loadMoreComplete();
                }
            }
        });
    }
    /**
     * Search results replace the whole list, and both response branches call loadMoreEnd, so
     * scrolling cannot append category pages to the results; on error the current list is left as
     * it is.
     */
    public void searchGame() {
        hideSoftKeyboard();
        NetWork.getInstance().requestSearchUrl(etGameName.getText().toString(),new OkHttpClientManager.ResultCallback<List<AllGameResult.ListsBean>>() {
            @Override
            public void onError(Request request, Exception e) {

            }

            @Override
            public void onResponse(List<AllGameResult.ListsBean> response) {
                if (null == response) {
                    gameAdapter.loadMoreEnd();
                    return;
                } else {
                    gameAdapter.setNewData(response);
                    gameAdapter.loadMoreEnd();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        hideSoftKeyboard();
        switch (v.getId()) {
            case R.id.img_search:
                searchGame();
                break;
            case R.id.search_back:
                finish();
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId){
            case R.id.rb1:
                edition = BT;
                break;
            case R.id.rb2:
                edition = DISCOUNT;
                break;
            case R.id.rb3:
                edition = H5;
                break;
            case R.id.rb4:
                edition = "3";
                break;
        }
        pagecode = 1;
        LogUtils.e("我执行了rg");
        getAllGameData(pagecode++ ,gameTypeId);
    }
}
