// Stand-in for Tencent GDT's GDTAction (com.qq.gdt.action), the ad-attribution reporter.
// Sends nothing: it records what it is given in public statics so a test can read them.
package com.qq.gdt.action;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class GDTAction {

    public static String userActionSetId;
    public static String appSecretKey;
    public static String channelId;
    public static String userUniqueId;
    /** Every action name passed to logAction, in call order. */
    public static final List<String> actions = Collections.synchronizedList(new ArrayList<String>());

    public static void init(Context context, String actionSetId, String secretKey, String channel) {
        userActionSetId = actionSetId;
        appSecretKey = secretKey;
        channelId = channel;
    }

    public static void logAction(String action) {
        actions.add(action);
    }

    public static void setUserUniqueId(String id) {
        userUniqueId = id;
    }
}
