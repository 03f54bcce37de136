package com.beldano.sdk.callback;

/**
 * 游戏接管实名弹窗时的回调
 */
public interface ShowAuthNameListener {

    /**
     * @param show  需要显示实名认证
     * @param isPay 是否由支付触发
     */
    void showAuthName(boolean show, boolean isPay);
}
