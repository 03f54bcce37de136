/*
 * Asks the user to confirm an account switch: confirm calls SdkFacade.logout with SWITCH_ACCOUNT
 * and closes, cancel only closes. The static show posts to MainLooper and builds a new instance
 * there, bound to NorviTor.mActivity at construction. The logo also acts as a hidden toggle,
 * flipping LogTool.isDebug after five quick taps.
 */
package app.dialog;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import app.api.SdkFacade;
import app.base.BaseDialog;
import com.beldano.sdk.NorviTor;
import com.beldano.sdk.Constants;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.LogTool;
import com.beldano.sdk.util.MainLooper;
import com.beldano.sdk.util.ResourceUtil;

public class SwitchAccountDialog {

    public BaseDialog dialog;
    /**
     * Tap count and the time of the first tap in the current series for the logo toggle.
     */
    public int clickCount = 0;
    public long lastClickTime = 0;
    public final Activity activity;

    public SwitchAccountDialog() {
        this.activity = NorviTor.mActivity;
    }

    public static void show() {
        MainLooper.getInstance().post(() -> new SwitchAccountDialog().showDialog());
    }

    public final void showDialog() {
        dismiss();
        dialog = new BaseDialog.Builder(this.activity, "aw_dialog_switch_account", getClass().getName())
                .setWidth(320)
                .setOnClickListener(ResourceUtil.getId(this.activity, "tv_cancel"), this::onCancelClick)
                .setOnClickListener(ResourceUtil.getId(this.activity, "tv_confirm"), this::onConfirmClick)
                .setOnClickListener(ResourceUtil.getId(this.activity, "switch_iv_logo"), this::onLogoClick)
                .build();
        dialog.show();

        ImageView iconView = dialog.findViewById(ResourceUtil.getId(this.activity, "switch_iv_logo"));
        // With LOGO_RES empty the logo is hidden, so the debug toggle cannot be reached.
        if (Kits.Empty.check(Constants.LOGO_RES)) {
            iconView.setVisibility(View.GONE);
        } else {
            iconView.setImageDrawable(ContextCompat.getDrawable(this.activity, ResourceUtil.getDrawableId(this.activity, Constants.LOGO_RES)));
        }
    }

    private void onCancelClick(View v) {
        dismiss();
    }

    private void onConfirmClick(View v) {
        // Logout is requested before the dialog closes.
        SdkFacade.logout(Constants.LogoutType.SWITCH_ACCOUNT);
        dismiss();
    }

    private void onLogoClick(View v) {
        long currentTime = System.currentTimeMillis();

        // 判断是否在规定时间内连续点击
        if (lastClickTime != 0 && currentTime - lastClickTime <= 3000) {
            clickCount++;
        } else {
            lastClickTime = currentTime;
            clickCount = 1;
        }

        // 如果点击次数达到5次
        if (clickCount == 5) {
            // Each fifth tap flips the flag; resetting both values means another full series of
            // five is needed to flip it back.
            LogTool.isDebug = !LogTool.isDebug;
            Log.d(LogTool.TAG_PUBLIC, LogTool.isDebug ? "打开日志" : "关闭日志");
            clickCount = 0;
            lastClickTime = 0;
        }
    }

    public final void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
