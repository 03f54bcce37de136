/*
 * Adds nothing to LinearLayoutManager; both constructors pass straight through.
 */
package com.beldano.sdk.ui.view.recycler;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * SDK 列表用的线性布局管理器
 */
public class SyLinearLayoutManager extends LinearLayoutManager {

    public SyLinearLayoutManager(Context context) {
        super(context);
    }

    /**
     * orientation is HORIZONTAL or VERTICAL; reverseLayout lays the items out from the end.
     */
    public SyLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }
}
