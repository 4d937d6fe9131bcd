/*
 * Shows hot-list items by handing each one to GameAdapter.bind, so both lists fill their rows the
 * same way.
 */
package com.valvanex.cczhushou.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.valvanex.cczhushou.domain.SyGameResult;

import java.util.List;

/**
 * The home's hot list, rows as in {@link GameAdapter}.
 */
public class AdvListAdapter extends BaseQuickAdapter<SyGameResult.ListsBean, BaseViewHolder> {

    public AdvListAdapter(int layoutResId, List<SyGameResult.ListsBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, SyGameResult.ListsBean item) {
        // This compiles because the hot-list item type extends the all-games item type; the item's
        // gid is not shown in the row.
        GameAdapter.bind(helper, item);
    }
}
