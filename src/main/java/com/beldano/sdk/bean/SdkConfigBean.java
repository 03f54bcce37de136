/*
 * Maps the SDK configuration response. A single data object groups server addresses, feature
 * switches, menu links, reporting thresholds and display settings into nested beans. Every nested
 * type is Serializable, so the configuration can be serialized as one object graph. Most switches
 * are ints rather than booleans, and where the existing comments define them, 1 means on and 0
 * off.
 */
package com.beldano.sdk.bean;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

import app.http.BaseResult;

public class SdkConfigBean extends BaseResult {

    /**
     * Holds the whole configuration; it is null when the response carried no data object, so
     * readers must check it before descending.
     */
    public DataBean data;


    /**
     * Fields missing from the response keep Java defaults: null for objects, strings and lists,
     * and 0 for ints. A switch absent from the payload therefore reads as off wherever 1 means on.
     */
    public static class DataBean implements Serializable {

        public DomainBean domain;
        public AdvBean adv;
        public SwitchBean switch_data;
        public FloatBallBean float_ball;
        public String menu;
        public List<LinkBean> link;
        /**
         * Uses the same LinkBean type as link, so both lists hold url, key and name entries.
         */
        public List<LinkBean> h5_menu;
        /**
         * A plain string, separate from the kefu object further down that holds the contact
         * details.
         */
        public String kefu_menu;
        public String pc_charge_menu;
        public String name_auth_menu;
        public int is_crash_log;
        public int is_socket_log;
        public int is_role_report;
        public int is_client_ad_report;
        public HashMap<String,String> channel_ad;
        public List<String> login_type1;
        public List<String> login_type2;
        public List<String> pay_type;
        public ReportBean report;
        public ToutiaoBean toutiao;
        public IconBean icon;
        public PayNoBean pay_no;
        public ClientOnekeyBean aliyun_client_onekey;
        public int update_type;
        public int is_docking;
        public String brand;
        public AuthNameBean name_auth;
        public KefuBean kefu;
        public DCBean dc;
        /**
         * This flag, is_no_network and is_minigame sit directly on DataBean rather than in
         * SwitchBean, so they are read without going through switch_data.
         */
        public int is_privacy_modal;

        public BroadcastBean broadcast;
        public TcpBean tcp;
        public BindPhoneBean bind_phone;
        public ArderBean arder;
        public int is_no_network;
        public int is_minigame;

        /**
         * Each address is kept as a plain String with no checks here, so null or empty values
         * reach their readers unchanged.
         */
        public static class DomainBean implements Serializable {

            public String API_BASE_URL_GO;
            public String API_BASE_URL_PHP;
            public String CHANNEL_REPORT;
            public String EVENT_URL;
            public String EVENT_URL_V3;
            public String PAY_URL;

        }

        /**
         * 广播弹窗信息
         */
        public static class BroadcastBean implements Serializable {

            public int is_open;
            /**
             * Both values are ints and read 0 when the response omits them.
             */
            public int height;
        }

        /**
         *tcp地址
         */
        public static class TcpBean implements Serializable{
            public String host;
            /**
             * Paired with host; an absent port reads as 0, which is not a usable TCP port.
             */
            public int port;
        }

        /**
         *绑定手机弹窗
         */
        public static class BindPhoneBean implements Serializable{
            /**
             * 是否弹出绑定手机弹窗提示 1弹出 0不弹出
             */
            public int is_pop;

            /**
             * 注册几天后弹出
             */
            public int reg_after_day;
        }

        /**
         * 预取
         */
        public static class ArderBean implements Serializable {
            /**
             * 是否开启预取号 1.开启 其他关闭
             */
            public int is_arder;

            /**
             * 无网络时间提示时间
             */
            public int no_network_time;
        }

        /**
         * 浮窗参数
         */
        public static class FloatBallBean implements Serializable {

            /**
             * 浮窗图标
             */
            public int is_float;
            /**
             * y坐标偏移值
             */
            public int float_offset;
            /**
             * 浮窗标题左顶部banner
             */
            public int is_show_banner;
            /**
             * 是否显示弹窗重新初始化 1 显示 0 不显示
             */
            public int show_dialog_is_reinitialize;
        }
        /**
         * Uses a boolean for is_show where the other beans use int flags. It keeps a normal and a
         * full image address alongside a package name and a jump link.
         */
        public static class AdvBean implements Serializable {

