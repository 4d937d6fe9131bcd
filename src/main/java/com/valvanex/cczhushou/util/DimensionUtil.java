/*
 * Reads the screen's pixel size and converts dp to px. dip2px adds 0.5 before truncating, so it
 * rounds: 10 dp at density 1.5 gives 15, and 3 dp gives 4.5 + 0.5, which is 5.
 */
package com.valvanex.cczhushou.util;

import android.content.Context;

public class DimensionUtil {

    public static int getWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
