// Stand-in for ConvenientBanner (com.bigkoo.convenientbanner): only the members this app calls,
// a RelativeLayout over a support ViewPager with a row of indicator dots at the bottom.
package com.bigkoo.convenientbanner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class ConvenientBanner<T> extends RelativeLayout {

    public enum PageIndicatorAlign {
        ALIGN_PARENT_LEFT, ALIGN_PARENT_RIGHT, CENTER_HORIZONTAL
    }

    private final BannerPager viewPager;
    private final LinearLayout dotsLayout;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private CBViewHolderCreator holderCreator;
    private List<T> datas = new ArrayList<>();
    private int[] indicatorRes;
    private OnItemClickListener onItemClickListener;
    private long turningMs;
    private boolean turning;

    /** Goes to the next page, from the last back to the first, then waits turningMs again. */
    private final Runnable turnTask = new Runnable() {
        @Override
        public void run() {
            int count = datas.size();
            if (count > 1) {
                int next = viewPager.getCurrentItem() + 1;
                // At the last page this jumps back to page 0 without a scroll animation. The
                // public ConvenientBanner loops by default, so its turning and a user's swipe
                // carry on from the last page to the first; here a swipe stops at the last page.
                viewPager.setCurrentItem(next % count, next < count);
            }
            handler.postDelayed(this, turningMs);
        }
    };

    public ConvenientBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new BannerPager(context);
        addView(viewPager, new LayoutParams(-1, -1));
        dotsLayout = new LinearLayout(context);
        int margin = (int) (10 * getResources().getDisplayMetrics().density);
        LayoutParams dotsParams = new LayoutParams(-2, -2);
        dotsParams.addRule(ALIGN_PARENT_BOTTOM);
        dotsParams.addRule(CENTER_HORIZONTAL);
        dotsParams.setMargins(margin, margin, margin, margin);
        addView(dotsLayout, dotsParams);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateDots();
            }
        });
    }

    /** holderCreator.createHolder() must return a Holder&lt;T&gt;. */
    public ConvenientBanner<T> setPages(CBViewHolderCreator holderCreator, List<T> datas) {
        this.holderCreator = holderCreator;
        this.datas = datas == null ? new ArrayList<T>() : datas;
        viewPager.setAdapter(new BannerAdapter());
        buildDots();
        return this;
    }

    public ConvenientBanner<T> setPointViewVisible(boolean visible) {
        dotsLayout.setVisibility(visible ? VISIBLE : GONE);
        return this;
    }

    /**
     * A touch on the banner does not pause turning here, unlike the public ConvenientBanner, which
     * stops turning on touch down and starts it again when the finger lifts.
     */
    public ConvenientBanner<T> startTurning(long ms) {
        turningMs = ms;
        turning = true;
        handler.removeCallbacks(turnTask);
        handler.postDelayed(turnTask, ms);
        return this;
    }

    /** res[0] is the normal dot, res[1] the selected one. */
    public ConvenientBanner<T> setPageIndicator(int[] res) {
        indicatorRes = res;
        buildDots();
        return this;
    }

    public ConvenientBanner<T> setPageIndicatorAlign(PageIndicatorAlign align) {
        LayoutParams params = (LayoutParams) dotsLayout.getLayoutParams();
        params.addRule(ALIGN_PARENT_LEFT, align == PageIndicatorAlign.ALIGN_PARENT_LEFT ? TRUE : 0);
        params.addRule(ALIGN_PARENT_RIGHT, align == PageIndicatorAlign.ALIGN_PARENT_RIGHT ? TRUE : 0);
        params.addRule(CENTER_HORIZONTAL, align == PageIndicatorAlign.CENTER_HORIZONTAL ? TRUE : 0);
        dotsLayout.setLayoutParams(params);
        return this;
    }

    public ConvenientBanner<T> setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
        return this;
    }

    /** false stops the user swiping; automatic turning goes on. */
    public ConvenientBanner<T> setManualPageable(boolean manualPageable) {
        viewPager.swipeable = manualPageable;
        return this;
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    private void buildDots() {
        dotsLayout.removeAllViews();
        int pad = (int) (3 * getResources().getDisplayMetrics().density);
        for (int i = 0; indicatorRes != null && i < datas.size(); i++) {
            ImageView dot = new ImageView(getContext());
            dot.setPadding(pad, 0, pad, 0);
            dotsLayout.addView(dot);
        }
        updateDots();
    }

    private void updateDots() {
        for (int i = 0; i < dotsLayout.getChildCount(); i++) {
            boolean selected = i == viewPager.getCurrentItem();
            ((ImageView) dotsLayout.getChildAt(i)).setImageResource(indicatorRes[selected ? 1 : 0]);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (turning) {
            handler.removeCallbacks(turnTask);
            handler.postDelayed(turnTask, turningMs);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(turnTask);
        super.onDetachedFromWindow();
    }

    private class BannerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return datas.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        @SuppressWarnings("unchecked")
        public Object instantiateItem(ViewGroup container, final int position) {
            Holder<T> holder = (Holder<T>) holderCreator.createHolder();
            View view = holder.createView(container.getContext());
            holder.UpdateUI(container.getContext(), position, datas.get(position));
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(position);
                    }
                }
            });
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    /** A ViewPager whose swiping can be switched off. */
    private static class BannerPager extends ViewPager {
        boolean swipeable = true;

        BannerPager(Context context) {
            super(context);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            return swipeable && super.onInterceptTouchEvent(ev);
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            return swipeable && super.onTouchEvent(ev);
        }
    }
}
