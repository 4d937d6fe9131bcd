/*
 * Fills recommended-game cards with the name, the type and the size, and loads an icon with Glide;
 * GameWeeklyAdapter inherits this binding unchanged.
 */
package com.valvanex.cczhushou.adapter;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.valvanex.cczhushou.R;
import com.valvanex.cczhushou.domain.RecommendResult;

import java.util.List;

/**
 * A recommended game card: icon, name, type and size.
 */
public class GameRecommendAdapter extends BaseQuickAdapter<RecommendResult, BaseViewHolder> {

    public GameRecommendAdapter(int layoutResId, List<RecommendResult> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, RecommendResult item) {
        // Unlike GameAdapter, it reads gametype rather than typeword, and it shows no benefit
        // words.
        helper.setText(R.id.tv_name, item.getGamename())
                .setText(R.id.tv_info, item.getGametype() + " · " + item.getGamesize());
        ImageView icon = helper.getView(R.id.iv_icon);
        // The icon view's own context scopes the load; no_png is shown while the icon loads and
        // when the load fails.
        Glide.with(icon.getContext()).load(item.getPic1())
                .apply(new RequestOptions().placeholder(R.mipmap.no_png).error(R.mipmap.no_png)).into(icon);
    }
}
