/*
 * Exposes native SDK actions to JavaScript running in a WebView. Each @JavascriptInterface method
 * logs the call under the aw_h5js tag, then either acts at once or posts the work to MainLooper.
 * Page calls arrive on a WebView background thread, so methods that open dialogs or check the
 * login block post their work, and LoginState.isBlocked is evaluated inside the posted task. The
 * activity field hosts progress dialogs, browser and app launches, and sharing. Account changes
 * made in the page, such as a new password or bound phone, are written back to the stored user
 * info through MMKVUtils.
 */
package app.bridge;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import com.beldano.sdk.Constants;
import com.beldano.sdk.bean.EventData;
import com.beldano.sdk.bean.LoginResultBean;
import com.beldano.sdk.bean.PayData;
import com.beldano.sdk.bean.QueryUserInfoBean;
import com.beldano.sdk.floatball.FloatBallHelper;
import com.beldano.sdk.floatball.floatballview.RollMsgView;
import com.beldano.sdk.util.ClickUtils;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.LogTool;
import com.beldano.sdk.util.MMKVUtils;
import com.beldano.sdk.util.MainLooper;
import com.beldano.sdk.util.ProgressDialogUtil;
import com.beldano.sdk.util.ResourceUtil;
import com.beldano.sdk.util.ToastUtil;
import com.beldano.sdk.util.fastjson.FastJsonUtils;

import app.api.SdkFacade;
import app.http.QueryCallback;
import app.dialog.AccountAliasDialog;
import app.dialog.BindPhoneDialog;
import app.dialog.ChangePasswordDialog;
import app.dialog.HintMsgDialog;
import app.dialog.MiniGameDialog;
import app.dialog.SwitchAccountDialog;
import app.page.DialogManager;
import app.wechat.WeChatHelper;

/**
 * JS桥
 */
public class H5JsBridge {
    /**
     * Only the one-argument constructor sets this; a bridge made with the no-argument constructor
     * passes null wherever the activity is used.
     */
    public Activity activity;

    public H5JsBridge() {
    }

    public H5JsBridge(Activity activity) {
        this.activity = activity;
    }

    //弹出Toast信息
    @JavascriptInterface
    public void toast(String text) {
        // Runs on the calling thread; the text is both logged and shown.
        LogTool.w("aw_h5js", text);
        ToastUtil.toast(text);
    }

    //退出
    @JavascriptInterface
    public void exit() {
        LogTool.w("aw_h5js");

        // Runs on the looper after the call has returned to the page: the mini game dialog is
        // dismissed by class name first, then the notice is fetched.
        MainLooper.getInstance().post(() -> {
            DialogManager.dismissDialog(MiniGameDialog.class.getName());

            //获取公告
            SdkFacade.fetchNotice();
        });
    }

    //获取悬浮球地址
    @JavascriptInterface
    public void callBackFloatUrl(String url) {
        // The URL is only logged; nothing is stored or opened.
        LogTool.w("aw_h5js", url);
    }

    //获取滚动信息
    @JavascriptInterface
    public void queryRollMsg() {
        LogTool.w("aw_h5js");

        // A new roll message is fetched only while RollMsgView reports it is rolling; otherwise
        // the call does nothing.
        if (!RollMsgView.isRolling) {
            return;
        }

        SdkFacade.fetchRollMsg(true);   //获取滚动信息
    }

    //关闭悬浮球
    @JavascriptInterface
    public void closeFloatBall() {
        LogTool.w("aw_h5js");
        // isClose is raised before hiding, and showFloatBall lowers it again before showing.
        FloatBallHelper.isClose = true;
        FloatBallHelper.get().hideFloatBall();
    }

    //关闭WebView
    @JavascriptInterface
    public void closeWebView() {
        LogTool.w("aw_h5js");
        // Called directly on the calling thread, without posting.
        FloatBallHelper.get().closeDialog();
    }

    //显示悬浮球
    @JavascriptInterface
    public void showFloatBall() {
        LogTool.w("aw_h5js");
        FloatBallHelper.isClose = false;
        FloatBallHelper.get().showFloatBall();
    }

    //显示提示消息弹窗
    @JavascriptInterface
    public void showHintMsg() {
        LogTool.w("aw_h5js");

        MainLooper.getInstance().post(() -> {
            // A new dialog instance is built for each call.
            new HintMsgDialog().show();
        });
    }

    //上报事件数据
    @JavascriptInterface
    public void reportEvent(String eventJson) {
        LogTool.w("aw_h5js", eventJson);

        // Parse errors are logged and leave the bean null, so malformed JSON ends at the null
        // check below the same as an empty result.
        EventData.EventsBean eventsBean = null;
        try {
            eventsBean = FastJsonUtils.toObj(eventJson, EventData.EventsBean.class);
        } catch (Exception e) {
            LogTool.e(e);
        }
        if (eventsBean == null) {
            LogTool.e("eventsBean is null!");
            return;
        }
        // The parsed event is handed to MMKVUtils.saveEventData for local storage.
        MMKVUtils.saveEventData(eventsBean);
    }

