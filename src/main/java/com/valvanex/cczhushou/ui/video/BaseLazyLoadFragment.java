package com.valvanex.cczhushou.ui.video;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A fragment that sets up its views at once and loads its data once per view, when it is first
 * visible (in a ViewPager: when its page is shown, and again when the pager builds its view again).
 */
public abstract class BaseLazyLoadFragment extends Fragment {
    private View rootView;
    private boolean dataLoaded;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId(), container, false);
        dataLoaded = false;
        initView();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        loadOnce();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isResumed()) {
            loadOnce();
        }
    }

    private void loadOnce() {
        if (!dataLoaded && getUserVisibleHint() && rootView != null) {
            dataLoaded = true;
            initData();
        }
    }

    protected <T extends View> T findViewById(int id) {
        return rootView.findViewById(id);
    }

    public FragmentActivity getAttachActivity() {
        return getActivity();
    }

    protected abstract int getLayoutId();

    protected abstract void initView();

    protected abstract void initData();
}
