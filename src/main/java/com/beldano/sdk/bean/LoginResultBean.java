/*
 * Shared response for account operations. Its DataBean is Serializable so it can be saved locally.
 * LoginApi fills type and pwd from the request when they are empty. It diverts to phone binding
 * when is_bind_phone is 1, and it adds a registration report when is_new_user is 1.
 */
package com.beldano.sdk.bean;

import java.io.Serializable;

import app.http.BaseResult;

/**
 * 登录、注册、刷新token、修改/找回密码的返回。DataBean 也是本地保存的账号信息。
 */
public class LoginResultBean extends BaseResult {

    public DataBean data;

    public static class DataBean implements Serializable {

        public String account;
        /**
         * 显示的账号（别名）
         */
        public String show_account;
        /**
         * md5后的密码
         */
        public String pwd;
        /**
         * 新用户的初始密码
         */
        public String new_user_pwd;
        public String token;
        /**
         * 登录方式 LOGIN_USER、LOGIN_PHONE、LOGIN_WEIXIN、LOGIN_VISITOR
         */
        public String type;
        /**
         * 是否实名 "1"是 "0"否
         */
        public String is_cert;
        /**
         * 是否成年 1是 0否
         */
        public int is_adult;
        public int sex;
        public int age;
        public String birth_date;
        /**
         * 剩余可玩时间（秒）
         */
        public int left_play_time;
        /**
         * 当天在线时间（秒）
         */
        public int online_time;
        /**
         * 防沉迷提示信息
         */
        public String msg;
        /**
         * 是否绑定手机 1是 0否
         */
        public int is_bind_mobile;
        public String mobile;
        /**
         * 本游戏注册时间（秒）
         */
        public long new_game_user_regtime;
        /**
         * 是否新注册用户 1是 0否
         */
        public int is_new_user;
        /**
         * 微信登录的用户需要先绑定手机 1是 0否
         */
        public int is_bind_phone;
        /**
         * 绑定手机时使用的微信标识
         */
        public String weixin_id;
    }
}
