/*
 * Adds nothing to GridLayoutManager; spanCount is the number of columns in the default vertical
 * orientation.
 */
package com.beldano.sdk.ui.view.recycler;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

/**
 * SDK 列表用的网格布局管理器
 */
public class SyGridLayoutManager extends GridLayoutManager {

    public SyGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }
}
