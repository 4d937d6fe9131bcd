package com.valvanex.cczhushou.util;

import android.app.Activity;
import android.os.CountDownTimer;
import android.widget.Button;

/**
 * Counts down on a code button: it is disabled and shows the seconds left, then asks again.
 */
public class CountDownTimerUtils extends CountDownTimer {
    private final Button button;

    public CountDownTimerUtils(Activity activity, Button button, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.button = button;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        button.setEnabled(false);
        button.setText((millisUntilFinished + 999) / 1000 + "秒后重新获取");
    }

    @Override
    public void onFinish() {
        button.setEnabled(true);
        button.setText("重新获取验证码");
    }
}
