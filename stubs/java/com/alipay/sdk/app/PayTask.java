// Billing stand-in for the Alipay SDK (com.alipay.sdk.app): only the members this app calls.
// There is no payment service here: every payment answers unpaid (resultStatus "6001", the user
// cancelled), unless a test has set testAnswer.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    /** Only tests set this; when not null, payV2 answers a copy of it instead of "unpaid". */
    public static volatile Map<String, String> testAnswer;

    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> answer = testAnswer;
        if (answer != null) {
            return new HashMap<>(answer);
        }
        Map<String, String> unpaid = new HashMap<>();
        unpaid.put("resultStatus", "6001");
        unpaid.put("memo", "用户中途取消");
        unpaid.put("result", "");
        return unpaid;
    }
}
