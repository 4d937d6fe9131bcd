/*
 * Shows one game's introduction page: four text sections (introduction, welfare, rebate, VIP) that
 * fold to three lines, a horizontal strip of screenshots, a list of activities, a tabbed list of
 * gift packs, and up to four recommended games. The game id comes from the arguments and drives
 * three network requests started from initData, each of which fills its own adapter or layout. The
 * texts and screenshots come from a GameDetail delivered through EventBus to getData. The last
 * GameDetail is kept in a field, saved with the instance state and replayed into getData on
 * restore. initView must bind the views and register with EventBus before initData or any event
 * touches them.
 */
package com.valvanex.cczhushou.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.valvanex.cczhushou.R;
import com.valvanex.cczhushou.adapter.DetailGiftAdapter;
import com.valvanex.cczhushou.adapter.DetailsActivityAdapter;
import com.valvanex.cczhushou.domain.ChangeGameResult;
import com.valvanex.cczhushou.domain.GameDetail;
import com.valvanex.cczhushou.domain.GameDetialGiftBag;
import com.valvanex.cczhushou.domain.MessageNewsResult;
import com.valvanex.cczhushou.network.NetWork;
import com.valvanex.cczhushou.network.OkHttpClientManager;
import com.valvanex.cczhushou.ui.GameDetailsLIActivity;
import com.valvanex.cczhushou.ui.ImageActivity;
import com.valvanex.cczhushou.ui.MessageDetailsActivity;
import com.valvanex.cczhushou.ui.RebateActivity;
import com.valvanex.cczhushou.ui.video.BaseLazyLoadFragment;
import com.valvanex.cczhushou.util.APPUtil;
import com.valvanex.cczhushou.util.MyApplication;
import com.valvanex.cczhushou.util.Util;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Serves as the click listener for every section text, its arrow and the rebate-apply link,
 * telling them apart by view id in onClick.
 */
public class GameIntroduceFragment extends BaseLazyLoadFragment implements View.OnClickListener {

    /**
     * Set from the "gid" argument, with "" when the key is absent. It stays null if there are no
     * arguments at all, and is sent with every request.
     */
    private String gid;

    private TextView tvIntroduce;
    private ImageView ivSwitchIntroduce;
    private RecyclerView rvIntroduce;
    private RecyclerView rvActivity;
    private TextView tvWelfare;
    private ImageView ivSwitchWelfare;
    private TextView tvRebateApply;
    private TextView tvRebate;
    private ImageView ivSwitchRebate;
    private TextView tvVip;
    private ImageView ivSwitchVip;
    private TabLayout giftTab;
    private RecyclerView rvGift;
    private LinearLayout llGuess;

    private DetailsActivityAdapter activityAdapter;
    private DetailGiftAdapter giftAdapter;
    private GamePicAdapter picAdapter;

    /**
     * Holds the last detail passed to getData, so onSaveInstanceState can write it out and
     * onViewStateRestored can show it again after recreation.
     */
    private GameDetail data;

    /**
     * Puts the game id in the arguments Bundle rather than a field, so the id survives recreation;
     * initView reads it back under the same "gid" key.
     */
    public static GameIntroduceFragment getInstance(String gid) {
        GameIntroduceFragment fragment = new GameIntroduceFragment();
        Bundle args = new Bundle();
        args.putString("gid", gid);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // putSerializable accepts this because GameDetail is Serializable; the same "data" key is
        // read back in onViewStateRestored.
        outState.putSerializable("data", data);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // The new views start empty after recreation, so a saved detail is pushed through getData
        // again. If the text is not laid out yet, getData defers itself.
        if (savedInstanceState != null) {
            GameDetail detail = (GameDetail) savedInstanceState.getSerializable("data");
            if (detail != null) {
                getData(detail);
            }
        }
    }

