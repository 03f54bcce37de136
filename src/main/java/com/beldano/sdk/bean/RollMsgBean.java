/*
 * Scrolling message response; data.list holds the message texts in order.
 */
package com.beldano.sdk.bean;

import java.util.List;

import app.http.BaseResult;

/**
 * 滚动消息
 */
public class RollMsgBean extends BaseResult {

    public DataBean data;

    public static class DataBean {
        /**
         * 消息集合
         */
        public List<String> list;
    }
}
