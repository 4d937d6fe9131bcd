package com.valvanex.cczhushou.adapter;

import com.valvanex.cczhushou.domain.RecommendResult;

import java.util.List;

/**
 * The weekly games, one page-wide card each, bound as the recommended ones.
 */
public class GameWeeklyAdapter extends GameRecommendAdapter {

    public GameWeeklyAdapter(int layoutResId, List<RecommendResult> data) {
        super(layoutResId, data);
    }
}
