/*
 * Takes share requests and moves each one onto the main looper before it touches the clipboard,
 * toasts or Glide. WeChat requests branch on Constants.WX_APP_ID. When the AppId is empty, the
 * request goes to SdkFacade.shareToWeChat with an action tag ("share_text", "share_picture" or
 * "share_url") plus the payload. Otherwise it goes straight to WeChatHelper. QQ and Weibo are only
 * launched by package name, so any text reaches them through the clipboard copy made first.
 */
package app.bridge;

import android.app.Activity;
import android.graphics.Bitmap;

import com.beldano.sdk.Constants;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.LogTool;
import com.beldano.sdk.util.MainLooper;
import com.beldano.sdk.util.ResourceUtil;
import com.beldano.sdk.util.ToastUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import app.api.SdkFacade;
import app.wechat.WeChatHelper;

/**
 * H5 发起的分享。H5 的回调不在主线程，这里统一切到主线程。
 * 微信分享走 WeChatHelper（还没有微信 AppId 时先经 SdkFacade.shareToWeChat 取 AppId），
 * QQ、微博没有接入 SDK，直接打开对应应用。
 */
public class ShareHelper {

    /**
     * @param platform Constants.ShareType 中的平台
     * @param text     要分享的文字，不为空时先复制到剪贴板，打开应用后由用户粘贴
     */
    public static void share(Activity activity, String platform, String text) {
        MainLooper.getInstance().post(() -> {
            // The copy runs before the platform switch, so the text is already on the clipboard
            // when the target app opens. Empty or null text skips both the copy and the toast.
            if (!Kits.Empty.check(text)) {
                Kits.App.copyClipboard(activity, text);
                ToastUtil.toast(ResourceUtil.getString("aw_clipboard_is_copy"));
            }
            // The platform is compared against the Constants.ShareType values. Any other value
            // only logs, after the clipboard copy has already happened.
            switch (platform) {
                case Constants.ShareType.WEIXIN:
                    // An empty WeChat AppId means IWXAPI has not been registered yet, so only the
                    // action tag is handed to SdkFacade.shareToWeChat instead of calling
                    // WeChatHelper.
                    if (Kits.Empty.check(Constants.WX_APP_ID)) {
                        SdkFacade.shareToWeChat(activity, "share_text");
                    } else {
                        WeChatHelper.shareText();
                    }
                    break;
                case Constants.ShareType.QQ:
                    // The app is started by package name, with the display name as the last
                    // argument. No content is passed; the user pastes the copied text.
                    Kits.App.startApplication(activity, "com.tencent.mobileqq", null, "QQ");
                    break;
                case Constants.ShareType.WEIBO:
                    Kits.App.startApplication(activity, "com.sina.weibo", null, "微博");
                    break;
                default:
                    LogTool.e("不支持的分享平台：" + platform);
                    break;
            }
        });
    }

    /**
     * 下载网络图片后分享到微信
     *
     * @param shareWeChatType 0 好友，1 朋友圈
     */
    public static void sharePicture(Activity activity, String imageUrl, int shareWeChatType) {
        // Glide decodes the image as a Bitmap asynchronously. Only onResourceReady is overridden,
        // so a failed download ends with no share and no message.
        MainLooper.getInstance().post(() -> Glide.with(activity).asBitmap().load(imageUrl).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                // This is the same AppId branch as for text; the bitmap and the 0/1 target are
                // forwarded on either route.
                if (Kits.Empty.check(Constants.WX_APP_ID)) {
                    SdkFacade.shareToWeChat(activity, "share_picture", bitmap, shareWeChatType);
                } else {
                    WeChatHelper.sharePicture(bitmap, shareWeChatType);
                }
            }
        }));
    }

    /**
     * 分享网页到微信
     *
     * @param shareWeChatType 0 好友，1 朋友圈
     */
    public static void shareUrl(Activity activity, String url, String title, String description, int shareWeChatType) {
        MainLooper.getInstance().post(() -> {
            if (Kits.Empty.check(Constants.WX_APP_ID)) {
                SdkFacade.shareToWeChat(activity, "share_url", url, title, description, shareWeChatType);
            } else {
                WeChatHelper.shareUrl(url, title, description, shareWeChatType);
            }
        });
    }
}
