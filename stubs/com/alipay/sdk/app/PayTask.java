// Stand-in for Alipay's PayTask (com.alipay.sdk:alipaysdk-android), which no Maven registry
// serves. Billing stand-in: no payment is ever made; every call answers resultStatus "6001"
// (the user cancelled). The order strings it was given are recorded for tests.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PayTask {

    /** Every orderInfo passed to payV2, in call order. */
    public static final List<String> orders = Collections.synchronizedList(new ArrayList<String>());

    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        orders.add(orderInfo);
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "用户中途取消");
        return result;
    }
}
