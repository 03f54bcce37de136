/*
 * User info query response. Unlike in LoginResultBean, is_cert here is an int, so 1 means
 * verified. The other fields repeat the real-name data and add the phone-binding flag.
 */
package com.beldano.sdk.bean;

import app.http.BaseResult;

/**
 * 查询用户信息（实名、绑定手机）
 */
public class QueryUserInfoBean extends BaseResult {

    public DataBean data;

    public static class DataBean {
        /**
         * 是否实名 1是 0否
         */
        public int is_cert;
        public int is_adult;
        public int sex;
        public int age;
        public String birth_date;
        public int left_play_time;
        public String msg;
        /**
         * 是否绑定手机 1是 0否
         */
        public int is_bind_mobile;
    }
}
