/*
 * Version check response: download URL, version name and update notes. update_type chooses between
 * an optional and a forced update, and notice_mode sets the reminder interval.
 */
package com.beldano.sdk.bean;

import app.http.BaseResult;

/**
 * 游戏版本检查
 */
public class CheckVersionBean extends BaseResult {

    public DataBean data;

    public static class DataBean {
        public String update_url;
        public String version_name;
        public String update_info;
        /**
         * 1 可选更新 2 强制更新
         */
        public int update_type;
        /**
         * 提醒间隔天数，0 每次提醒
         */
        public int notice_mode;
    }
}