            public boolean is_show;
            public String img_normal;
            public String img_full;
            public String package_name;
            public String jump_url;
        }

        /**
         * Every field is an int switch whose numbers are not interpreted in this class, so the
         * code reading them decides which value means on.
         */
        public static class SwitchBean implements Serializable {

            public int is_privacy_checked;
            public int is_bind_visitor;
            public int is_fast_login;
            public int is_play;
            public int is_sleep;
            public int is_full_screen;
            public int is_show_login;
        }

        /**
         * All four values read 0 when absent from the response.
         */
        public static class ReportBean implements Serializable{
            //激活上报阈值
            public int activate;

            //注册上报阈值
            public int reg;

            /**
             *付费上报阈值
             */
            public int pay;

            /**
             * 同一设备登陆上报间隔时间（单位：天）
             */
            public int since_return_period;

        }

        /**
         * scale is numeric, while left, middle and right are strings, one for each ball position.
         */
        public static class IconBean implements Serializable{

            /**
             * 悬浮球大小
             */
            public int scale;

            /**
             *左边悬浮球
             */
            public String left;

            /**
             *中间悬浮球
             */
            public String middle;

            /**
             * 右边悬浮球
             */
            public String right;

        }


        /**
         * Unlike the other flags here, 1 means leaving the parameter out and 0 means adding it, so
         * a missing value reads as adding.
         */
        public static class PayNoBean implements Serializable{

            /**
             * 微信支付后跳转参数是否加衍传 1不加 0加
             */
            public int weixin;

            /**
             * alipay 支付宝支付后跳转参数是否加衍传 1不加 0加
             */
            public int alipay;

        }

        /**
         * 客服信息
         */
        public static class KefuBean implements Serializable{
            /**
             * 微信号
             */
            public String weixin;

            /**
             * qq
             */
            public String qq;

            /**
             * 手机
             */
            public String phone;

            /**
             * 是否联系客服 1是  0否
             */
            public String contact_kefu;


        }

        public static class ToutiaoBean implements Serializable{
            /**
             * 小程序文件名
             */
            public String callback;

        }

        /**
         * Holds two String keys, one for each platform name, and either may be null if absent.
         */
        public static class ClientOnekeyBean implements Serializable{
            /**
             * app_key
             */
            public String ios;
            /**
             * app_key
             */
            public String android;

        }

        /**
         * The v2 and v3 reporting flags are independent ints, so both may be on at once.
         */
        public static class DCBean implements Serializable{
            /**
             * DC key
             */
            public String key;
            /**
             * DC alias
             */
            public String alias;

            /**
             *
             * 是否上报dc v2 1是  0否
             */
            public int is_report_to_dc_v2;
            /**
             *
             * 是否上报dc v3 1是  0否
             */
            public int is_report_to_dc_v3;

        }

        /**
         * Limits and flags are ints that read 0 when absent, while text fields such as msg and
         * gift_code read null.
         */
        public static class AuthNameBean implements Serializable{
            /**
             * 开关 1是  0否
             */
            public int is_show_switch;

            /**
             * 到期引导是否开启
             */
            public int expire_guide;

            /**
             * 是否节假日 1是  0否
             */
            public int is_holiday;

            /**
             * 节假日开放时间
             */
            public int holiday_limit;

            /**
             * 工作日开放时间
             */
            public int workday_limit;

            /**
             * 实名认证成长
             */
            public String name_auth_strategy;


            /**
             * 提示信息
             */
            public String msg;

            /**
             * 提示改变类型
             */
            public String change_type;

            /**
             * 玩家类型
             */
            public int exp_limit;

            /**
             * 礼品码
             */
            public String gift_code;

            /**
             * 礼品图标
             */
            public String gift_img;


        }


        /**
         * Shared by the link and h5_menu lists.
         */
        public static class LinkBean implements Serializable{
            /**
             * url
             */
            public  String url;

            /**
             * key
             */
            public String key;

            /**
             * 名称
             */
            public String name;


        }


    }
}