    @Override
    protected void initView() {
        if (getArguments() != null) {
            gid = getArguments().getString("gid", "");
        }
        // Makes getData receive posted GameDetail events. onDestroy undoes this.
        EventBus.getDefault().register(this);
        tvIntroduce = findViewById(R.id.tv_introduce);
        ivSwitchIntroduce = findViewById(R.id.iv_switch_introduce);
        rvIntroduce = findViewById(R.id.rv_introduce);
        rvActivity = findViewById(R.id.rv_activity);
        tvWelfare = findViewById(R.id.tv_welfare);
        ivSwitchWelfare = findViewById(R.id.iv_switch_welfare);
        tvRebateApply = findViewById(R.id.tv_rebate_apply);
        tvRebate = findViewById(R.id.tv_rebate);
        ivSwitchRebate = findViewById(R.id.iv_switch_rebate);
        tvVip = findViewById(R.id.tv_vip);
        ivSwitchVip = findViewById(R.id.iv_switch_vip);
        giftTab = findViewById(R.id.gift_tab);
        rvGift = findViewById(R.id.rv_gift);
        llGuess = findViewById(R.id.ll_guess);

        // Each text and its arrow go to the same case in onClick, so tapping either one folds or
        // unfolds that section.
        tvRebateApply.setOnClickListener(this);
        tvIntroduce.setOnClickListener(this);
        tvWelfare.setOnClickListener(this);
        tvRebate.setOnClickListener(this);
        tvVip.setOnClickListener(this);
        ivSwitchIntroduce.setOnClickListener(this);
        ivSwitchWelfare.setOnClickListener(this);
        ivSwitchRebate.setOnClickListener(this);
        ivSwitchVip.setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_game_introduce;
    }

    @Override
    protected void initData() {
        // Adapters are created before the requests start, because the response callbacks call
        // setNewData on them. Gift type 0 is asked for first, and onResponse keeps it only while
        // tab 0 is selected.
        initRVIntroduce();
        initRVActivity();
        initRVGift();
        getRecommendGames();
        getActivityData();
        getGiftData(0);
    }

