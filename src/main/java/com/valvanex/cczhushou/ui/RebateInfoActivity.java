/*
 * Shows one rebate record as plain text. startSelf packs the fields into Intent extras, and
 * onCreate joins the account, game, date, amount and note into labelled lines inside a padded
 * TextView in the plain layout's container.
 */
package com.valvanex.cczhushou.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.valvanex.cczhushou.R;

/**
 * One rebate record, as it was given.
 */
public class RebateInfoActivity extends BaseActivity {

    public static void startSelf(Context context, String username, String date, String gid, String addition,
                                 String userAmount, String gamename) {
        Intent intent = new Intent(context, RebateInfoActivity.class);
        intent.putExtra("username", username);
        intent.putExtra("date", date);
        intent.putExtra("gid", gid);
        intent.putExtra("addition", addition);
        // The key is user_amount, not the parameter's name, and onCreate reads this same key back.
        intent.putExtra("user_amount", userAmount);
        intent.putExtra("gamename", gamename);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plain);
        initTitle("返利详情");
        Intent intent = getIntent();
        TextView text = new TextView(this);
        // This turns 16 dp into pixels using the screen density, so density 2.0 gives 32 px; the
        // cast truncates any fraction.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        text.setPadding(padding, padding, padding, padding);
        // A missing extra is null, and string concatenation prints it as the text null; 元 is
        // appended to the amount.
        text.setText("账号：" + intent.getStringExtra("username")
                + "\n游戏：" + intent.getStringExtra("gamename")
                + "\n充值日期：" + intent.getStringExtra("date")
                + "\n充值金额：" + intent.getStringExtra("user_amount") + "元"
                + "\n返利说明：" + intent.getStringExtra("addition"));
        ((FrameLayout) findViewById(R.id.container)).addView(text);
    }
}
