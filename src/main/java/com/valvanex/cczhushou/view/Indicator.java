/*
 * Builds one 8 dp square ImageView per page, each with a gap of half a dot to its right, then
 * marks one dot blue and the rest black. setIndicatorSize rebuilds the whole row and selects the
 * first dot.
 */
package com.valvanex.cczhushou.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.valvanex.cczhushou.R;

/**
 * A row of page dots; the selected one is blue.
 */
public class Indicator extends LinearLayout {

    public Indicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setIndicatorSize(int size) {
        removeAllViews();
        // At density 2.0 a dot is 16 px and its gap 8 px.
        int dot = (int) (8 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < size; i++) {
            ImageView view = new ImageView(getContext());
            LayoutParams params = new LayoutParams(dot, dot);
            params.rightMargin = dot / 2;
            addView(view, params);
        }
        select(0);
    }

    /**
     * A position outside the row, such as -1, leaves every dot black.
     */
    public void select(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            ((ImageView) getChildAt(i)).setImageResource(i == position
                    ? R.mipmap.wancms_point_blue : R.mipmap.wancms_point_black);
        }
    }
}
