/*
 * Hosts RankFragment in the plain layout. The int extra type picks both the title and the
 * fragment's argument: 0 gives 排行榜 and "0", any other value gives 新游. The edition travels through
 * a static field that startSelf sets just before the screen starts.
 */
package com.valvanex.cczhushou.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.valvanex.cczhushou.R;
import com.valvanex.cczhushou.fragment.RankFragment;

/**
 * The ranks: type 0 by downloads, type 1 the newest; RankFragment starts on the tab of edition.
 */
public class RankActivity extends BaseActivity {
    /** The edition whose tab RankFragment opens on. */
    public static String edition = BT;

    public static void startSelf(Context context, int type, String edition) {
        // The edition is held statically, not in the Intent, so a later call overwrites it, and a
        // recreated process starts again from BT.
        RankActivity.edition = edition;
        Intent intent = new Intent(context, RankActivity.class);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plain);
        // A missing extra counts as 0, the ranking by downloads.
        int type = getIntent().getIntExtra("type", 0);
        initTitle(type == 0 ? "排行榜" : "新游");
        // The fragment is added only on first creation, because after a restore the
        // FragmentManager brings back the existing RankFragment and a second add would stack
        // another one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, RankFragment.getInstance(String.valueOf(type)))
                    .commit();
        }
    }
}
