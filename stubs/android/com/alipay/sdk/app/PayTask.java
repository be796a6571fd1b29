/*
 * Plain stand-in for the Alipay SDK's PayTask (a payment service that is not rebuilt here; the served SDK
 * would reach Alipay's gateway). Every payment answers unpaid: the user cancelled.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("memo", "用户取消");
        result.put("result", "");
        return result;
    }
}
