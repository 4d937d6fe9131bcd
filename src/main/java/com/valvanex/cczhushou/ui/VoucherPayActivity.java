/*
 * Shows the plain layout with nothing in it but the title 代金券, which is set through initTitle.
 */
package com.valvanex.cczhushou.ui;

import android.os.Bundle;

import com.valvanex.cczhushou.R;

/**
 * The 代金券 screen: its title, and back.
 */
public class VoucherPayActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plain);
        initTitle("代金券");
    }
}
