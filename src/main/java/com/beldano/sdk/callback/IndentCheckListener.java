/*
 * One no-argument callback, fired when an order passes the validity check.
 */
package com.beldano.sdk.callback;

/**
 * 订单合法性检查通过回调
 */
public interface IndentCheckListener {

    void onSuccess();
}
