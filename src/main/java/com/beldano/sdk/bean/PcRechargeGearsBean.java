/*
 * Two-part response. platform carries the recharge tiers as strings, the notify URL, the coin
 * flags and the balance; coupon carries the coupon switch. LoginApi fetches it after login, and
 * the pay dialog reads it to decide whether to show coin payment and coupons.
 */
package com.beldano.sdk.bean;

import java.util.List;

import app.http.BaseResult;

/**
 * 平台币充值档位
 */
public class PcRechargeGearsBean extends BaseResult {

    public DataBean data;

    public static class DataBean {
        public PlatformBean platform;
        public CouponSwitchBean coupon;
    }

    public static class PlatformBean {
        /**
         * 充值档位
         */
        public List<String> charge_item;
        public String notify_url;
        /**
         * 是否可用平台币 1是 0否
         */
        public int is_platform_coin;
        /**
         * 是否使用过平台币 1是 0否
         */
        public int is_pay_platform_coin;
        /**
         * 平台币余额
         */
        public int balance;
    }

    public static class CouponSwitchBean {
        /**
         * 是否可用代金券 1是 0否
         */
        public int is_coupon;
    }
}
