/*
 * Persists SDK state in the default MMKV store under keys built from FILE_NAME: one-shot flags,
 * timestamps, a click counter, the cached SDK config, a pending pay order, a most-recent-first
 * list of saved accounts and a queue of socket messages. Lists and objects are kept as JSON
 * strings through FastJsonUtils, so every change reads the whole value, edits it in memory and
 * writes it back. Several checks clear their own flag when read, so a second call answers
 * differently from the first. Event saving is passed on to two separate event stores.
 */
package com.beldano.sdk.util;

import floatview.FloatBallView;

import app.bridge.EventDataStore;
import app.bridge.EventV3DataStore;
import app.bridge.LoginState;
import app.dialog.RoleInfo;

import com.beldano.sdk.NorviTorNotifier;
import com.beldano.sdk.ChannelManage;
import com.beldano.sdk.Constants;
import com.beldano.sdk.bean.EventData;
import com.beldano.sdk.bean.EventV3Data;
import com.beldano.sdk.bean.LoginResultBean;
import com.beldano.sdk.bean.PayData;
import com.beldano.sdk.bean.SdkConfigBean;
import com.beldano.sdk.bean.SocketMessageProtocol;
import com.beldano.sdk.floatball.FloatBallHelper;
import com.beldano.sdk.util.fastjson.FastJsonUtils;
import com.tencent.mmkv.MMKV;

import java.util.ArrayList;
import java.util.List;

public class MMKVUtils {

    /**
     * Prefix for every key in this class; isNeedReport also appends raw event names to it, so
     * those keys share one namespace with the constants below.
     */
    public static final String FILE_NAME = "aw_sdk_sp_";
    private static final String RANDOM_OA_ID = FILE_NAME + "random_oa_id";
    private static final String SDK_CONFIG = FILE_NAME + "sdk_config_v43";
    private static final String QUERY_INDENT = FILE_NAME + "query_indent";
    private static final String USER_INFO_LIST = FILE_NAME + "user_info_list";
    private static final String SOCKET_DATA_LIST = FILE_NAME + "socket_data_list";
    private static final String SOCKET_FIRST_START = FILE_NAME + "socket_first_start";
    private static final String FIRST_AGREE_AGREEMENT = FILE_NAME + "first_agree_agreement";
    private static final String SOCKET_ACTIVE_REPORT = FILE_NAME + "socket_active_report";
    public static final String USER_EVENT = FILE_NAME + "user_event";
    public static final String USER_EVENT_V3 = FILE_NAME + "user_event_v3";
    private static final String IS_FIRST_START = FILE_NAME + "is_first_start";

    private static final String TEXT_LAST_CHECKED_TIME = FILE_NAME + "text_last_checked_time";
    private static final String IMAGE_LAST_CHECKED_TIME = FILE_NAME + "image_last_checked_time";
    private static final String LAST_ENTER_GAME_TIME = FILE_NAME + "last_enter_game_time";
    private static final String SHOW_VERSION_DIALOG_TIME = FILE_NAME + "show_version_dialog_time";
    private static final String CLICK_ROLL_CLOSE_NUM = FILE_NAME + "click_roll_close_num";
    private static final String IS_SHOW_BANNER_DIALOG = FILE_NAME + "is_show_banner_dialog";

    private static final String IS_SHOW_MINI_GAME = FILE_NAME + "is_show_mini_game";

    private static final String IS_CLICK_FLOAT = FILE_NAME + "is_click_float";

    private static final String SHOW_FLOAT_EFFECTS = FILE_NAME + "show_float_effects";

    private static final String APPLY_PERMISSION_REJECT = FILE_NAME + "apply_permission_reject";

    /**
     * One process-wide store that all the static methods read and write directly.
     */
    public static final MMKV kv = MMKV.defaultMMKV();

