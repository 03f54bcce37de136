/*
 * The default onItemClick does nothing, so clicks are ignored unless a subclass overrides it.
 */
package com.beldano.sdk.ui.view.recycler;

import android.support.v7.widget.RecyclerView;

/**
 * 列表条目点击回调：适配器把点击位置、条目数据、点击类型(tag)和 ViewHolder 交给 onItemClick，
 * 使用方按需覆写。
 */
public class RecyclerItemCallback<T, VH extends RecyclerView.ViewHolder> {

    public void onItemClick(int position, T model, int tag, VH holder) {
    }
}