    private void initRVIntroduce() {
        // Starts empty; getData later swaps in the screenshot URLs.
        picAdapter = new GamePicAdapter(new ArrayList<>());
        rvIntroduce.setLayoutManager(new LinearLayoutManager(getAttachActivity(), LinearLayoutManager.HORIZONTAL, false));
        rvIntroduce.setAdapter(picAdapter);
        picAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent(getAttachActivity(), ImageActivity.class);
                // Copies every URL held by the adapter into an array and passes it with the tapped
                // position. For example, tapping the third of five pictures sends five URLs with
                // index 2.
                String[] img = new String[adapter.getData().size()];
                for (int i = 0; i < adapter.getData().size(); i++) {
                    img[i] = (String) adapter.getData().get(i);
                }
                intent.putExtra("imgurl", img);
                intent.putExtra("index", position);
                startActivity(intent);
            }
        });
    }

    private void initRVActivity() {
        activityAdapter = new DetailsActivityAdapter(R.layout.item_game_activity, new ArrayList<>());
        rvActivity.setLayoutManager(new LinearLayoutManager(getAttachActivity()));
        rvActivity.setAdapter(activityAdapter);
        activityAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent(getAttachActivity(), MessageDetailsActivity.class);
                // Opens the tapped activity's own URL, read from the adapter's list at the same
                // position.
                intent.putExtra("url", activityAdapter.getData().get(position).getOpenurl());
                startActivity(intent);
            }
        });
    }

    private void initRVGift() {
        giftAdapter = new DetailGiftAdapter(R.layout.item_detail_gift, new ArrayList<>());
        rvGift.setLayoutManager(new LinearLayoutManager(getAttachActivity()));
        rvGift.setAdapter(giftAdapter);
        giftAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Fills a dialog from the tapped gift. The button only closes it.
                GameDetialGiftBag.CBean.ListsBean dataBean = giftAdapter.getData().get(position);
                AlertDialog.Builder builder = new AlertDialog.Builder(getAttachActivity());

                View dialogView = LayoutInflater.from(getAttachActivity()).inflate(R.layout.dialog_gift_details, null);
                builder.setView(dialogView);
                builder.setCancelable(true);
                ImageView iv = dialogView.findViewById(R.id.game_icon);
                // An exception from the image load is swallowed, so the name, deadline and texts
                // below are still set and the dialog still opens.
                try {
                    Glide.with(getAttachActivity()).load(dataBean.getCard_image()).into(iv);
                } catch (Exception e) {}
                TextView tvGameName = dialogView.findViewById(R.id.game_name);
                tvGameName.setText(dataBean.getName());
                TextView tvEnd = dialogView.findViewById(R.id.gift_deadline);
                tvEnd.setText("有效期至:" + dataBean.getEnd_time());
                TextView tvInfo = dialogView.findViewById(R.id.gift_info);
                tvInfo.setText(dataBean.getExcerpt());
                TextView tvUse = dialogView.findViewById(R.id.gift_use_info);
                tvUse.setText(dataBean.getCard_context());
                Button btn = dialogView.findViewById(R.id.receive_btn);
                // show() builds and displays the dialog in one step. Its result is kept so the
                // button listener, attached afterwards, can dismiss it.
                final AlertDialog customAlert = builder.show();
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        customAlert.dismiss();
                    }
                });
            }
        });
        // setEmptyView with a layout id inflates against the bound RecyclerView, so binding must
        // come first. The empty view appears whenever getGiftData sets an empty list.
        giftAdapter.bindToRecyclerView(rvGift);
        giftAdapter.setEmptyView(R.layout.view_empty);
        giftTab.addOnTabSelectedListener(new TabLayout.BaseOnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The tab position is the gift type sent to the server. Reselecting the current
                // tab does nothing, so it does not reload.
                getGiftData(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    /**
     * Builds one recommended-game card and appends it to ll. Tapping the card opens that game's
     * detail page by its id.
     */
    private void addGuessGame(ChangeGameResult gameResult, ViewGroup ll) {
        // Inflated without a parent, so the view has no layout params until addView gives it ll's
        // defaults.
        View view = LayoutInflater.from(getAttachActivity()).inflate(R.layout.game_layout, null);
        ImageView ivGame = view.findViewById(R.id.game_item_sdv);
        Glide.with(this).load(gameResult.getPic1())
            .apply(new RequestOptions()
                .placeholder(R.mipmap.no_png)
                .error(R.mipmap.no_png))
            .into(ivGame);
        TextView tvName = view.findViewById(R.id.tv_game_name);
        tvName.setText(gameResult.getGamename());
        ll.addView(view);

        // This must run after addView, because getLayoutParams is null before then. The cast needs
        // ll to be a LinearLayout, as llGuess is. Weight 1 on each card shares ll's spare space
        // equally among them.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
        layoutParams.weight = 1;
        view.setLayoutParams(layoutParams);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GameDetailsLIActivity.startSelf(getAttachActivity(), gameResult.getId());
            }
        });
    }

    /**
     * POSTING runs this on the poster's thread. Views are changed directly here, so a GameDetail
     * must be posted from the main thread.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void getData(GameDetail gameDetail) {
        // Stored before the layout check, so a deferred retry and a save in between both see the
        // newest detail.
        this.data = gameDetail;
        if (gameDetail != null) {
            // 游戏介绍
            tvIntroduce.setText(gameDetail.getC().getExcerpt());
            // 游戏福利
            tvWelfare.setText(gameDetail.getC().getBox_content());
            // 游戏返利
            tvRebate.setText(gameDetail.getC().getFanli());
            // 游戏VIP
            tvVip.setText(gameDetail.getC().getVip());
            // Line index 2 is the third line, the collapsed limit used in onClick. The arrow is
            // shown only when that line is ellipsized, that is, when the text is cut. Texts not
            // laid out yet, as when restored, are checked again once they are.
            if (tvIntroduce.getLayout() == null) {
                // Runs getData again after the next layout pass. It sets the texts again and then
                // finds a layout; if there is still none, it posts once more.
                tvIntroduce.post(new Runnable() {
                    @Override
                    public void run() {
                        getData(gameDetail);
                    }
                });
                return;
            }
            ivSwitchIntroduce.setVisibility(tvIntroduce.getLayout().getEllipsisCount(2) == 0 ? View.GONE : View.VISIBLE);
            ivSwitchWelfare.setVisibility(tvWelfare.getLayout().getEllipsisCount(2) == 0 ? View.GONE : View.VISIBLE);
            ivSwitchRebate.setVisibility(tvRebate.getLayout().getEllipsisCount(2) == 0 ? View.GONE : View.VISIBLE);
            ivSwitchVip.setVisibility(tvVip.getLayout().getEllipsisCount(2) == 0 ? View.GONE : View.VISIBLE);

            // Collects one URL per photo in order and replaces the whole strip, so a later detail
            // does not add to the old pictures.
            List<String> picList = new ArrayList<>();
            for (GameDetail.CBean.PhotoBean photoBean : gameDetail.getC().getPhoto()) {
                picList.add(photoBean.getUrl());
            }
            picAdapter.setNewData(picList);
        }
    }

    /**
     * Loads the activity list for this game. Errors and a null result or list leave the list as it
     * was, empty at first.
     */
    private void getActivityData() {
        NetWork.getInstance().getGameDetailsMessageUrl(gid, APPUtil.getAgentId(getAttachActivity()), MyApplication.phoneType,
            new OkHttpClientManager.ResultCallback<MessageNewsResult>() {
                @Override
                public void onError(Request request, Exception e) {
                }

                @Override
                public void onResponse(MessageNewsResult result) {
                    if (result != null && result.getLists() != null) {
                        activityAdapter.setNewData(result.getLists());
                    }
                }
            });
    }

    /**
     * type is the gift tab position. When getA() returns 1, the lists under getC() are shown; any
     * other value sets an empty list, so the empty view appears.
     */
    private void getGiftData(int type) {
        NetWork.getInstance().getGameDetailsGiftBagUrl(MyApplication.id, gid, APPUtil.getAgentId(getAttachActivity()), type,
            new OkHttpClientManager.ResultCallback<GameDetialGiftBag>() {
                @Override
                public void onError(Request request, Exception e) {
                }

                @Override
                public void onResponse(GameDetialGiftBag result) {
                    // On a null result, or an answer for a tab no longer selected, whatever list is
                    // already shown stays in place.
                    if (result == null || type != giftTab.getSelectedTabPosition()) {
                        return;
                    }
                    if (result.getA() == 1) {
                        giftAdapter.setNewData(result.getC().getLists());
                    } else {
                        giftAdapter.setNewData(new ArrayList<>());
                    }
                }
            });
    }

    /**
     * Appends cards to llGuess without clearing it first. Calling this more than once would add
     * more cards; initData calls it once.
     */
    private void getRecommendGames() {
        NetWork.getInstance().getGameDetailsChangeGame(gid, MyApplication.phoneType, APPUtil.getAgentId(getAttachActivity()),
            new OkHttpClientManager.ResultCallback<List<ChangeGameResult>>() {
                @Override
                public void onError(Request request, Exception e) {
                }

                @Override
                public void onResponse(List<ChangeGameResult> response) {
                    if (response != null) {
                        // Caps the cards at four. Six results give four cards, two results give
                        // two, and an empty list adds none.
                        int count = response.size() > 4 ? 4 : response.size();
                        for (int i = 0; i < count; i++) {
                            addGuessGame(response.get(i), llGuess);
                        }
                    }
                }
            });
    }

    @Override
    public void onDestroy() {
        // Registration happens only in initView, so the check covers a fragment destroyed before
        // that ran. After this, posted details no longer reach getData.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_introduce:
            case R.id.iv_switch_introduce:
                // A line count of 3 means the text sits at its folded limit. It then unfolds to at
                // most 100 lines and the arrow turns 180 degrees; any other count folds it back to
                // 3 and resets the arrow. For example, an eight-line text shows 3 lines, a tap
                // shows 8, and the next tap, seeing 8, folds it again.
                if (tvIntroduce.getLineCount() == 3) {
                    ivSwitchIntroduce.setRotation(180);
                    tvIntroduce.setMaxLines(100);
                } else {
                    ivSwitchIntroduce.setRotation(0);
                    tvIntroduce.setMaxLines(3);
                }
                break;
            case R.id.tv_welfare:
            case R.id.iv_switch_welfare:
                // Same fold and unfold rule as the introduction, for the welfare text and its
                // arrow.
                if (tvWelfare.getLineCount() == 3) {
                    ivSwitchWelfare.setRotation(180);
                    tvWelfare.setMaxLines(100);
                } else {
                    ivSwitchWelfare.setRotation(0);
                    tvWelfare.setMaxLines(3);
                }
                break;
            case R.id.tv_rebate_apply:
                // Opens the rebate page; it has no fold state.
                Util.skip(getAttachActivity(), RebateActivity.class);
                break;
            case R.id.tv_rebate:
            case R.id.iv_switch_rebate:
                // Same fold and unfold rule, for the rebate text.
                if (tvRebate.getLineCount() == 3) {
                    ivSwitchRebate.setRotation(180);
                    tvRebate.setMaxLines(100);
                } else {
                    ivSwitchRebate.setRotation(0);
                    tvRebate.setMaxLines(3);
                }
                break;
            case R.id.tv_vip:
            case R.id.iv_switch_vip:
                // Same fold and unfold rule, for the VIP text.
                if (tvVip.getLineCount() == 3) {
                    ivSwitchVip.setRotation(180);
                    tvVip.setMaxLines(100);
                } else {
                    ivSwitchVip.setRotation(0);
                    tvVip.setMaxLines(3);
                }
                break;
        }
    }

    /**
     * Binds each screenshot URL to one item view. The default picture shows while loading and on
     * failure, and each image gets corners rounded with a 10-pixel radius.
     */
    private class GamePicAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

        public GamePicAdapter(List<String> data) {
            super(R.layout.item_introduce, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, String item) {
            RequestOptions options = new RequestOptions()
                .placeholder(R.mipmap.wancms_default_pic)
                .error(R.mipmap.wancms_default_pic)
                .transform(new RoundedCorners(10));
            Glide.with(mContext).load(item).apply(options).into((ImageView) helper.getView(R.id.sdv_jianjie));
        }
    }
}
