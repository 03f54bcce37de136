/*
 * Enforces play-time limits after login. updateAuthInfo adds the elapsed session time to the
 * cached user record, saves it and calls checkEmulator. checkEmulator cancels any pending timer,
 * then either goes straight to applyLimit or first asks the server's red/white list whether
 * emulators may play. applyLimit reports certification to NorviTorNotifier and lets adults through
 * with only a version check; for everyone else it picks a timer by the remote strategy string.
 * Every timer is stored in the shared scheduledTask. fetchUserAuth, run by the expiry timer, loops
 * back into updateAuthInfo once the user is certified.
 */
package app.bridge;

import com.beldano.sdk.NorviTor;
import com.beldano.sdk.NorviTorNotifier;
import com.beldano.sdk.Constants;
import com.beldano.sdk.bean.LoginResultBean;
import com.beldano.sdk.bean.QueryUserInfoBean;
import com.beldano.sdk.bean.RedWhiteConfigBean;
import com.beldano.sdk.util.AppExecutors;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.LogTool;
import com.beldano.sdk.util.MMKVUtils;
import com.beldano.sdk.util.ResourceUtil;
import com.snail.antifake.jni.EmulatorDetectUtil;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import app.api.SdkFacade;
import app.http.QueryCallback;
import app.dialog.IndulgeHintDialog;
import app.dialog.RealNameDialog;
import app.dialog.SimulatorHintDialog;
import app.dialog.UpdateDialog;
import app.net.ApiError;

/**
 * 防沉迷策略管理器 —— 模拟器检测、限时规则执行、认证信息同步。
 * <p>
 * 通过 {@link #updateAuthInfo} 刷新用户认证信息与在线时长，
 * 再通过 {@link #checkEmulator()} 判断模拟器并应用对应的时间限制策略：
 * <ul>
 *   <li>普通手机：直接执行时间限制逻辑</li>
 *   <li>模拟器 + 红白名单允许：执行时间限制</li>
 *   <li>模拟器 + 不允许：弹窗提示，阻止游戏</li>
 * </ul>
 * 策略类型由远程配置 {@link Constants#NAME_AUTH_STRATEGY} 决定：
 * <ul>
 *   <li>{@code NORMAL}：已实名时按节假日/工作日限额精确踢出，未实名时启动过期引导定时器</li>
 *   <li>{@code LOWFREQ}、{@code DEFAULT}（或其他）：仅未实名时启动过期引导定时器</li>
 * </ul>
 */
public class PlayTimeManager {

    /**
     * Holds the one pending limit task, either one-shot or fixed-delay, so checkEmulator can
     * cancel it. It is volatile so that a cancel sees the task most recently written from any
     * thread, including API callbacks.
     */
    public static volatile ScheduledFuture<?> scheduledTask;

    /**
     * 更新可玩时间信息。
     * <p>
     * 根据服务端返回的实名状态更新本地缓存，
     * 在线时间通过 {@link LoginState#loginTime} 计算增量。
     */
    public static void updateAuthInfo(int isAdult, int sex, int age, String birth_date,
                               int left_play_time, String msg) {

        // 1) 获取当前用户信息
        LoginResultBean.DataBean user = MMKVUtils.getUserInfo();
        // Without a cached user there is nothing to update, and checkEmulator is not reached.
        if (user == null) return;

        // 2) 当前时间戳（秒）
        long now = System.currentTimeMillis() / 1000;

        // 3) 累加本次会话在线时长
        long sessionTime = now - LoginState.loginTime;
        // Session time is the number of seconds since LoginState.loginTime. For example, with
        // loginTime 1000, now 1600 and online_time 300, online_time becomes 900.
        user.online_time = (int) (user.online_time + sessionTime);
        // Moving loginTime to now means the next call adds only the time since this one, so no
        // interval is counted twice.
        LoginState.loginTime = now;

        // 4) 更新实名认证相关字段
        user.is_cert = "1";
        // is_cert was just forced to "1", so applyLimit will treat this user as certified.
        // fetchUserAuth only reaches this method after seeing is_cert == 1 in the server reply.
        user.is_adult = isAdult;
        user.sex = sex;
        user.age = age;
        user.birth_date = birth_date;
        user.left_play_time = left_play_time;
        user.msg = msg;
        // 5) 持久化到 MMKV
        MMKVUtils.saveUserInfo(user);
        // 6) 执行后续检测与策略
        checkEmulator();
    }