    /**
     * Returns true when the current role id is not yet in the stored JSON list, and with save=true
     * also records it so the next call for that role returns false; e.g. stored ["a"], role "b",
     * save=true stores ["a","b"] and returns true. An empty role id returns false and leaves the
     * store alone.
     */
    public static boolean isAutoShowMiniGame(boolean save) {
        String roleId = RoleInfo.roleId;
        if (Kits.Empty.check(roleId)) return false;

        String ids = kv.getString(IS_SHOW_MINI_GAME, "");
        if (Kits.Empty.check(ids)) {
            if (save) {
                List<String> list = new ArrayList<>();
                list.add(roleId);
                kv.putString(IS_SHOW_MINI_GAME, FastJsonUtils.toJson(list));
            }
            return true;
        }
        // A stored string that parses to an empty list is overwritten with a fresh one-element
        // list instead of being appended to.
        List<String> list = FastJsonUtils.toList(ids, String.class);
        if (Kits.Empty.check(list)) {
            if (save) {
                List<String> roleIds = new ArrayList<>();
                roleIds.add(roleId);
                kv.putString(IS_SHOW_MINI_GAME, FastJsonUtils.toJson(roleIds));
            }
            return true;
        }
        if (!list.contains(roleId)) {
            if (save) {
                list.add(roleId);
                kv.putString(IS_SHOW_MINI_GAME, FastJsonUtils.toJson(list));
            }
            return true;
        }
        return false;
    }

    /**
     * One-shot per event name: the first call returns true and writes false, so every later call
     * for the same name returns false.
     */
    public static boolean isNeedReport(String eventName) {
        String key = MMKVUtils.FILE_NAME + eventName;
        boolean isReport = kv.getBoolean(key, true);
        kv.putBoolean(key, false);
        return isReport;
    }

    public static boolean isRejectPermission() {
        return kv.getBoolean(APPLY_PERMISSION_REJECT, false);
    }

    public static void setRejectPermission() {
        kv.putBoolean(APPLY_PERMISSION_REJECT, true);
    }

    /**
     * Reading clears the flag, so only the first call after a fresh store returns true.
     */
    public static boolean isFirstStart() {
        boolean firstStart = kv.getBoolean(IS_FIRST_START, true);
        kv.putBoolean(IS_FIRST_START, false);
        return firstStart;
    }

    public static long getTextLastCheckedTime() {
        return kv.getLong(TEXT_LAST_CHECKED_TIME, 0);
    }

    public static void setTextLastCheckedTime(long nowTime) {
        kv.putLong(TEXT_LAST_CHECKED_TIME, nowTime);
    }

    public static long getImageLastCheckedTime() {
        return kv.getLong(IMAGE_LAST_CHECKED_TIME, 0);
    }

    public static void setImageLastCheckedTime(long nowTime) {
        kv.putLong(IMAGE_LAST_CHECKED_TIME, nowTime);
    }

    public static long getLastEnterGameTime() {
        return kv.getLong(LAST_ENTER_GAME_TIME, 0);
    }

    public static void setLastEnterGameTime(long nowTime) {
        kv.putLong(LAST_ENTER_GAME_TIME, nowTime);
    }

    public static long getLastShowVersionDialogTime() {
        return kv.getLong(SHOW_VERSION_DIALOG_TIME, 0);
    }

    public static void resetShowVersionDialogTime(long nowTime) {
        kv.putLong(SHOW_VERSION_DIALOG_TIME, nowTime);
    }

    /**
     * True once saveClickRollCloseNum has run three times: stored counts 0, 1 and 2 give false, 3
     * or more give true.
     */
    public static boolean notShowRollMsg() {
        int click = kv.getInt(CLICK_ROLL_CLOSE_NUM, 0);
        return click >= 3;
    }

    public static void saveClickRollCloseNum() {
        int click = kv.getInt(CLICK_ROLL_CLOSE_NUM, 0);
        kv.putInt(CLICK_ROLL_CLOSE_NUM, ++click);
    }

    /**
     * Unlike isFirstStart, these report checks do not clear themselves; the caller must call the
     * matching setter after reporting or the check stays true.
     */
    public static boolean isNeedFirstStartReport() {
        return kv.getBoolean(SOCKET_FIRST_START, true);
    }

    public static void setNoFirstStartReport() {
        kv.putBoolean(SOCKET_FIRST_START, false);
    }

    public static boolean needAgreeAgreementReport() {
        return kv.getBoolean(FIRST_AGREE_AGREEMENT, true);
    }

    public static void setNoNeedAgreeAgreementReport() {
        kv.putBoolean(FIRST_AGREE_AGREEMENT, false);
    }

