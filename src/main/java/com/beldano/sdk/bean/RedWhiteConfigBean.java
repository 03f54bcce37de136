/*
 * Config response with three values: whether emulators are allowed, whether real-name verification
 * gives a red packet, and that packet's prompt text.
 */
package com.beldano.sdk.bean;

import app.http.BaseResult;

/**
 * 红白名单配置
 */
public class RedWhiteConfigBean extends BaseResult {

    public DataBean data;

    public static class DataBean {
        /**
         * 是否允许模拟器 1是 0否
         */
        public int is_allow_simulator;
        /**
         * 实名送红包 1是 0否
         */
        public int name_auth_repacket;
        /**
         * 实名红包提示
         */
        public String name_auth_repacket_msg;
    }
}
