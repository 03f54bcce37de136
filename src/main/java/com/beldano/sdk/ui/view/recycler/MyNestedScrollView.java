/*
 * Adds no behaviour to NestedScrollView; both constructors pass straight through.
 */
package com.beldano.sdk.ui.view.recycler;

import android.content.Context;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;

/**
 * 包裹账号下拉列表的滚动容器（布局里按类名使用）
 */
public class MyNestedScrollView extends NestedScrollView {

    public MyNestedScrollView(Context context) {
        super(context);
    }

    /**
     * Called when the view is inflated from XML.
     */
    public MyNestedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