    /**
     * 模拟器检测 → 根据结果决定是否推进时间限制策略。
     * <p>
     * 检测逻辑：
     * <ul>
     *   <li>普通手机 → 直接 {@link #applyLimit()}</li>
     *   <li>模拟器 → 查询红白名单：
     *     <ul>
     *       <li>允许 → {@link #applyLimit()}</li>
     *       <li>不允许 → 弹窗提示并阻止使用（return）</li>
     *     </ul>
     *   </li>
     * </ul>
     * 查询异常时保守处理：仍调用 {@link #applyLimit()}。
     */
    public static void checkEmulator() {
        // Cancelling first, with interrupt, makes a fresh check replace the timer from an earlier
        // pass rather than add to it. Clearing the field leaves no stale handle when the check
        // ends early, as it does with no user or with the emulator dialog.
        if (scheduledTask != null) {
            scheduledTask.cancel(true);
            scheduledTask = null;
        }

        LoginResultBean.DataBean user = MMKVUtils.getUserInfo();
        if (user == null) return;
        // 7) 检测当前设备是否为模拟器，普通手机跳过红白名单检测，直接执行限时逻辑
        boolean isEmulator = EmulatorDetectUtil.a(NorviTor.mActivity);
        // 8) 若为模拟器，调用接口查询红白名单配置，确认是否允许模拟器登录
        if (!isEmulator) {
            // When the flag is false there is no network query, and the limits apply on this
            // thread right away.
            applyLimit();
            return;
        }

        // Only this path waits on the server; applyLimit then runs from the callback.
        SdkFacade.fetchRedWhiteConfig(new QueryCallback<RedWhiteConfigBean>() {
            @Override
            public void onSuccess(final RedWhiteConfigBean redWhite) {
                // 9) 红白名单不允许模拟器时弹窗提示，否则执行限时逻辑
                if (redWhite != null
                        && redWhite.data != null
                        && redWhite.data.is_allow_simulator == 0) {
                    // Only an explicit is_allow_simulator of 0 blocks play; a null reply or null
                    // data falls through to the limits. No timer is running in the blocked case
                    // because scheduledTask was cleared above.
                    new SimulatorHintDialog().show();
                    return;
                }
                reapplyLimit();
            }

            @Override
            public void onError(ApiError error) {
                // A failed query still applies the limits, so an error does not skip them.
                reapplyLimit();
            }
        });
    }


    /**
     * 根据服务端配置的策略枚举值启动对应的限时策略调度。
     */
    public static void applyLimit() {
        //   认证信息   //
        LoginResultBean.DataBean user = MMKVUtils.getUserInfo();
        if (null == user) {
            return;
        }
        // Certified users are reported with their profile before any limit is chosen. Adults then
        // get only the version check and no timer.
        if (user.is_cert.equals("1")) {
            NorviTorNotifier.notifyAuth(
                    user.is_adult,
                    user.sex,
                    user.age,
                    user.birth_date
            );
            if (user.is_adult == 1) {
                //成年
                UpdateDialog.startCheckVersion();
                return;
            }
        }
        // online_time is in seconds, as accumulated by updateAuthInfo, and is the base for every
        // remaining-time calculation below.
        int onTime = user.online_time;
        LogTool.e("当天在线时间online_time:" + onTime);  //秒为单位
        //   防沉迷策略    //
        switch (Constants.NAME_AUTH_STRATEGY) {
            // An empty strategy shares this branch. For certified users, though, it uses the
            // server's left_play_time through scheduleKickOff instead of the holiday/workday
            // limits.
            case "":
            case "NORMAL": {
                if (user.is_cert.equals("1")) {
                    if (Constants.NAME_AUTH_STRATEGY.equals("")) {
                        // start=true makes scheduleKickOff also run the version check when it
                        // schedules the hint.
                        scheduleKickOff(user.is_adult, user.left_play_time, user.msg, true);
                    } else {
                        // (节假日工作日策略) 检测在线时长，达到限时后强制踢出
                        scheduleLimitKick(onTime);
                    }
                } else {
                    // 未实名认证，启动过期引导定时器
                    scheduleExpireReminder(onTime);
                }
                return;
            }
            // LOWFREQ and any unrecognised strategy only guard uncertified users; certified minors
            // get no timer here.
            case "LOWFREQ":
            default: {
                if (!user.is_cert.equals("1")) {
                    // 未实名认证，启动过期引导定时器
                    scheduleExpireReminder(onTime);
                } else {
                    // 已实名：无限时调度，仍检查版本更新
                    UpdateDialog.startCheckVersion();
                }
                break;
            }

        }
    }

