/*
 * Lists the gift bags from a game detail answer, one row for each bag, showing the bag's name and
 * its excerpt.
 */
package com.valvanex.cczhushou.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.valvanex.cczhushou.R;
import com.valvanex.cczhushou.domain.GameDetialGiftBag;

import java.util.List;

public class DetailGiftAdapter extends BaseQuickAdapter<GameDetialGiftBag.CBean.ListsBean, BaseViewHolder> {

    public DetailGiftAdapter(int layoutResId, List<GameDetialGiftBag.CBean.ListsBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, GameDetialGiftBag.CBean.ListsBean item) {
        // The layout must hold tv_name and tv_info; the excerpt goes into tv_info.
        helper.setText(R.id.tv_name, item.getName()).setText(R.id.tv_info, item.getExcerpt());
    }
}
