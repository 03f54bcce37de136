// Stand-in for ByteDance AppLog (com.bytedance.applog), the ad-attribution reporter. Sends
// nothing: it records what it is given in public statics so a test can read them.
package com.bytedance.applog;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class AppLog {

    public static InitConfig initConfig;
    /** One entry per call, e.g. "onResume" or "onPause". */
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    public static void init(Context context, InitConfig config) {
        initConfig = config;
        calls.add("init " + Arrays.asList(config.appId, config.channel));
    }

    public static void onResume(Context context) {
        calls.add("onResume");
    }

    public static void onPause(Context context) {
        calls.add("onPause");
    }
}
