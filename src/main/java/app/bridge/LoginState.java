/*
 * Holds static login flags and drives logging out. logout resets loggedIn, clears the stored
 * login, closes every SDK dialog, hides the float ball, cancels the play-time task and tells the
 * game. It then calls onSplashFinished, which posts to the main looper and shows a login dialog
 * only if loggedIn is still false when the post runs.
 */
package app.bridge;

import com.beldano.sdk.Constants;
import com.beldano.sdk.NorviTor;
import com.beldano.sdk.floatball.FloatBallHelper;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.MMKVUtils;
import com.beldano.sdk.util.MainLooper;
import com.beldano.sdk.util.ResourceUtil;
import com.beldano.sdk.util.ToastUtil;

import app.dialog.FastLoginDialog;
import app.dialog.LoginDialog;
import app.page.DialogManager;

/**
 * 登录状态：是否已登录、登录时间，注销与登录失效的处理，闪屏结束后弹出登录
 */
public class LoginState {

    public static volatile boolean loggedIn;
    /**
     * 本次登录的时间（秒）
     */
    public static volatile long loginTime;
    /**
     * 登录请求进行中
     */
    public static volatile boolean loginRequesting;

    public static boolean isBusy() {
        return loginRequesting;
    }

    /**
     * 未登录时提示并返回 true
     */
    public static boolean isBlocked() {
        // Decided by the stored user info rather than by the loggedIn flag.
        if (MMKVUtils.getUserInfo() != null) return false;
        ToastUtil.toast(ResourceUtil.getString("aw_no_login"));
        return true;
    }

    /**
     * 登录失效：注销并重新登录
     */
    public static void clearSession() {
        logout(Constants.LogoutType.NEED_RELOGIN);
    }

    /**
     * 注销：清掉本地 token，关闭 SDK 的弹窗、悬浮球和防沉迷定时器，通知游戏，再弹出登录
     *
     * @param type {@link Constants.LogoutType}
     */
    public static void logout(int type) {
        loggedIn = false;
        MMKVUtils.logOut();
        DialogManager.clearAllDialogs();
        FloatBallHelper.get().hideFloatBall();
        // cancel(true) may interrupt a running task; the field is nulled so later checks see no
        // task.
        if (PlayTimeManager.scheduledTask != null) {
            PlayTimeManager.scheduledTask.cancel(true);
            PlayTimeManager.scheduledTask = null;
        }
        if (NorviTor.mListener != null) {
            NorviTor.mListener.onLogout(type);
        }
        onSplashFinished();
    }

    /**
     * 未登录时弹出登录：本地有账号用快速登录，否则用登录方式列表
     */
    public static void onSplashFinished() {
        MainLooper.getInstance().post(() -> {
            // Checked again inside the post, because a login can complete between the call and the
            // run.
            if (loggedIn) return;
            // An empty saved-account list opens the full login dialog; any saved account opens the
            // quick one.
            if (Kits.Empty.check(MMKVUtils.getUserInfoList())) {
                new LoginDialog().show(NorviTor.mActivity);
            } else {
                new FastLoginDialog().show(NorviTor.mActivity);
            }
        });
    }
}
