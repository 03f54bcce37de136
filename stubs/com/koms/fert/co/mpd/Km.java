// Stand-in for the third-party Km component (com.koms.fert.co.mpd), which no Maven registry
// serves. It only records what load() is given, so a test can read it; nothing is loaded.
package com.koms.fert.co.mpd;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Km {

    private static final Km INSTANCE = new Km();

    /** Every id passed to load(), in call order. */
    public static final List<String> loadedIds = Collections.synchronizedList(new ArrayList<String>());
    public static Context context;

    public static Km getInstance() {
        return INSTANCE;
    }

    public void load(Context ctx, String id) {
        context = ctx;
        loadedIds.add(id);
    }
}
