/*
 * Shows a ranking screen with four tabs over a ViewPager holding four RankNewFragment pages. Each
 * page is built with a category and this fragment's pktype. Clicking a tab moves the pager to the
 * page with the same index, and the pager's scroll callback calls highlightTab to restyle the
 * tabs, so the tab styling follows the pager instead of the click. The static RankActivity.edition
 * picks the first tab once the view is built, and pktype has to be set before onCreateView because
 * it is only read when the pages are created.
 */
package com.valvanex.cczhushou.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valvanex.cczhushou.R;
import com.valvanex.cczhushou.ui.RankActivity;

import java.util.ArrayList;
import java.util.List;

public class RankFragment extends BaseFragment implements View.OnClickListener {
    private TextView tab,distab,h5tab,tab4;
    private ViewPager viewPager;

    /**
     * Defaults to empty and is read only in initView, so a change made after the pages exist never
     * reaches them.
     */
    private String pktype ="";

    /**
     * Sets pktype on the new instance directly before it is attached, so initView sees the value
     * when the view is first built.
     */
    public static RankFragment getInstance(String pktype){
        RankFragment rankFragment = new RankFragment();
        rankFragment.setPktype(pktype);
        return rankFragment;
    }
    /**
     * Has an effect only if called before onCreateView, because the pages copy the value when they
     * are built.
     */
    public void setPktype(String pktype) {
        this.pktype = pktype;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout must be inflated before initView, because every view lookup there goes
        // through fragment_view.
        fragment_view = inflater.inflate(R.layout.fragment_rank,container,false);
        initView();

        // RankActivity.edition picks the starting tab. Only "0" to "3" map to a page. Any other
        // value clicks no tab, and the pager stays on its first page.
        // performClick goes through onClick to setCurrentItem, so the tabs and the pager must
        // already exist from initView.
        switch (RankActivity.edition) {
            case "0":
                tab.performClick();
                break;
            case "1":
                distab.performClick();
                break;
            case "2":
                h5tab.performClick();
                break;
            case "3":
                tab4.performClick();
                break;
        }
        return fragment_view;
    }

