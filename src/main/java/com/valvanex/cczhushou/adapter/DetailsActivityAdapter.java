/*
 * Lists news items from MessageNewsResult, one row for each item, showing the item's title and its
 * time.
 */
package com.valvanex.cczhushou.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.valvanex.cczhushou.R;
import com.valvanex.cczhushou.domain.MessageNewsResult;

import java.util.List;

public class DetailsActivityAdapter extends BaseQuickAdapter<MessageNewsResult.ListsBean, BaseViewHolder> {

    public DetailsActivityAdapter(int layoutResId, List<MessageNewsResult.ListsBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, MessageNewsResult.ListsBean item) {
        // The time goes into tv_info, the view that the other adapters here use for secondary text
        // such as excerpts.
        helper.setText(R.id.tv_name, item.getTitle()).setText(R.id.tv_info, item.getTime());
    }
}
