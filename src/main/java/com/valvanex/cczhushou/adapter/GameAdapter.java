/*
 * Fills all-games rows. The static bind holds the row logic, so AdvListAdapter can reuse it for
 * hot-list items, whose type extends this adapter's item type.
 */
package com.valvanex.cczhushou.adapter;

import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.valvanex.cczhushou.R;
import com.valvanex.cczhushou.domain.AllGameResult;

import java.util.List;

/**
 * A game row: icon, name, type and size, benefit words.
 */
public class GameAdapter extends BaseQuickAdapter<AllGameResult.ListsBean, BaseViewHolder> {

    public GameAdapter(int layoutResId, List<AllGameResult.ListsBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, AllGameResult.ListsBean item) {
        bind(helper, item);
    }

    /**
     * Package-private so that AdvListAdapter can share it; it takes the base item type, so any
     * subclass item binds the same way.
     */
    static void bind(BaseViewHolder helper, AllGameResult.ListsBean item) {
        // Type and size join with a middle dot, e.g. "RPG · 500M"; a null fuli gives an empty
        // benefit line, otherwise its words joined by single spaces.
        helper.setText(R.id.tv_name, item.getGamename())
                .setText(R.id.tv_info, item.getTypeword() + " · " + item.getGamesize())
                .setText(R.id.tv_benefit, item.getFuli() == null ? "" : TextUtils.join(" ", item.getFuli()));
        ImageView icon = helper.getView(R.id.iv_icon);
        Glide.with(icon.getContext()).load(item.getPic1())
                .apply(new RequestOptions().placeholder(R.mipmap.no_png).error(R.mipmap.no_png)).into(icon);
    }
}
