/*
 * Base for fragments whose subclass names a layout id and supplies a setup hook. onCreateView
 * inflates that layout, keeps its root, and passes it to dealView before returning it. Subclasses
 * can then look up views through this class's findViewById.
 */
package com.valvanex.cczhushou.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A fragment that inflates the layout its subclass names and lets it set up the views.
 */
public abstract class WishesBaseFragment extends Fragment {
    protected Context mContext;
    private View rootView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept so subclasses have a Context from attach onward, even before their views exist.
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(setLayout(), container, false);
        dealView(rootView);
        return rootView;
    }

    /**
     * This only works after onCreateView has set rootView. Called earlier, rootView is null and
     * this throws.
     */
    protected View findViewById(int id) {
        return rootView.findViewById(id);
    }

    protected abstract int setLayout();

    protected abstract void dealView(View v);
}
