/*
 * Shows a confirmation for paying with platform coins and, on confirm, calls SdkFacade.pay with
 * "PAY_PC" and the same PayData. pay records a show event, replaces any dialog this instance
 * already shows, and fills the message from the goods name and amount.
 */
package app.dialog;

import android.app.Activity;
import android.widget.TextView;

import com.beldano.sdk.Constants;
import com.beldano.sdk.NorviTor;
import com.beldano.sdk.bean.PayData;
import com.beldano.sdk.util.ClickUtils;
import com.beldano.sdk.util.MMKVUtils;
import com.beldano.sdk.util.ResourceUtil;

import app.api.SdkFacade;
import app.base.BaseDialog;

/**
 * 平台币支付确认弹窗：确认后以平台币下单（PAY_PC）。支付成功时 DialogManager.closePayDialogs
 * 按类名关闭本弹窗，失败时弹窗留着可再试。
 */
public class PlatformPayHandler {
    public final Activity activity;
    public BaseDialog dialog;

    public PlatformPayHandler() {
        this.activity = NorviTor.mActivity;
    }

    public void pay(PayData payData) {
        dismiss();
        // Saved before the dialog is built, so the show event is recorded once per pay call.
        MMKVUtils.saveEventData(Constants.EventKey.APP_SHOW_CONFIRM_COIN_PAY);
        dialog = new BaseDialog.Builder(activity, "aw_dialog_coin_pay_confirm", getClass().getName())
                .setWidth(300)
                .setOnClickListener(ResourceUtil.getId(activity, "tv_cancel"), v -> dismiss())
                .setOnClickListener(ResourceUtil.getId(activity, "tv_confirm"), v -> {
                    // The fast-click guard keeps rapid taps from placing several coin orders; the
                    // dialog stays open after confirm.
                    if (ClickUtils.isFastClick()) return;
                    SdkFacade.pay("PAY_PC", payData);
                })
                .build();
        dialog.show();
        TextView tvMsg = dialog.findViewById(ResourceUtil.getId(activity, "tv_msg"));
        // The format string takes the goods name, then the amount. The view is looked up after
        // show().
        tvMsg.setText(String.format(ResourceUtil.getString("aw_coin_pay_confirm_msg"), payData.goodsName, payData.amount));
    }

    public final void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
