package com.valvanex.cczhushou.view;

import android.content.Context;
import android.os.CountDownTimer;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * A code button: a click starts a 60-second countdown on it, during which it takes no clicks;
 * resetState() ends the countdown so that a new code can be asked for.
 */
public class CountdownView extends AppCompatTextView {
    private static final int SECONDS = 60;
    private CharSequence normalText;
    private CountDownTimer timer;

    public CountdownView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean performClick() {
        if (timer != null) {
            return false;
        }
        normalText = getText();
        timer = new CountDownTimer(SECONDS * 1000L, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                setText((millisUntilFinished + 999) / 1000 + "秒");
            }

            @Override
            public void onFinish() {
                resetState();
            }
        }.start();
        setEnabled(false);
        return super.performClick();
    }

    public void resetState() {
        if (timer != null) {
            timer.cancel();
            timer = null;
            setText(normalText);
        }
        setEnabled(true);
    }
}
