// Stand-in for Tencent GDT's ActionUtils (com.qq.gdt.action), the standard-event reporter.
// Sends nothing: each event is recorded as "name [arguments]" for tests to read.
package com.qq.gdt.action;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ActionUtils {

    public static final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    public static void onLogin(String method, boolean isSuccess) {
        events.add("onLogin " + Arrays.asList(method, isSuccess));
    }

    public static void onRegister(String method, boolean isSuccess) {
        events.add("onRegister " + Arrays.asList(method, isSuccess));
    }

    public static void onPurchase(String type, String name, String id, int num, String channel,
                                  String currency, int value, boolean isSuccess) {
        events.add("onPurchase " + Arrays.asList(type, name, id, num, channel, currency, value, isSuccess));
    }
}