    //登录失败
    @JavascriptInterface
    public void loginFailure() {
        LogTool.w("aw_h5js");

        MainLooper.getInstance().post(() -> {
            // The toast is shown before the session is cleared.
            ToastUtil.toast(ResourceUtil.getString("aw_login_lose"));
            LoginState.clearSession();
        });
    }

    //切换账号
    @JavascriptInterface
    public void changeLogin() {
        LogTool.w("aw_h5js");

        MainLooper.getInstance().post(() -> {
            // The block is checked when the task runs on the looper, not when the page made the
            // call.
            if (LoginState.isBlocked()) {
                return;
            }
            SwitchAccountDialog.show();
        });
    }

    //查询实名认证信息
    @JavascriptInterface
    public void isCertification() {
        LogTool.w("aw_h5js");

        MainLooper.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (LoginState.isBlocked()) {
                    return;
                }

                // The progress dialog is shown before the query starts; the result handler calls
                // super.onResult before reading the response.
                ProgressDialogUtil.getInstance().show(activity);
                SdkFacade.queryUserInfo(new QueryCallback<QueryUserInfoBean>() {
                    @Override
                    public void onResult(QueryUserInfoBean userInfoBean) {
                        super.onResult(userInfoBean);
                        if (userInfoBean != null) {
                            QueryUserInfoBean.DataBean dataBean = userInfoBean.data;
                            // Play-time data is updated only when the account is certified
                            // (is_cert == 1); any other result changes nothing.
                            if (dataBean != null && dataBean.is_cert == 1) {
                                PlayTimeManager.updateAuthInfo(dataBean.is_adult, dataBean.sex, dataBean.age, dataBean.birth_date, dataBean.left_play_time, dataBean.msg);
                            }
                        }
                    }
                });
            }
        });
    }

    //绑定手机号
    @JavascriptInterface
    public void bindPhone() {
        LogTool.w("aw_h5js");

        MainLooper.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (LoginState.isBlocked()) {
                    return;
                }

                ProgressDialogUtil.getInstance().show(activity);
                SdkFacade.queryUserInfo(new QueryCallback<QueryUserInfoBean>() {
                    @Override
                    public void onResult(QueryUserInfoBean userInfoBean) {
                        super.onResult(userInfoBean);

                        if (userInfoBean != null) {
                            QueryUserInfoBean.DataBean dataBean = userInfoBean.data;
                            // Only a confirmed binding (is_bind_mobile == 1) stops here with a
                            // toast; a null response or null data falls through and opens the bind
                            // dialog.
                            if (dataBean != null && dataBean.is_bind_mobile == 1) {
                                ToastUtil.toast(ResourceUtil.getString("aw_phone_is_bind"));
                                return;
                            }
                        }
                        new BindPhoneDialog().showBindDialog();
                    }
                });
            }
        });
    }

    //绑定微信
    @JavascriptInterface
    public void bindWX() {
        LogTool.w("aw_h5js");

        MainLooper.getInstance().post(() -> {
            bindWeChat();
        });
    }

    //绑定微信
    private void bindWeChat() {
        if (LoginState.isBlocked()) {
            return;
        }
        // With no WeChat app id configured, authorisation goes through SdkFacade.shareToWeChat
        // with the "authorize" action; otherwise WeChatHelper.authorize handles it.
        if (Kits.Empty.check(Constants.WX_APP_ID)) {
            SdkFacade.shareToWeChat(activity, "authorize");
        } else {
            WeChatHelper.authorize();//授权
        }
    }

    //设置账号别名
    @JavascriptInterface
    public void setAccountAlias() {
        LogTool.w("aw_h5js");

        MainLooper.getInstance().post(() -> {
            // No LoginState.isBlocked check is made before this dialog opens, unlike the password
            // and phone actions.
            new AccountAliasDialog().show();
        });
    }

    //修改密码
    @JavascriptInterface
    public void changePassword() {
        LogTool.w("aw_h5js");

        MainLooper.getInstance().post(() -> {
            if (LoginState.isBlocked()) {
                return;
            }
            new ChangePasswordDialog().display();
        });
    }

    //通知原生修改密码成功
    @JavascriptInterface
    public void syncPassWord(String md5PW) {
        LogTool.w("aw_h5js");

        // Only existing stored user info is updated; the value from the page is stored in pwd as
        // given.
        LoginResultBean.DataBean dataBean = MMKVUtils.getUserInfo();
        if (dataBean != null) {
            dataBean.pwd = md5PW;
            MMKVUtils.saveUserInfo(dataBean);
        }
    }

    //绑定手机号成功后通知原生app
    @JavascriptInterface
    public void syncBindPhone(String phone) {
        LogTool.w("aw_h5js");

        LoginResultBean.DataBean dataBean = MMKVUtils.getUserInfo();
        if (dataBean != null) {
            dataBean.is_bind_mobile = 1;
            // Keeps the first three and last four digits of an 11-digit run and masks the middle
            // four, so 12345678901 becomes 123****8901; a string without such a run is stored
            // unchanged.
            dataBean.mobile = phone.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2");
            MMKVUtils.saveUserInfo(dataBean);
        }
    }

    //打开浏览器
    @JavascriptInterface
    public void openBrowser(String url) {
        LogTool.w("aw_h5js", url);
        // Posted so the browser launch happens on the looper rather than the WebView thread.
        MainLooper.getInstance().post(() -> {
            openBrowserUrl(url);
        });
    }

    //打开浏览器网址
    private void openBrowserUrl(String url) {
        Kits.App.openBrowser(activity, url);
    }

    //通过application打开第三方的应用
    @JavascriptInterface
    public void startApplication(String packageName, String startClass) {
        LogTool.w("aw_h5js", startClass);
        // Posted like openBrowser; the package and class names are passed through unchanged.
        MainLooper.getInstance().post(() -> {
            startApp(packageName, startClass);
        });
    }

    //启动应用
    private void startApp(String packageName, String startClass) {
        Kits.App.startApplication(activity, packageName, startClass);
    }

    //分享功能
    @JavascriptInterface
    public void share(String platform) {
        LogTool.w("aw_h5js", platform);
        // Sharing calls go straight to ShareHelper on the calling thread, with an empty string as
        // the last argument.
        ShareHelper.share(activity, platform, "");
    }

    //微信分享到好友或朋友圈网络image地址
    @JavascriptInterface
    public void weChatSharePicture(String imageUrl, int shareWeChatType) {
        LogTool.w("aw_h5js", imageUrl);
        ShareHelper.sharePicture(activity, imageUrl, shareWeChatType);
    }

    //微信分享到好友或朋友圈URL地址
    @JavascriptInterface
    public void weChatShareUrl(String url, String title, String description, int shareWeChatType) {
        LogTool.w("aw_h5js", url);
        ShareHelper.shareUrl(activity, url, title, description, shareWeChatType);
    }

    //平台币充值，json格式的支付数据
    @JavascriptInterface
    public void awCoinRecharge(String json) {
        LogTool.w("aw_h5js", json);

        // A repeat call that ClickUtils.isFastClick judges to fall within 1000 ms is ignored.
        if (ClickUtils.isFastClick(1000)) {
            return;
        }
        // Without stored user info the request is dropped silently.
        LoginResultBean.DataBean dataBean = MMKVUtils.getUserInfo();
        if (dataBean != null) {
            PayData payData = null;
            try {
                payData = FastJsonUtils.toObj(json, PayData.class);
            } catch (Exception e) {
                LogTool.e(e);
            }

            if (payData == null) {
                LogTool.e("payData is null!");
                return;
            }

            // These fields are overwritten whatever the page sent: the unit is fixed to CNY, the
            // H5 flag is set, and site_uid becomes the stored account.
            payData.amount_unit = "CNY";
            payData.setH5(true);
            payData.site_uid = dataBean.account;//传用户账号
            String payType = payData.getPayType();
            // Only the exact type "PAY_WEIXIN" checks for the WeChat app; any other type checks
            // for the Alipay app. Payment starts only if the checked app is installed, and nothing
            // is reported otherwise.
            boolean isWX = payType.equals("PAY_WEIXIN");
            boolean isInstalled = isWX ? Kits.Package.isWXInstalled() : Kits.Package.isAliPayInstalled();
            if (isInstalled) {
                SdkFacade.pay(payType, payData);
            }
        }
    }

    //拉起微信小程序，userName：原始Id，path：拉起小程序页面的路径参数
    @JavascriptInterface
    public void startMiniProgram(String userName, String path, int type) {
        LogTool.w("aw_h5js", "userName:" + userName + ",path:" + path + ",type:" + type);
        MainLooper.getInstance().post(() -> {
            launchMiniProgram(userName, path, type);
        });
    }

    //拉起微信小程序
    private void launchMiniProgram(String userName, String path, int type) {
        if (LoginState.isBlocked()) {
            return;
        }
        // As with binding, the route depends on whether a WeChat app id is configured. The share
        // route passes an empty string between the path and the type.
        if (Kits.Empty.check(Constants.WX_APP_ID)) {
            SdkFacade.shareToWeChat(activity, "start_mini_program", userName, path, "", type);
        } else {
            WeChatHelper.launchMiniProgram(userName, path, type);
        }
    }

}
