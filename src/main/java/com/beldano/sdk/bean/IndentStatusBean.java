/*
 * Order status response; callers read data.status to tell whether the order is paid.
 */
package com.beldano.sdk.bean;

import app.http.BaseResult;

/**
 * 订单状态
 */
public class IndentStatusBean extends BaseResult {

    public DataBean data;

    public static class DataBean {
        /**
         * 支付状态 1已支付 0未支付
         */
        public int status;
    }
}
