/*
 * Wraps the WeChat open SDK for login, binding, sharing and mini-program launch through one static
 * IWXAPI. init registers that api with Constants.WX_APP_ID and must run before the share and
 * mini-program calls. When api is null, login and authorize fetch the AppId first instead. isBind
 * is set by login or authorize and read later in onResp. onResp sends pay responses to
 * PaymentRegistry and turns a successful auth code into a login or a WeChat bind.
 */
package app.wechat;

import android.app.Activity;
import android.graphics.Bitmap;

import com.beldano.sdk.Constants;
import com.beldano.sdk.NorviTor;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.LogTool;
import com.beldano.sdk.util.ResourceUtil;
import com.beldano.sdk.util.ToastUtil;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;

import app.api.SdkFacade;
import app.wechatpay.PaymentRegistry;
import bridge.LoginApi;

/**
 * 微信登录、绑定、分享、拉起小程序。IWXAPI 用后台下发的微信 AppId（SdkFacade.shareToWeChat 取得后调用 init）注册；
 * 还没有 AppId 时 login/authorize 先去取，取到后再发起。
 * 微信的应答由游戏的 wxapi.WXEntryActivity / WXPayEntryActivity 收到后交给 onResp：
 * 登录授权的 code 去登录，绑定授权的 code 去绑定微信，支付结果交给 PaymentRegistry。
 */
public class WeChatHelper {

    /**
     * Null until init runs; login and authorize check this to decide whether to fetch the AppId
     * first.
     */
    public static IWXAPI api;
    /**
     * 当前这次授权是绑定微信（true）还是微信登录（false）
     */
    public static boolean isBind;

    public static void init(Activity activity) {
        api = WXAPIFactory.createWXAPI(activity, Constants.WX_APP_ID, true);
        api.registerApp(Constants.WX_APP_ID);
    }

    /**
     * 微信登录
     */
    public static void login() {
        isBind = false;
        // With no api yet, the "login" tag goes to SdkFacade.shareToWeChat and this call ends
        // without sending a request.
        if (api == null) {
            SdkFacade.shareToWeChat(NorviTor.mActivity, "login");
            return;
        }
        sendAuth("aw_login");
    }

    /**
     * 微信授权（绑定微信）
     */
    public static void authorize() {
        isBind = true;
        if (api == null) {
            SdkFacade.shareToWeChat(NorviTor.mActivity, "authorize");
            return;
        }
        sendAuth("aw_bind");
    }

    private static void sendAuth(String state) {
        // Without WeChat installed, nothing is sent and no message is shown here.
        if (!Kits.Package.isWXInstalled()) return;
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        // The state marks login ("aw_login") or bind ("aw_bind") requests, but onResp routes by
        // isBind, not by state.
        req.state = state;
        api.sendReq(req);
    }

    /**
     * 分享文字：打开微信，由用户粘贴已复制的文字
     */
    public static void shareText() {
        if (!Kits.Package.isWXInstalled()) return;
        // Only opens WeChat; the text itself is expected to be on the clipboard already.
        api.openWXApp();
    }

    /**
     * @param toWeChatType 0 好友，1 朋友圈
     */
    public static void sharePicture(Bitmap bmp, int toWeChatType) {
        if (!Kits.Package.isWXInstalled()) return;
        WXMediaMessage msg = new WXMediaMessage(new WXImageObject(bmp));
        // 缩略图不能超过 32K
        Bitmap thumb = Bitmap.createScaledBitmap(bmp, 150, Math.max(1, 150 * bmp.getHeight() / bmp.getWidth()), true);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        thumb.compress(Bitmap.CompressFormat.JPEG, 80, out);
        msg.thumbData = out.toByteArray();
        sendMessage("img", msg, toWeChatType);
    }

    /**
     * @param toWeChatType 0 好友，1 朋友圈
     */
    public static void shareUrl(String link, String title, String desc, int toWeChatType) {
        if (!Kits.Package.isWXInstalled()) return;
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = link;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = desc;
        sendMessage("webpage", msg, toWeChatType);
    }

    private static void sendMessage(String type, WXMediaMessage msg, int toWeChatType) {
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction is the type tag followed by the current milliseconds, giving each
        // request its own id.
        req.transaction = type + System.currentTimeMillis();
        req.message = msg;
        // 1 means the Moments timeline; 0 and any other value go to a chat session.
        req.scene = toWeChatType == 1 ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
    }

    /**
     * @param userName     小程序原始Id
     * @param path         拉起小程序页面的路径参数
     * @param miniProgramType 0 正式版，1 开发版，2 体验版
     */
    public static void startMiniProgram(String userName, String path, int miniProgramType) {
        if (!Kits.Package.isWXInstalled()) return;
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = userName;
        req.path = path;
        req.miniprogramType = miniProgramType;
        api.sendReq(req);
    }

    /**
     * Same as startMiniProgram.
     */
    public static void launchMiniProgram(String userName, String path, int miniProgramType) {
        startMiniProgram(userName, path, miniProgramType);
    }

    /**
     * 微信的应答
     */
    public static void onResp(BaseResp resp) {
        LogTool.d("微信回调 type:" + resp.getType() + "，errCode:" + resp.errCode + "，errStr:" + resp.errStr);
        // Pay responses are checked first and passed on whole; other responses that are not auth
        // responses are only logged.
        if (resp instanceof PayResp) {
            PaymentRegistry.onPayResp(resp);
            return;
        }
        if (!(resp instanceof SendAuth.Resp)) return;
        // A user cancel gets its own toast; any other non-OK code gets the generic failure toast.
        if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            ToastUtil.toast(ResourceUtil.getString("aw_wx_auth_cancel"));
            return;
        }
        if (resp.errCode != BaseResp.ErrCode.ERR_OK) {
            ToastUtil.toast(ResourceUtil.getString("aw_wx_auth_fail"));
            return;
        }
        String code = ((SendAuth.Resp) resp).code;
        // isBind from the last login or authorize call decides between binding and logging in with
        // the code.
        if (isBind) {
            SdkFacade.bindWeChat(code);
        } else {
            // Logs in with only the code and the LOGIN_WEIXIN type; the other three arguments are
            // null.
            LoginApi.login(code, null, null, null, "LOGIN_WEIXIN");
        }
    }
}
