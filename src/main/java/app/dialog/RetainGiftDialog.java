package app.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.beldano.sdk.NorviTor;
import com.beldano.sdk.Constants;
import com.beldano.sdk.util.DensityUtil;
import com.beldano.sdk.util.MMKVUtils;
import com.beldano.sdk.util.MainLooper;
import com.beldano.sdk.util.ResourceUtil;

import app.base.BaseDialog;
import app.bridge.LoginState;

/**
 * Shows a gift-code dialog with its image. Buttons either just close it or record
 * "app_realname_switch" and log out with SCREEN_TIME.
 */
public class RetainGiftDialog {
    public final Activity activity;
    public BaseDialog dialog;

    public RetainGiftDialog() {
            this.activity = NorviTor.mActivity;
        }

    /**
     * 在主线程显示弹窗  
     */
    public static void showGiftDialog() {
        // Posting to the main looper lets callers on any thread trigger it; each call builds a new
        // instance, reading NorviTor.mActivity at that moment.
        MainLooper.getInstance().post(() -> {
            new RetainGiftDialog().buildDialog();
        });
    }
    public final void buildDialog() {
        dismiss();
        // The layout depends only on IS_LANDSCAPE; the width stays 320 in both orientations.
        String layoutXml = Constants.IS_LANDSCAPE
                ? "aw_dialog_retain_gift_landscape"
                : "aw_dialog_retain_gift";

        dialog = new BaseDialog.Builder(activity, layoutXml, getClass().getName())
                .setWidth(320)
                .setOnClickListener(ResourceUtil.getId(activity, "tv_receive_gift"), view -> onReceiveGiftClick(view))
                .setOnClickListener(ResourceUtil.getId(activity, "tv_switch_account"), view -> onSwitchAccountClick(view))
                .build();
        dialog.show();
        TextView giftCode = dialog.findViewById(ResourceUtil.getId(activity, "tv_gift_code"));
        giftCode.setText(Constants.GIFT_CODE);
        ImageView giftCodeImg = dialog.findViewById(ResourceUtil.getId(activity, "iv_gift_code"));
        if(Constants.IS_LANDSCAPE) {
            // 横屏适配时，根据高度自适应宽度
            giftCodeImg.setAdjustViewBounds(true);
            // With adjustViewBounds on, capping the height at 180dp scales the width to match the
            // image's aspect ratio.
            giftCodeImg.setMaxHeight(DensityUtil.dp2px(180));
        }
        // Glide loads GIFT_IMG_URL in the background and sets it on the view when it arrives; the
        // dialog is already visible by then.
        Glide.with(activity).load(Constants.GIFT_IMG_URL).into(giftCodeImg);
    }

    private void onReceiveGiftClick(View v) {
        dismiss();
    }

    private void onSwitchAccountClick(View v) {
        MMKVUtils.saveEventData("app_realname_switch");
        dismiss();
        // The dialog is closed before the logout starts.
        LoginState.logout(Constants.LogoutType.SCREEN_TIME);
    }

    public final void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
