// Stand-in for ByteDance AppLog's GameReportHelper (com.bytedance.applog), the game event
// reporter. Sends nothing: each event is recorded as "name [arguments]" for tests to read.
package com.bytedance.applog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class GameReportHelper {

    public static final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    public static void onEventLogin(String method, boolean isSuccess) {
        events.add("onEventLogin " + Arrays.asList(method, isSuccess));
    }

    public static void onEventRegister(String method, boolean isSuccess) {
        events.add("onEventRegister " + Arrays.asList(method, isSuccess));
    }

    public static void onEventPurchase(String type, String name, String id, int num, String channel,
                                       String currency, boolean isSuccess, int amount) {
        events.add("onEventPurchase " + Arrays.asList(type, name, id, num, channel, currency, isSuccess, amount));
    }
}
