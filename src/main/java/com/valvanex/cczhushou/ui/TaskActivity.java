/*
 * Runs the task hub screen with four entries. The daily and new-user entries both open
 * TaskClassifyActivity, with taskType 1 or 2. The sign-in entry opens QianDaoActivity and the game
 * entry opens TaskTryActivity. The back icon finishes the screen, and the status bar is made
 * transparent with light text.
 */
package com.valvanex.cczhushou.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.ImageView;

import com.gyf.barlibrary.ImmersionBar;
import com.valvanex.cczhushou.R;

public class TaskActivity extends BaseActivity implements View.OnClickListener {

    private ConstraintLayout cl_daily;
    private ConstraintLayout cl_new;
    private ConstraintLayout cl_sign;
    private ConstraintLayout cl_game;
    private ImageView iv_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task);
        initView();
        ImmersionBar.with(this).statusBarColor(R.color.common_transparent).statusBarDarkFont(false).init();
    }

    private void initView() {
        iv_back = findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        cl_daily = findViewById(R.id.cl_daily);
        cl_daily.setOnClickListener(this);
        cl_new = findViewById(R.id.cl_new);
        cl_new.setOnClickListener(this);
        cl_sign = findViewById(R.id.cl_sign);
        cl_sign.setOnClickListener(this);
        cl_game = findViewById(R.id.cl_game);
        cl_game.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The intent is built on every click but only started for the two entries that put a
        // taskType into it. The other two entries start their own intents.
        Intent intent = new Intent(this, TaskClassifyActivity.class);
        switch (v.getId()) {
            case R.id.cl_daily:
                intent.putExtra("taskType", 1);
                startActivity(intent);
                break;
            case R.id.cl_new:
                intent.putExtra("taskType", 2);
                startActivity(intent);
                break;
            case R.id.cl_sign:
                startActivity(new Intent(this, QianDaoActivity.class));
                break;
            case R.id.cl_game:
                startActivity(new Intent(this, TaskTryActivity.class));
                break;
        }
    }
}
