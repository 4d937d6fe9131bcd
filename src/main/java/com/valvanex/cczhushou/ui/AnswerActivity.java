/*
 * Shows a game's name with its question and answer counts. These are read from the sticky
 * GameDetail event on the default EventBus. If no such event is posted, or it has no c part, the
 * screen shows only its title bar and an empty text.
 */
package com.valvanex.cczhushou.ui;

import android.os.Bundle;
import android.text.Html;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.valvanex.cczhushou.R;
import com.valvanex.cczhushou.domain.GameDetail;

import org.greenrobot.eventbus.EventBus;

/**
 * Questions and answers of the game that the detail screen posted (sticky) before opening this.
 */
public class AnswerActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plain);
        initTitle("问答");
        // getStickyEvent only reads the event, so it stays posted after this screen closes.
        GameDetail detail = EventBus.getDefault().getStickyEvent(GameDetail.class);
        TextView text = new TextView(this);
        // 16 dp converted to pixels, so a screen with density 2 gets 32 pixels of padding.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        text.setPadding(padding, padding, padding, padding);
        if (detail != null && detail.getC() != null) {
            text.setText(Html.fromHtml(detail.getC().getGamename() + "<br/>" + getString(R.string.number_ask_answer,
                    detail.getC().getAsknum(), detail.getC().getAnswernum())));
        }
        ((FrameLayout) findViewById(R.id.container)).addView(text);
    }
}
