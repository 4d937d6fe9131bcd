/*
 * Fills one comment row per item, putting the author, the time and the text into the row layout
 * passed to the constructor.
 */
package com.valvanex.cczhushou.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.valvanex.cczhushou.R;
import com.valvanex.cczhushou.domain.CommentResult;

import java.util.List;

public class CommentAdapter extends BaseQuickAdapter<CommentResult.ListsBean, BaseViewHolder> {

    public CommentAdapter(int layoutResId, List<CommentResult.ListsBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, CommentResult.ListsBean item) {
        // The layout must hold tv_name, tv_time and tv_content; each setter returns the holder, so
        // the calls chain.
        helper.setText(R.id.tv_name, item.getUsername()).setText(R.id.tv_time, item.getTime())
                .setText(R.id.tv_content, item.getContent());
    }
}
