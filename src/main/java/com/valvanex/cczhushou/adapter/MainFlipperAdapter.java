/*
 * Turns a list of strings into single-line TextViews, one per position, and reuses the view it is
 * given when there is one.
 */
package com.valvanex.cczhushou.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * The home's marquee lines, one per page of the flipper.
 */
public class MainFlipperAdapter extends BaseAdapter {
    private final List<String> lines;
    private final Context context;

    public MainFlipperAdapter(List<String> lines, Context context) {
        this.lines = lines;
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so no item or view is asked for.
        return lines == null ? 0 : lines.size();
    }

    @Override
    public Object getItem(int position) {
        return lines.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is a view that this method returned earlier, so the cast to TextView holds.
        TextView view = convertView == null ? new TextView(context) : (TextView) convertView;
        view.setSingleLine();
        view.setText(lines.get(position));
        return view;
    }
}
