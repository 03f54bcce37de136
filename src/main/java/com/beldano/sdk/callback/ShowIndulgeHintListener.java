/*
 * One no-argument callback, used when the game shows its own anti-addiction hint.
 */
package com.beldano.sdk.callback;

/**
 * 游戏接管防沉迷提示时的回调
 */
public interface ShowIndulgeHintListener {

    void showIndulgeHint();
}
