/*
 * Shows the plain layout with nothing in it but the title 试玩任务, which is set through initTitle.
 */
package com.valvanex.cczhushou.ui;

import android.os.Bundle;

import com.valvanex.cczhushou.R;

/**
 * The 试玩任务 screen: its title, and back.
 */
public class TaskTryActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plain);
        initTitle("试玩任务");
    }
}
