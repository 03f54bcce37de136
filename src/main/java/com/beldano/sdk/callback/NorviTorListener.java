package com.beldano.sdk.callback;

import com.beldano.sdk.bean.LoginResultBean;

/**
 * 游戏接入的SDK回调：登录、注销、实名、隐私协议结果
 */
public interface NorviTorListener {

    /**
     * 登录成功或用户信息更新
     */
    void onUserInfo(LoginResultBean.DataBean userInfo, int type);

    /**
     * 注销/切换账号
     */
    void onLogout(int type);

    /**
     * 实名认证信息
     */
    void onAuth(int isAdult, int sex, int age, String birthDate);

    /**
     * 隐私协议 同意(true) / 拒绝(false)
     */
    void onPrivacy(boolean agree);
}
