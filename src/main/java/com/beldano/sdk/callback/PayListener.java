package com.beldano.sdk.callback;

/**
 * 支付结果回调
 */
public interface PayListener {

    /**
     * 支付成功
     *
     * @param orderNum    CP方订单号
     * @param sdkOrderNum sdk订单号
     * @param payType     支付方式
     */
    void onSuccess(String orderNum, String sdkOrderNum, String payType);

    /**
     * 支付失败
     */
    void onFailed(String orderNum, String sdkOrderNum, String payType, String msg);

    /**
     * 支付流程结束
     */
    void onFinish();

    /**
     * 关闭支付弹窗
     */
    void onCancel(String orderNum);
}
