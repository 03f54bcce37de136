/*
 * Response body of a real-name check: adult flag, sex, age, birth date, remaining play time and a
 * message.
 */
package com.beldano.sdk.bean;

import app.http.BaseResult;

/**
 * 实名认证结果
 */
public class AuthNameBean extends BaseResult {

    public DataBean data;

    public static class DataBean {
        public int is_adult;
        public int sex;
        public int age;
        public String birth_date;
        public int left_play_time;
        public String msg;
    }
}