    public static boolean isNeedActiveReport() {
        return kv.getBoolean(SOCKET_ACTIVE_REPORT, true);
    }

    public static void setNotNeedActiveReport() {
        kv.putBoolean(SOCKET_ACTIVE_REPORT, false);
    }

    /**
     * Clears the flag on the first true read, so the dialog check passes only once for this store.
     */
    public static boolean isShowBannerDialog() {
        boolean isShow = kv.getBoolean(IS_SHOW_BANNER_DIALOG, true);
        if (isShow) {
            kv.putBoolean(IS_SHOW_BANNER_DIALOG, false);
        }
        return isShow;
    }

    public static String getRandomOaId() {
        return kv.getString(RANDOM_OA_ID, "");
    }

    public static void setRandomOaId(String id) {
        kv.putString(RANDOM_OA_ID, id);
    }

    /**
     * Marking the ball as clicked also turns its effects off and refreshes the live view through
     * setShowFloatEffects.
     */
    public static void setClickFloat() {
        kv.putBoolean(IS_CLICK_FLOAT, true);
        setShowFloatEffects(false);
    }

    private static boolean isClickFloat() {
        return kv.getBoolean(IS_CLICK_FLOAT, false);
    }

    /**
     * Before any click effects are always shown, whatever SHOW_FLOAT_EFFECTS holds; after a click
     * the stored flag decides, defaulting to false.
     */
    public static boolean isShowFloatEffects() {
        if (!isClickFloat()) return true;
        return kv.getBoolean(SHOW_FLOAT_EFFECTS, false);
    }

    /**
     * The flag is written before refreshEffects so a view that reads it during the refresh sees
     * the new value; with no ball showing only the flag changes.
     */
    public static void setShowFloatEffects(boolean isShow) {
        kv.putBoolean(SHOW_FLOAT_EFFECTS, isShow);
        FloatBallView ballView = FloatBallHelper.get().floatBall;
        if (ballView != null) {
            ballView.refreshEffects();
        }
    }
    //================================================sdk基础配置====================================================================

    public static SdkConfigBean.DataBean getSdkConfig() {
        // A config is treated as absent both when nothing is stored and when the parsed bean has
        // no domain.
        String sdkConfig = kv.getString(SDK_CONFIG, "");
        if (Kits.Empty.check(sdkConfig)) return null;
        SdkConfigBean.DataBean config = FastJsonUtils.toObj(sdkConfig, SdkConfigBean.DataBean.class);
        if (config.domain == null) {
            return null;
        }
        return config;
    }

    // ------------------------------------------支付订单相关----------------------------------------------------

    public static PayData getPayIndent() {
        // With no channel type set, a stored order is ignored and savePayIndent writes nothing, so
        // both sides depend on ChannelManage.channelType being filled first.
        if (Kits.Empty.check(ChannelManage.channelType)) return null;
        String indent = kv.getString(QUERY_INDENT, "");
        if (Kits.Empty.check(indent)) return null;
        return FastJsonUtils.toObj(indent, PayData.class);
    }

    public static void savePayIndent(PayData data) {
        if (Kits.Empty.check(ChannelManage.channelType)) return;
        // Passing null removes the pending order rather than storing a null value.
        if (data == null) {
            kv.remove(QUERY_INDENT);
        } else {
            kv.putString(QUERY_INDENT, FastJsonUtils.toJson(data));
        }
    }

    /**
     * An empty bean is stored as an empty string, which getSdkConfig reads back as null.
     */
    public static void saveSdkConfig(SdkConfigBean.DataBean dataDTO) {
        kv.remove(SDK_CONFIG);
        if (Kits.Empty.check(dataDTO)) {
            kv.putString(SDK_CONFIG, "");
        } else {
            kv.putString(SDK_CONFIG, FastJsonUtils.toJson(dataDTO));
        }
    }

    //==================================================用户数据===================================================================
    public static String getToken() {
        // Goes through getUserInfo, so it yields an empty string when the login-state gate fails
        // even if a token is stored.
        LoginResultBean.DataBean data = getUserInfo();
        if (data == null || Kits.Empty.check(data.token)) {
            return "";
        } else {
            return data.token;
        }
    }

