// Stand-in for the Alipay SDK's auth/pay task (the SDK cannot be had and no real payment is
// possible here): every request ends unpaid.
package com.alipay.sdk.app;

import android.app.Activity;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Answers every payment request as not completed: resultStatus "6001" (user cancelled).
 */
public class AuthTask {
    private static final String TAG = "AuthTask";

    private final Activity activity;

    public AuthTask(Activity activity) {
        this.activity = activity;
    }

    /**
     * Runs the payment for the signed order string. Blocking; call it off the main thread.
     * Returns the keys resultStatus, result and memo.
     */
    public Map<String, String> authV2(String info, boolean showLoading) {
        Log.i(TAG, "authV2 from " + (activity == null ? "null" : activity.getClass().getSimpleName())
                + ": no payment possible, answering unpaid");
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "支付未完成");
        return result;
    }
}
