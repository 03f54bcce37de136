/*
 * Order data passed from the game into the pay flow. The public fields come from the caller. The
 * private fields are set during payment and hold the numeric amount, the coin and H5 flags, the
 * pay type, the SDK order number and a coupon.
 */
package com.beldano.sdk.bean;

import java.io.Serializable;

/**
 * 支付数据：游戏下单、平台币充值、H5充值都用它，下单后保存到本地用于查询订单状态。
 */
public class PayData implements Serializable {

    /**
     * 充值金额（元）
     */
    public String amount;
    /**
     * 使用代金券前的金额
     */
    public String original_amount;
    /**
     * 金额单位
     */
    public String amount_unit;
    /**
     * 扩展字段，原样回传
     */
    public String ext;
    public String goodsId;
    public String goodsName;
    public String goodsType;
    public int goodsNum;
    public String notify_url;
    /**
     * CP方订单号
     */
    public String orderNum;
    public String site_uid;

    private double amountDouble;
    private boolean coin;
    private boolean h5;
    private String payType;
    private String sdkOrderNum;
    private Coupon coupon;

    /**
     * 没有设置时取 amount 的数值，取到后不再跟随 amount 变化
     */
    public double getAmountDouble() {
        // Zero means not set, so each call parses again until it gets a non-zero value. For
        // example, amount "6.00" becomes 6.0 and is kept. amount "0" or text that cannot be parsed
        // leaves 0, and the parse is retried on the next call.
        if (amountDouble == 0 && amount != null) {
            try {
                amountDouble = Double.parseDouble(amount);
            } catch (NumberFormatException ignore) {
            }
        }
        return amountDouble;
    }

    /**
     * A value set here overrides amount. Setting 0 makes the next get parse amount again.
     */
    public void setAmountDouble(double amountDouble) {
        this.amountDouble = amountDouble;
    }

    /**
     * 是否平台币充值
     */
    public boolean isCoin() {
        return coin;
    }

    public void setCoin(boolean coin) {
        this.coin = coin;
    }

    /**
     * 是否H5发起的充值
     */
    public boolean isH5() {
        return h5;
    }

    public void setH5(boolean h5) {
        this.h5 = h5;
    }

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public String getSdkOrderNum() {
        return sdkOrderNum;
    }

    public void setSdkOrderNum(String sdkOrderNum) {
        this.sdkOrderNum = sdkOrderNum;
    }

    public Coupon getCoupon() {
        return coupon;
    }

    public void setCoupon(Coupon coupon) {
        this.coupon = coupon;
    }

    /**
     * 代金券
     */
    public static class Coupon implements Serializable {
        /**
         * Only the coupon key is carried.
         */
        public String cdkey;
    }
}
