package com.valvanex.cczhushou.ui;

import android.os.Bundle;
import android.view.View;

import com.valvanex.cczhushou.R;
import com.valvanex.cczhushou.fragment.GameFragment;
import com.valvanex.cczhushou.util.MyApplication;
import com.valvanex.cczhushou.util.Util;

/**
 * The home screen: the BT edition's game tab, with the ways to the settings and the VIP plans.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        findViewById(R.id.main_setting).setOnClickListener(this);
        findViewById(R.id.main_vip).setOnClickListener(this);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.main_container, GameFragment.getInstance(BT))
                    .commit();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_setting:
                Util.skip(this, SettingActivity.class);
                break;
            case R.id.main_vip:
                // As with the vouchers: logged out, the login screen opens over the VIP screen.
                Util.skip(this, VIPActivity.class);
                if (!MyApplication.isLogined) {
                    Util.skip(this, LoginActivityOld.class);
                }
                break;
        }
    }
}
