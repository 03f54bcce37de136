/*
 * Response to binding WeChat, carrying weixin_info as one string.
 */
package com.beldano.sdk.bean;

import app.http.BaseResult;

/**
 * 绑定微信结果
 */
public class BindWXBean extends BaseResult {

    public DataBean data;

    public static class DataBean {
        public String weixin_info;
    }
}
