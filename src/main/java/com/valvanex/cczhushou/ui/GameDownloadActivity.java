/*
 * Lists every task in OkDownload's task map, and rebuilds the list from the map each time the
 * screen resumes. A row shows the game name from the task's extra1, then either a finished or
 * paused label or the percent done. A tap passes the task's tag to
 * GameDetailsLIActivity.startSelf.
 */
package com.valvanex.cczhushou.ui;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lzy.okgo.model.Progress;
import com.lzy.okserver.OkDownload;
import com.lzy.okserver.download.DownloadTask;
import com.valvanex.cczhushou.R;
import com.valvanex.cczhushou.domain.ApkModel;

import java.util.ArrayList;

/**
 * The 下载管理 screen: the downloads the box holds, each game's name and state; a tap opens the game.
 */
public class GameDownloadActivity extends BaseActivity {
    private BaseQuickAdapter<DownloadTask, BaseViewHolder> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plain);
        initTitle("下载管理");
        RecyclerView recyclerView = new RecyclerView(this);
        ((FrameLayout) findViewById(R.id.container)).addView(recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new BaseQuickAdapter<DownloadTask, BaseViewHolder>(R.layout.item_game_activity, new ArrayList<DownloadTask>()) {
            @Override
            protected void convert(BaseViewHolder helper, DownloadTask task) {
                Progress progress = task.progress;
                // extra1 must hold an ApkModel, or this line throws. Other states show fraction as
                // a whole percent, so 0.456 shows as "46%".
                helper.setText(R.id.tv_name, ((ApkModel) progress.extra1).name).setText(R.id.tv_info,
                        progress.status == Progress.FINISH ? "已完成" : progress.status == Progress.PAUSE ? "已暂停"
                                : String.format("%.0f%%", progress.fraction * 100));
            }
        };
        adapter.bindToRecyclerView(recyclerView);
        adapter.setEmptyView(R.layout.view_empty);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter baseAdapter, View view, int position) {
                GameDetailsLIActivity.startSelf(context, adapter.getItem(position).progress.tag);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The map's values are copied into a new list, so the adapter does not hold the map's own
        // collection.
        adapter.setNewData(new ArrayList<>(OkDownload.getInstance().getTaskMap().values()));
    }
}
