/*
 * Order-creation response. PaymentRegistry copies appid, partnerid, prepayid, packageValue,
 * noncestr, timestamp and sign one-to-one into a WeChat PayReq. order_info serves the other pay
 * channel instead.
 */
package com.beldano.sdk.bean;

import com.alibaba.fastjson.annotation.JSONField;

import app.http.BaseResult;

/**
 * 下单结果：sdk订单号，以及交给微信/支付宝的支付参数
 */
public class PayResultBean extends BaseResult {

    public DataBean data;

    public static class DataBean {
        /**
         * sdk订单号
         */
        public String ORDER_NO;
        /**
         * 微信支付参数
         */
        public String appid;
        public String partnerid;
        public String prepayid;
        /**
         * package is a Java keyword, so fastjson's JSONField maps the JSON key package onto
         * packageValue.
         */
        @JSONField(name = "package")
        public String packageValue;
        public String noncestr;
        public String timestamp;
        public String sign;
        /**
         * 支付宝支付参数（orderInfo）
         */
        public String order_info;
    }
}
