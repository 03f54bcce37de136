/*
 * Looks up resource ids by name through Resources.getIdentifier in the context's own package. Each
 * typed getter passes its type string to one private lookup, which logs a name it cannot find and
 * returns 0. getString reads a string by name through NorviTor.mApplication.
 */
package com.beldano.sdk.util;

import android.content.Context;

import com.beldano.sdk.NorviTor;

/**
 * 按名称查找资源 id（资源随宿主应用打包，所以在 context 的包名下查找）。
 */
public class ResourceUtil {

    private static int getIdentifier(Context context, String name, String type) {
        int id = context.getResources().getIdentifier(name, type, context.getPackageName());
        // 0 is getIdentifier's not-found result; it is returned as is, so callers must handle it.
        if (id == 0) LogTool.e("资源不存在：" + type + "/" + name);
        return id;
    }

    public static int getId(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    public static int getLayoutId(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    public static int getStringId(Context context, String name) {
        return getIdentifier(context, name, "string");
    }

    public static int getDrawableId(Context context, String name) {
        return getIdentifier(context, name, "drawable");
    }

    public static int getColorId(Context context, String name) {
        return getIdentifier(context, name, "color");
    }

    public static int getStyleId(Context context, String name) {
        return getIdentifier(context, name, "style");
    }

    public static int getAnimId(Context context, String name) {
        return getIdentifier(context, name, "anim");
    }

    /** 按名称取 SDK 的文字 */
    public static String getString(String name) {
        // Throws NullPointerException if mApplication is still null; an unknown name gives id 0,
        // and getString then throws Resources.NotFoundException.
        Context context = NorviTor.mApplication;
        return context.getString(getStringId(context, name));
    }
}
