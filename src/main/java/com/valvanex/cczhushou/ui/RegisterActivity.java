/*
 * Hosts PhoneFragment under the title 注册, added only on first creation. The login screen opens it
 * for a result with request code 100 and closes itself when the result 200 comes back, as the
 * tests show.
 */
package com.valvanex.cczhushou.ui;

import android.os.Bundle;

import com.valvanex.cczhushou.R;
import com.valvanex.cczhushou.fragment.PhoneFragment;

/**
 * Registration by phone; PhoneFragment sets the result and closes it.
 */
public class RegisterActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plain);
        initTitle("注册");
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container, new PhoneFragment()).commit();
        }
    }
}
