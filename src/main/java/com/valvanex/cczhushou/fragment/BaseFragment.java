package com.valvanex.cczhushou.fragment;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;

/**
 * A fragment whose subclass inflates fragment_view; context is the host activity.
 */
public class BaseFragment extends Fragment {
    /** The server's edition codes. */
    public static final String BT = "0";
    public static final String discount = "1";
    public static final String H5 = "2";

    protected View fragment_view;
    protected Activity context;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = getActivity();
    }
}
