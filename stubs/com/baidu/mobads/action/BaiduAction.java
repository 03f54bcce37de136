// Stand-in for Baidu's BaiduAction (com.baidu.mobads.action), the ad-attribution reporter.
// Sends nothing: it records what it is given in public statics so a test can read them.
package com.baidu.mobads.action;

import android.content.Context;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class BaiduAction {

    public static boolean printLog;
    public static long userActionSetId;
    public static String appSecretKey;
    public static int activateInterval;
    public static int privacyStatus;
    /** Each action as "TYPE" or "TYPE {json}", in call order. */
    public static final List<String> actions = Collections.synchronizedList(new ArrayList<String>());
    /** Each permission result as "requestCode [permissions] [grants]". */
    public static final List<String> permissionResults = Collections.synchronizedList(new ArrayList<String>());

    public static void setPrintLog(boolean print) {
        printLog = print;
    }

    public static void init(Context context, long actionSetId, String secretKey) {
        userActionSetId = actionSetId;
        appSecretKey = secretKey;
    }

    public static void setActivateInterval(Context context, int days) {
        activateInterval = days;
    }

    public static void setPrivacyStatus(int status) {
        privacyStatus = status;
    }

    public static void logAction(String type) {
        actions.add(type);
    }

    public static void logAction(String type, JSONObject data) {
        actions.add(type + " " + data);
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        permissionResults.add(requestCode + " " + Arrays.toString(permissions) + " " + Arrays.toString(grantResults));
    }
}
