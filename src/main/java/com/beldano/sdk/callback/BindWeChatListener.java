package com.beldano.sdk.callback;

/**
 * 绑定微信回调
 */
public interface BindWeChatListener {

    /**
     * @param weixinInfo 绑定的微信信息
     */
    void bindSuccess(String weixinInfo);
}
