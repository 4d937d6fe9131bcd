/*
 * Shows the plain layout with nothing in it but the title 视频, which is set through initTitle from
 * the shared BaseActivity.
 */
package com.valvanex.cczhushou.ui.video;

import android.os.Bundle;

import com.valvanex.cczhushou.R;
import com.valvanex.cczhushou.ui.BaseActivity;

/**
 * The 视频 screen: its title, and back.
 */
public class VideoActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plain);
        initTitle("视频");
    }
}
