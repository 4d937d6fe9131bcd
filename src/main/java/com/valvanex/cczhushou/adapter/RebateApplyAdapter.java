/*
 * Shows rebate records as plain text rows in a RecyclerView and reports the position of a tapped
 * row to an optional listener, set after construction. Each row is a padded TextView built in
 * code, so no layout resource is needed.
 */
package com.valvanex.cczhushou.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valvanex.cczhushou.domain.RebateBean;
import com.valvanex.cczhushou.myinterface.OnItemClickListenerImp;

import java.util.List;

/**
 * The rebate records: game, date and amount, one row each.
 */
public class RebateApplyAdapter extends RecyclerView.Adapter<RebateApplyAdapter.Holder> {
    private final Context context;
    private final List<RebateBean.CBean> beans;
    /**
     * May stay null; taps are then ignored.
     */
    private OnItemClickListenerImp clickListener;

    public RebateApplyAdapter(Context context, List<RebateBean.CBean> beans) {
        this.context = context;
        this.beans = beans;
    }

    public void setClickListener(OnItemClickListenerImp clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView view = new TextView(context);
        // Converts 12dp to pixels: on a density-3 screen, 12 * 3 gives 36 px of padding on each
        // side.
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        RebateBean.CBean bean = beans.get(position);
        // Gamename and date are separated by two spaces, and user_amount is printed between fixed
        // labels as received, without formatting.
        holder.text.setText(bean.getGamename() + "  " + bean.getDate() + "  充值" + bean.getUser_amount() + "元");
        holder.text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    // Reads the holder's position at tap time rather than the bound one, so a row
                    // that moved since binding still reports where it is now.
                    clickListener.onItemClick(holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return beans.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView text;

        Holder(TextView itemView) {
            super(itemView);
            text = itemView;
        }
    }
}
