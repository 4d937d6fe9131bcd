/*
 * Hosts a RebateApplyFragment under the title 申请返利. It is added only on first creation, so a
 * restored screen keeps the fragment it already has.
 */
package com.valvanex.cczhushou.ui;

import android.os.Bundle;

import com.valvanex.cczhushou.R;
import com.valvanex.cczhushou.fragment.RebateApplyFragment;

public class RebateActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plain);
        initTitle("申请返利");
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container, new RebateApplyFragment()).commit();
        }
    }
}
