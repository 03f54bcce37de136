// Stand-in for Tencent MMKV (com.tencent:mmkv), whose native library cannot load on the JVM.
// A working key-value store over SharedPreferences: one preferences file per MMKV id, written
// with apply(), so a value reads back at once. Only the members the SDK calls are here.
package com.tencent.mmkv;

import android.content.Context;
import android.content.SharedPreferences;

public class MMKV {

    private static final String DEFAULT_ID = "mmkv.default";
    private static Context context;

    private final String mmapID;

    private MMKV(String mmapID) {
        this.mmapID = mmapID;
    }

    /**
     * Keeps the application context; must run before the first read or write.
     */
    public static String initialize(Context ctx) {
        context = ctx.getApplicationContext();
        return context.getFilesDir().getAbsolutePath() + "/mmkv";
    }

    /**
     * The instance binds to its file on first use, so it may be created before initialize.
     */
    public static MMKV defaultMMKV() {
        return new MMKV(DEFAULT_ID);
    }

    private SharedPreferences prefs() {
        if (context == null) {
            throw new IllegalStateException("You should Call MMKV.initialize() first.");
        }
        return context.getSharedPreferences("mmkv_" + mmapID, Context.MODE_PRIVATE);
    }

    public String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public MMKV putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
        return this;
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public MMKV putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
        return this;
    }

    public int getInt(String key, int defValue) {
        return prefs().getInt(key, defValue);
    }

    public MMKV putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
        return this;
    }

    public long getLong(String key, long defValue) {
        return prefs().getLong(key, defValue);
    }

    public MMKV putLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
        return this;
    }

    public MMKV remove(String key) {
        prefs().edit().remove(key).apply();
        return this;
    }
}
