package com.beldano.sdk.net;

import com.beldano.sdk.bean.AuthNameBean;
import com.beldano.sdk.bean.BalanceBean;
import com.beldano.sdk.bean.BindWXBean;
import com.beldano.sdk.bean.CheckVersionBean;
import com.beldano.sdk.bean.CouponBean;
import com.beldano.sdk.bean.IndentStatusBean;
import com.beldano.sdk.bean.LoginResultBean;
import com.beldano.sdk.bean.NoticeBean;
import com.beldano.sdk.bean.PayResultBean;
import com.beldano.sdk.bean.PcRechargeGearsBean;
import com.beldano.sdk.bean.QueryUserInfoBean;
import com.beldano.sdk.bean.RankingBean;
import com.beldano.sdk.bean.RedWhiteConfigBean;
import com.beldano.sdk.bean.RollMsgBean;
import com.beldano.sdk.bean.SdkConfigBean;
import com.beldano.sdk.bean.WXConfigBean;

import http.ApiPath;
import http.QueryParams;

import async.Call;

import app.http.BaseResult;

import java.util.Map;

/**
 * API 接口API
 */
public interface ApiService {

    /**
     * 获取订单状态
     */
    @ApiPath("order/game")
    Call<IndentStatusBean> queryGameIndent(@QueryParams Map<String, String> params);

    /**
     * 获取订单状态
     */
    @ApiPath("order/query")
    Call<IndentStatusBean> querySdkIndent(@QueryParams Map<String, String> params);

    /**
     * 获取平台配置
     */
    @ApiPath("App/v43/config")
    Call<SdkConfigBean> getSdkConfig(@QueryParams Map<String, String> params);

    /**
     * 获取微信配置
     */
    @ApiPath("Appid/v1/index")
    Call<WXConfigBean> getWXAppId(@QueryParams Map<String, String> params);

    /**
     * 获取排行榜数据
     */
    @ApiPath("banner/v4/rank")
    Call<RankingBean> getRanking(@QueryParams Map<String, String> params);

    /**
     * 绑定手机验证码
     */
    @ApiPath("User/captcha")
    Call<BaseResult> sendVerifyCodeBindPhone(@QueryParams Map<String, String> params);

    /**
     * 忘记密码 绑定手机验证码
     */
    @ApiPath("User/v20/captcha")
    Call<BaseResult> sendVerifyCodeFindPwd(@QueryParams Map<String, String> params);

    /**
     * 绑定手机验证码
     */
    @ApiPath("Wxphone/v13/captcha")
    Call<BaseResult> sendWXLoginVerifyCodeBindPhone(@QueryParams Map<String, String> params);

    /**
     * 设置别名
     */
    @ApiPath("User/setAlias")
    Call<BaseResult> setAlias(@QueryParams Map<String, String> params);

    /**
     * 微信账号绑定手机号
     */
    @ApiPath("Wxphone/v13/checkCaptcha")
    Call<LoginResultBean> WXLoginBindPhone(@QueryParams Map<String, String> params);

    /**
     * 手机号注册验证码
     */
    @ApiPath("Publics/captcha")
    Call<BaseResult> sendVerifyCodePhoneRegister(@QueryParams Map<String, String> params);

    /**
     * 游戏版本检查更新
     */
    @ApiPath("game_version")
    Call<CheckVersionBean> checkVersion(@QueryParams Map<String, String> params);

    /**
     * 退出登录
     */
    @ApiPath("User/logout")
    Call<BaseResult> logout(@QueryParams Map<String, String> params);

    /**
     * 查询用户信息
     */
    @ApiPath("my/info")
    Call<QueryUserInfoBean> queryUserInfo(@QueryParams Map<String, String> params);

    /**
     * 绑定手机号
     */
    @ApiPath("User/bindPhone")
    Call<BaseResult> bindPhone(@QueryParams Map<String, String> params);

    /**
     * 绑定微信
     */
    @ApiPath("User/v12/bindWeixin")
    Call<BindWXBean> bindWX(@QueryParams Map<String, String> params);

    /**
     * 红白名单配置
     */
    @ApiPath("white/config")
    Call<RedWhiteConfigBean> getRedWhiteConfig(@QueryParams Map<String, String> params);

    /**
     * 获取公告
     */
    @ApiPath("notice/v2/info")
    Call<NoticeBean> getNotice(@QueryParams Map<String, String> params);

    /**
     * 轮播信息
     */
    @ApiPath("Broadcast/info")
    Call<RollMsgBean> getRollMsg(@QueryParams Map<String, String> params);

    /**
     * 判断订单合法性
     */
    @ApiPath("CanPay/unifiedOrder")
    Call<BaseResult> indentCheck(@QueryParams Map<String, String> params);

    /**
     * 获取网页支付余额
     */
    @ApiPath("Pc/balance")
    Call<BalanceBean> getPcBalance(@QueryParams Map<String, String> params);

    /**
     * 获取网页支付挡位
     */
    @ApiPath("My/v19/info")
    Call<PcRechargeGearsBean> getPcRechargeGears(@QueryParams Map<String, String> params);

    /**
     * 下单调用接口
     */
    @ApiPath("Pay/unifiedOrder")
    Call<PayResultBean> getPayResult(@QueryParams Map<String, String> params);

    /**
     * 获取用户优惠券
     */
    @ApiPath("Coupon/v1/list")
    Call<CouponBean> getPcCoupon(@QueryParams Map<String, String> params);

    /**
     * 刷新TOKEN
     */
    @ApiPath("User/v20/refresh")
    Call<LoginResultBean> refreshToken(@QueryParams Map<String, String> params);

    /**
     * 修改密码
     */
    @ApiPath("User/editPwd")
    Call<LoginResultBean> alterPW(@QueryParams Map<String, String> params);

    /**
     * 找回/忘记密码
     */
    @ApiPath("User/v20/forgetPwd")
    Call<LoginResultBean> forgetPwd(@QueryParams Map<String, String> params);

    /**
     * @return 登录
     */
    @ApiPath("Login/v14/unified")
    Call<LoginResultBean> getLoginResult(@QueryParams Map<String, String> params);

    /**
     * @return 注册
     */
    @ApiPath("Reg/v13/unified")
    Call<LoginResultBean> getRegisterResult(@QueryParams Map<String, String> params);

    /**
     * @return 实名接口
     */
    @ApiPath("Name/v4/auth")
    Call<AuthNameBean> certification(@QueryParams Map<String, String> params);

}