    /**
     * Reads the head of the account list directly and ignores login state, unlike getToken.
     */
    public static String getLocalToken() {
        ArrayList<LoginResultBean.DataBean> data = getUserInfoList();
        if (Kits.Empty.check(data)) {
            return "";
        } else {
            LoginResultBean.DataBean latest = data.get(0);
            if (latest == null || Kits.Empty.check(latest.token)) {
                return "";
            } else {
                return latest.token;
            }
        }
    }

    /**
     * Blanks the token of the head account but keeps its entry and position; remove followed by
     * add at 0 leaves the order unchanged, and getUserInfo then returns null because the token is
     * empty.
     */
    public static void logOut() {
        ArrayList<LoginResultBean.DataBean> data = getUserInfoList();
        if (Kits.Empty.check(data)) {
            return;
        } else {
            LoginResultBean.DataBean latest = data.get(0);
            latest.token = "";
            data.remove(0);
            data.add(0, latest);
            refreshUserInfoList(data);
        }
    }

    public static LoginResultBean.DataBean getUserInfo() {
        // Stored data is only handed out when logged in or when Constants.IS_TD is set.
        if (!LoginState.loggedIn && !Constants.IS_TD) {
            return null;
        }
        ArrayList<LoginResultBean.DataBean> data = getUserInfoList();
        if (Kits.Empty.check(data)) {
            return null;
        } else {
            LoginResultBean.DataBean latest = data.get(0);
            if (latest == null || Kits.Empty.check(latest.token)) {
                return null;
            } else {
                return latest;
            }
        }
    }

    public static void saveUserInfo(LoginResultBean.DataBean dataBean) {
        saveUserInfo(dataBean, 0);
    }

    /**
     * Null strings are given defaults first so the account comparisons below and the saved JSON
     * never meet null. The account moves to the head: with A..E stored, saving C gives C,A,B,D,E,
     * and saving a new F drops index 4 to give F,A,B,C,D. If an account appears more than once,
     * only its last match is removed.
     */
    public static void saveUserInfo(LoginResultBean.DataBean dataBean, int callBackType) {
        // only the account is logged, the bean carries password and token
        LogTool.d("保存类型：" + callBackType + ";" + "保存用户信息："
                + (dataBean == null ? null : dataBean.account));
        if (dataBean == null) return;
        if (dataBean.account == null) {
            dataBean.account = "";
        }
        if (dataBean.show_account == null) {
            dataBean.show_account = "";
        }
        if (dataBean.pwd == null) {
            dataBean.pwd = "";
        }
        if (dataBean.new_user_pwd == null) {
            dataBean.new_user_pwd = "";
        }
        if (dataBean.is_cert == null) {
            dataBean.is_cert = "0";
        }
        if (dataBean.type == null) {
            dataBean.type = "LOGIN_USER";
        }
        ArrayList<LoginResultBean.DataBean> data = getUserInfoList();
        if (Kits.Empty.check(data)) {
            data = new ArrayList<>();
        }
        int record = -1;
        for (int i = 0; i < data.size(); i++) {
            LoginResultBean.DataBean bean = data.get(i);
            if (bean.account.equals(dataBean.account)) {
                record = i;
            }
        }
        if (record >= 0) {
            data.remove(record);
        } else if (data.size() >= 5) {
            data.remove(4);
        }
        data.add(0, dataBean);
        refreshUserInfoList(data);
        // The one-argument overload passes 0, so only callers with a nonzero type trigger the
        // notifier.
        if (callBackType != 0) {
            NorviTorNotifier.notifyUserInfo(dataBean, 0);
        }
    }

    /**
     * Matches on show_account rather than account and returns the first hit, so a display name
     * that differs from the login account is what must be passed.
     */
    public static LoginResultBean.DataBean getUserInfo(String userName) {
        ArrayList<LoginResultBean.DataBean> data = getUserInfoList();
        if (Kits.Empty.check(data) || Kits.Empty.check(userName)) return null;
        for (LoginResultBean.DataBean dataBean : data) {
            if (dataBean.show_account.equals(userName)) {
                return dataBean;
            }
        }
        return null;
    }

    public static LoginResultBean.DataBean getFirstUserInfo() {
        ArrayList<LoginResultBean.DataBean> data = getUserInfoList();
        if (Kits.Empty.check(data)) return null;
        return data.get(0);
    }

