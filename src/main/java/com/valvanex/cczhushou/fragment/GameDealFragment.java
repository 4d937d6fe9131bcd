/*
 * Shows a game's 交易 tab as one centred line of text that says no deals are listed. The factory
 * packs the game name into the arguments bundle, so the system can rebuild the fragment with it.
 */
package com.valvanex.cczhushou.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The game detail's 交易 tab: a plain page.
 */
public class GameDealFragment extends Fragment {

    /**
     * Use this instead of the bare constructor, because arguments set through setArguments survive
     * the fragment being recreated after a configuration change or process death.
     */
    public static GameDealFragment getInstance(String gameName) {
        GameDealFragment fragment = new GameDealFragment();
        Bundle args = new Bundle();
        args.putString("gameName", gameName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built in code, so no layout resource is inflated and the container is not
        // used.
        TextView view = new TextView(getActivity());
        view.setGravity(Gravity.CENTER);
        view.setText("暂无交易");
        return view;
    }
}
