/*
 * Forwards auth, privacy, user-info and payment results to the listeners the game registered on
 * NorviTor. Each method checks its listener for null and does nothing when it is unset. Results
 * that arrive before init, or when no pay listener was set, are therefore dropped.
 */
package com.beldano.sdk;

import com.beldano.sdk.bean.LoginResultBean;

/**
 * 把结果交给游戏设置的回调
 */
public class NorviTorNotifier {

    /**
     * 实名信息
     */
    public static void notifyAuth(int isAdult, int sex, int age, String birthDate) {
        if (NorviTor.mListener != null) {
            NorviTor.mListener.onAuth(isAdult, sex, age, birthDate);
        }
    }

    /**
     * 隐私协议 同意(true) / 拒绝(false)
     */
    public static void notifyAwPrivacy(boolean agree) {
        if (NorviTor.mListener != null) {
            NorviTor.mListener.onPrivacy(agree);
        }
    }

    /**
     * 登录成功或用户信息更新
     */
    public static void notifyUserInfo(LoginResultBean.DataBean userInfo, int type) {
        if (NorviTor.mListener != null) {
            NorviTor.mListener.onUserInfo(userInfo, type);
        }
    }

    /**
     * The three login-side methods above use mListener; the three pay methods use mPayListener.
     */
    public static void payFailListener(String orderNum, String sdkOrderNum, String payType, String msg) {
        if (NorviTor.mPayListener != null) {
            NorviTor.mPayListener.onFailed(orderNum, sdkOrderNum, payType, msg);
        }
    }

    public static void payFinishListener() {
        if (NorviTor.mPayListener != null) {
            NorviTor.mPayListener.onFinish();
        }
    }

    /**
     * Passes the game's order number, the SDK order number and the pay type through unchanged.
     */
    public static void paySuccessListener(String orderNum, String sdkOrderNum, String payType) {
        if (NorviTor.mPayListener != null) {
            NorviTor.mPayListener.onSuccess(orderNum, sdkOrderNum, payType);
        }
    }
}
