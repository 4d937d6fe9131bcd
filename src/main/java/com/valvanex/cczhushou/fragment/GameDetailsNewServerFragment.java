/*
 * Shows a game's 开服 tab as one centred line of text that says no server openings are listed. The
 * factory stores the game id in the arguments bundle so that it survives the system recreating the
 * fragment.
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
 * The game detail's 开服 tab: a plain page.
 */
public class GameDetailsNewServerFragment extends Fragment {

    public static GameDetailsNewServerFragment getInstance(String gid) {
        GameDetailsNewServerFragment fragment = new GameDetailsNewServerFragment();
        Bundle args = new Bundle();
        // The key is "gid", and any code reading it back from getArguments must use the same
        // string.
        args.putString("gid", gid);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is a single TextView made in code, so this fragment needs no layout file.
        TextView view = new TextView(getActivity());
        view.setGravity(Gravity.CENTER);
        view.setText("暂无开服信息");
        return view;
    }
}