    private void initView() {
        tab = fragment_view.findViewById(R.id.bt_tab);
        distab = fragment_view.findViewById(R.id.dis_tab);
        h5tab = fragment_view.findViewById(R.id.h5_tab);
        tab4 = fragment_view.findViewById(R.id.tab_4);

        // All four tabs share onClick, which tells them apart by view id.
        tab.setOnClickListener(this);
        h5tab.setOnClickListener(this);
        distab.setOnClickListener(this);
        tab4.setOnClickListener(this);
        viewPager = (ViewPager) fragment_view.findViewById(R.id.rank_viewpager);
        List<Fragment> datas = new ArrayList<>();

        // The order of this list fixes the page indices 0 to 3 that onClick and highlightTab rely on.
        // Reordering it breaks the tab-to-page mapping.
        datas.add(RankNewFragment.getInstance(BT,pktype));
        datas.add(RankNewFragment.getInstance(discount,pktype));
        datas.add(RankNewFragment.getInstance(H5,pktype));
        // The fourth page passes the literal "3" as its category, unlike the named values used by
        // the other three pages.
        datas.add(RankNewFragment.getInstance("3",pktype));

        // getChildFragmentManager is used because the pages are nested inside this fragment.
        FragmentAdapter adapter = new FragmentAdapter(getChildFragmentManager(),datas);
        viewPager.setAdapter(adapter);
        // highlightTab is driven by onPageScrolled, whose position is the leftmost visible page.
        // During a swipe from page 0 to page 1 it keeps reporting 0, and it switches to 1 once
        // page 1 fills the view. onPageSelected and onPageScrollStateChanged do nothing.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                highlightTab(position);
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    /**
     * 高亮当前页对应的标签
     */
    public void highlightTab(int position) {
        // Each case restyles all four tabs, giving the chosen one kf_press_bg and the "#ffff802f"
        // text and the others kf_normal_bg and "#ff99a6a0", so no earlier highlight is left
        // behind. A position outside 0 to 3 changes nothing.
        switch (position) {
            case 0:
                tab.setBackground(getResources().getDrawable(R.drawable.kf_press_bg));
                distab.setBackground(getResources().getDrawable(R.drawable.kf_normal_bg));
                h5tab.setBackground(getResources().getDrawable(R.drawable.kf_normal_bg));
                h5tab.setTextColor(Color.parseColor("#ff99a6a0"));
                tab.setTextColor(Color.parseColor("#ffff802f"));
                distab.setTextColor(Color.parseColor("#ff99a6a0"));
                tab4.setBackground(getResources().getDrawable(R.drawable.kf_normal_bg));
                tab4.setTextColor(Color.parseColor("#ff99a6a0"));
                break;
            case 1:
                tab.setBackground(getResources().getDrawable(R.drawable.kf_normal_bg));
                distab.setBackground(getResources().getDrawable(R.drawable.kf_press_bg));
                h5tab.setBackground(getResources().getDrawable(R.drawable.kf_normal_bg));
                tab.setTextColor(Color.parseColor("#ff99a6a0"));
                distab.setTextColor(Color.parseColor("#ffff802f"));
                h5tab.setTextColor(Color.parseColor("#ff99a6a0"));
                tab4.setBackground(getResources().getDrawable(R.drawable.kf_normal_bg));
                tab4.setTextColor(Color.parseColor("#ff99a6a0"));
                break;
            case 2:
                tab.setBackground(getResources().getDrawable(R.drawable.kf_normal_bg));
                distab.setBackground(getResources().getDrawable(R.drawable.kf_normal_bg));
                h5tab.setBackground(getResources().getDrawable(R.drawable.kf_press_bg));
                tab.setTextColor(Color.parseColor("#ff99a6a0"));
                distab.setTextColor(Color.parseColor("#ff99a6a0"));
                h5tab.setTextColor(Color.parseColor("#ffff802f"));
                tab4.setBackground(getResources().getDrawable(R.drawable.kf_normal_bg));
                tab4.setTextColor(Color.parseColor("#ff99a6a0"));
                break;
            case 3:
                tab.setBackground(getResources().getDrawable(R.drawable.kf_normal_bg));
                distab.setBackground(getResources().getDrawable(R.drawable.kf_normal_bg));
                h5tab.setBackground(getResources().getDrawable(R.drawable.kf_normal_bg));
                tab4.setBackground(getResources().getDrawable(R.drawable.kf_press_bg));
                tab.setTextColor(Color.parseColor("#ff99a6a0"));
                distab.setTextColor(Color.parseColor("#ff99a6a0"));
                h5tab.setTextColor(Color.parseColor("#ff99a6a0"));
                tab4.setTextColor(Color.parseColor("#ffff802f"));
                break;
        }
    }

    @Override
    public void onClick(View view) {
        // The indices must match the order of the page list in initView. The move itself goes
        // through setCurrentItem, and the highlight follows from the scroll callback.
        switch (view.getId()) {
            case R.id.bt_tab:
                viewPager.setCurrentItem(0);
                break;
            case R.id.dis_tab:
                viewPager.setCurrentItem(1);
                break;
            case R.id.h5_tab:
                viewPager.setCurrentItem(2);
                break;
            case R.id.tab_4:
                viewPager.setCurrentItem(3);
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Serves pages by index from the list it is given, and its count is the list size, which is
     * four here. FragmentPagerAdapter calls getItem only for a page whose fragment the manager
     * does not already hold.
     */
    class FragmentAdapter extends FragmentPagerAdapter {
        private List<Fragment> fragmentList;
        public FragmentAdapter(FragmentManager fm, List<Fragment> fragmentList) {
            super(fm);
            this.fragmentList = fragmentList;
        }
        @Override
        public Fragment getItem(int position) {
            return fragmentList.get(position);
        }
        @Override
        public int getCount() {
            return fragmentList.size();
        }
    }

}
