package com.valvanex.cczhushou.ui;

import android.os.Bundle;

import com.valvanex.cczhushou.R;

/**
 * The task list screen (taskType 1 daily, 2 newcomer): its title, and back.
 */
public class TaskClassifyActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plain);
        initTitle(getIntent().getIntExtra("taskType", 1) == 2 ? "新手任务" : "日常任务");
    }
}
