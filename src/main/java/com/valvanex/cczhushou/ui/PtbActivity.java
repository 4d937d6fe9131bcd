/*
 * Shows the plain layout with nothing in it but the title 平台币充值, which is set through initTitle.
 */
package com.valvanex.cczhushou.ui;

import android.os.Bundle;

import com.valvanex.cczhushou.R;

/**
 * The 平台币充值 screen: its title, and back.
 */
public class PtbActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plain);
        initTitle("平台币充值");
    }
}