    /**
     * 精确踢出：不走节假日策略。
     *
     * @return true → 剩余不足 30 秒，已直接显示弹窗；false → 正常调度
     */
    public static boolean scheduleKickOff(int is_adult, int left_play_time, String msg, boolean start) {
        // 非成年且命中防沉迷策略 → 防沉迷流程
        if (is_adult != 1 && Constants.NAME_AUTH_STRATEGY.equals("")) {
            // 剩余可玩时间小于 30 秒 → 直接弹窗阻止使用
            if (left_play_time < 30) {
                // For example, left_play_time 20 shows the server message now and returns true, so
                // no timer is set. A value of 3600 instead schedules the same message 3600 seconds
                // ahead.
                IndulgeHintDialog.showMessage(msg);
                return true;
            } else {
                // 启动时先检查版本更新，防沉迷弹窗独立调度不受影响
                if (start) {
                    UpdateDialog.startCheckVersion();
                }
                // The timer fires once and shows the server message.
                scheduledTask = AppExecutors.getInstance().scheduledExecutor().schedule(() -> {
                    IndulgeHintDialog.showMessage(msg);
                }, left_play_time, TimeUnit.SECONDS);

            }
        }
        // Every case other than the immediate dialog returns false, including adults and non-empty
        // strategies, where nothing is scheduled at all.
        return false;
    }

    /**
     * 支持节假日工作日区分的限时踢出策略。
     * <p>
     * 根据 {@link Constants#IS_HOLIDAY} 选择对应的限额阈值，
     * 剩余时间 ≤ 30 秒直接弹窗，否则精确调度定时器。
     */
    public static void scheduleLimitKick(int onTime) {
        // Suppose limit is 5400 and onTime is 5000: remaining is 400, so the hint is scheduled 400
        // seconds out. With onTime 5380, remaining is 20 and the hint shows at once without a
        // version check. A negative remainder, meaning the limit is already passed, also takes the
        // immediate branch.
        int limit = Constants.IS_HOLIDAY ? Constants.HOLIDAY_LIMIT : Constants.WORKDAY_LIMIT;
        int remaining = limit - onTime;
        if (remaining <= 30) {
            // 剩余时间 ≤ 30 秒，直接执行踢出逻辑
            showIndulgeHint();
        } else {
            // 启动时先检查版本更新，限时弹窗独立调度不受影响
            UpdateDialog.startCheckVersion();
            scheduledTask = AppExecutors.getInstance().scheduledExecutor().schedule(PlayTimeManager::showIndulgeHint, remaining, TimeUnit.SECONDS);
        }
    }