    /**
     * Matches on account and removes only the last match; nothing is written when no entry
     * matches.
     */
    public static void deleteUserInfo(String account) {
        ArrayList<LoginResultBean.DataBean> data = getUserInfoList();
        if (Kits.Empty.check(data)) return;
        int record = -1;
        for (int i = 0; i < data.size(); i++) {
            LoginResultBean.DataBean bean = data.get(i);
            if (bean.account.equals(account)) {
                record = i;
            }
        }
        if (record >= 0) {
            data.remove(record);
            refreshUserInfoList(data);
        }
    }

    /**
     * Replaces the whole stored list; an empty list is stored as an empty string, which
     * getUserInfoList returns as null rather than as an empty list.
     */
    public static void refreshUserInfoList(ArrayList<LoginResultBean.DataBean> list) {
        kv.remove(USER_INFO_LIST);
        if (Kits.Empty.check(list)) {
            kv.putString(USER_INFO_LIST, "");
        } else {
            kv.putString(USER_INFO_LIST, FastJsonUtils.toJson(list));
        }
    }

    /**
     * Returns null when nothing is stored, so callers check with Kits.Empty before indexing.
     */
    public static ArrayList<LoginResultBean.DataBean> getUserInfoList() {
        String userInfos = kv.getString(USER_INFO_LIST, "");
        if (Kits.Empty.check(userInfos)) return null;
        return (ArrayList<LoginResultBean.DataBean>) FastJsonUtils.toList(userInfos, LoginResultBean.DataBean.class);
    }

    //====================================================SDK上报事件===============================================================
    public static void saveEventData(String eventKey) {
        // Each event key is recorded in both event stores, keeping them in step.
        EventDataStore.saveEventKey(eventKey);
        EventV3DataStore.saveEventKey(eventKey);
    }

    /**
     * The same event is written in both formats: event becomes event_id, timestamp becomes
     * event_time and properties is assigned unchanged.
     */
    public static void saveEventData(EventData.EventsBean data) {
        EventDataStore.saveEvent(data);

        EventV3Data.EventsBean v3 = new EventV3Data.EventsBean();
        v3.event_id = data.event;
        v3.event_time = data.timestamp;
        v3.properties = data.properties;
        EventV3DataStore.saveEvent(v3);
    }
    //===================================================socketSP===================================================================

    public static synchronized ArrayList<SocketMessageProtocol> getSocketDataList() {
        String socketDataStr = kv.getString(SOCKET_DATA_LIST, "");
        if (Kits.Empty.check(socketDataStr)) return null;
        return (ArrayList<SocketMessageProtocol>) FastJsonUtils.toList(socketDataStr, SocketMessageProtocol.class);
    }

    /**
     * Above 50 entries the five oldest are dropped before appending: 50 stored becomes 51, and the
     * next save trims 51 to 46 and then adds one for 47. A null message writes nothing.
     */
    public static synchronized void saveSocketData(SocketMessageProtocol socketData) {
        if (socketData == null) return;
        List<SocketMessageProtocol> list = getSocketDataList();
        if (Kits.Empty.check(list)) {
            list = new ArrayList<>();
        } else if (list.size() > 50) {
            list.subList(0, 5).clear();
        }
        list.add(socketData);

        kv.putString(SOCKET_DATA_LIST, FastJsonUtils.toJson(list));
    }


    /**
     * Removes the first entry with the given id; a negative id or an empty list returns without
     * writing, otherwise the list is written back even if nothing matched.
     */
    public static synchronized void clearSocketData(int msgId) {
        List<SocketMessageProtocol> list = getSocketDataList();
        if (Kits.Empty.check(list) || msgId < 0) return;
        for (SocketMessageProtocol protocol : list) {
            if (protocol.getMsgId() == msgId) {
                LogTool.v("aw_socket", "清除Socket上报缓存，msgId:" + msgId);
                list.remove(protocol);
                // Leaving the loop right after removing keeps the for-each iterator from throwing
                // ConcurrentModificationException on its next step.
                break;
            }
        }
        kv.putString(SOCKET_DATA_LIST, FastJsonUtils.toJson(list));
    }
}
