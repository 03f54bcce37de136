/*
 * WeChat config response carrying the WeChat app ID.
 */
package com.beldano.sdk.bean;

import app.http.BaseResult;

/**
 * 微信配置
 */
public class WXConfigBean extends BaseResult {

    public DataBean data;

    public static class DataBean {
        public String weixin_appid;
    }
}
