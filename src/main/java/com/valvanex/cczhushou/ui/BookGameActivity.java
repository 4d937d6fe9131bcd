/*
 * Lists the games open for booking in a RecyclerView. The list is fetched again each time the
 * screen resumes, so a booking made in the game screen shows when the user comes back. A tap opens
 * GameDetailsLIActivity with the game's id and a book flag of "1" or "0".
 */
package com.valvanex.cczhushou.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.valvanex.cczhushou.R;
import com.valvanex.cczhushou.adapter.GameAdapter;
import com.valvanex.cczhushou.domain.AllGameResult;
import com.valvanex.cczhushou.network.NetWork;
import com.valvanex.cczhushou.network.OkHttpClientManager;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

/**
 * The games open for booking; a tap opens the game with whether this user booked it.
 */
public class BookGameActivity extends BaseActivity {
    private GameAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plain);
        initTitle("预约游戏");
        RecyclerView recyclerView = new RecyclerView(this);
        ((FrameLayout) findViewById(R.id.container)).addView(recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The list starts empty, so the empty view shows until the first answer arrives.
        adapter = new GameAdapter(R.layout.game_item, new ArrayList<AllGameResult.ListsBean>());
        // Binding has to come before setEmptyView, which needs the RecyclerView to inflate the
        // empty layout into.
        adapter.bindToRecyclerView(recyclerView);
        adapter.setEmptyView(R.layout.view_empty);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter baseAdapter, View view, int position) {
                AllGameResult.ListsBean bean = adapter.getItem(position);
                Intent intent = new Intent(context, GameDetailsLIActivity.class);
                intent.putExtra("gid", bean.getId());
                // Any book value other than exactly "1", including null, is passed on as "0".
                intent.putExtra("book", "1".equals(bean.getBook()) ? "1" : "0");
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching in onResume, not onCreate, refreshes the booked marks after the user returns
        // from a game.
        NetWork.getInstance().requestBookGameUrl(new OkHttpClientManager.ResultCallback<List<AllGameResult.ListsBean>>() {
            @Override
            public void onError(Request request, Exception e) {
            }

            @Override
            public void onResponse(List<AllGameResult.ListsBean> response) {
                // The callback runs on the main thread, so the adapter's whole list can be
                // replaced here directly.
                adapter.setNewData(response);
            }
        });
    }
}