    /**
     * 过期引导定时器。
     * <p>
     * 剩余额度 {@code remaining = EXP_LIMIT - onTime}：
     * <ul>
     *   <li>剩余 ≤ 30 秒 → 立即弹出实名认证引导，并以 {@link Constants#EXPIRE_GUIDE} 作为下次查询的延迟</li>
     *   <li>{@link Constants#EXPIRE_GUIDE} ≤ 30 → 仅调度一次 {@link #fetchUserAuth()}（已弹窗时不调度）</li>
     *   <li>否则以 {@link Constants#EXPIRE_GUIDE} 秒为周期重复调度 {@link #fetchUserAuth()}</li>
     * </ul>
     */
    public static void scheduleExpireReminder(int onTime) {
        //  构建过期引导定时器
        // 计算剩余可玩时间：过期限制时间 - 当前在线时间
        boolean isShow = false;
        // Seconds left before the real-name guide is due. The branches below choose between a
        // one-shot fetchUserAuth and a repeating one.
        int remaining = (Constants.EXP_LIMIT - onTime);
        // 剩余时间 ≤ 30 秒，直接弹出提示并设置定时器等待（时间为通告阈值）
        if (remaining <= 30) {
            // 显示实名认证提示弹窗
            isShow = true;
            RealNameDialog.showDefault();
            // Once the dialog is shown, the next check waits EXPIRE_GUIDE seconds instead of the
            // near-zero or negative remainder.
            remaining = Constants.EXPIRE_GUIDE;
        }
        // With EXPIRE_GUIDE at or below 30, a single fetchUserAuth is scheduled, but only if the
        // dialog was not shown. For example, EXP_LIMIT 3600, onTime 600 and EXPIRE_GUIDE 20
        // schedule one call 3000 seconds out. Otherwise the call repeats every EXPIRE_GUIDE
        // seconds after the first delay, whether or not the dialog appeared.
        if (Constants.EXPIRE_GUIDE <= 30) {
            if (!isShow) {
                // 启动时先检查版本更新，定时器独立调度不受影响
                UpdateDialog.startCheckVersion();
                scheduledTask = AppExecutors.getInstance().scheduledExecutor().schedule(PlayTimeManager::fetchUserAuth, remaining, TimeUnit.SECONDS);
            }
        } else {
            // 启动时先检查版本更新，定时器独立调度不受影响
            if (!isShow) {
                UpdateDialog.startCheckVersion();
            }
            scheduledTask = AppExecutors.getInstance().scheduledExecutor().scheduleWithFixedDelay(PlayTimeManager::fetchUserAuth, remaining, Constants.EXPIRE_GUIDE, TimeUnit.SECONDS);
        }
    }


    /**
     * 查询用户实名信息，由 {@link #scheduleExpireReminder} 定时触发。
     * <ul>
     *   <li>已认证 → 通过 {@link #updateAuthInfo} 更新认证信息并重新执行策略</li>
     *   <li>未认证 → 弹出实名认证引导</li>
     * </ul>
     */
    public static void fetchUserAuth() {
        // 检查token是否为空，空则直接返回等待下次定时器刷新
        if (Kits.Empty.check(MMKVUtils.getToken())) {
            return;
        }
        // 调用实名认证API获取用户认证信息
        SdkFacade.queryUserInfo(new QueryCallback<QueryUserInfoBean>() {
            @Override
            public void onSuccess(final QueryUserInfoBean userInfo) {
                // 检查返回的用户信息和认证状态
                if (userInfo == null || userInfo.data == null || userInfo.data.is_cert != 1) {
                    // 未完成实名认证，弹出引导对话框
                    RealNameDialog.showDefault();
                    return;
                }
                // Certified: updateAuthInfo saves the new profile. Through checkEmulator it then
                // cancels the reminder timer and reruns the strategy.
                PlayTimeManager.updateAuthInfo(userInfo.data.is_adult, userInfo.data.sex, userInfo.data.age, userInfo.data.birth_date, userInfo.data.left_play_time, userInfo.data.msg);
            }

            @Override
            public void onError(final ApiError error) {
                // Errors are handed to QueryCallback's handleError with false; no dialog or retry
                // is set up here.
                super.handleError(error, false);
            }
        });
    }

    /**
     * 游戏限时到达时弹窗提示用户休息。
     */
    public static void showIndulgeHint() {
        // The text comes from the aw_indulge_hint string resource, unlike scheduleKickOff, which
        // shows the server's message.
        IndulgeHintDialog.showMessage(ResourceUtil.getString("aw_indulge_hint"));
    }

    /**
     * 直接执行限时策略。
     */
    public static void reapplyLimit() {
        // Entry point back into applyLimit, used by both outcomes of checkEmulator's red/white
        // list query.
        applyLimit();
    }
}
