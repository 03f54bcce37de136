/*
 * Coin balance response holding the current balance and the coins the current payment needs, both
 * as int.
 */
package com.beldano.sdk.bean;

import app.http.BaseResult;

/**
 * 平台币余额
 */
public class BalanceBean extends BaseResult {

    public DataBean data;

    public static class DataBean {
        /**
         * 平台币余额
         */
        public int platform_balance;
        /**
         * 本次支付需要的平台币
         */
        public int need_coin;
    }
}
