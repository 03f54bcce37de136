/*
 * Holds a single static RechargeCoinListener. onRechargeSuccess writes the credited coin amount to
 * PayDialog.pendingCoinDelta before calling onSuccess, so the listener can read the amount.
 */
package coin;

import com.beldano.sdk.callback.RechargeCoinListener;

import app.dialog.PayDialog;

/**
 * 平台币充值结果登记处（支付宝充值）：支付弹窗登记监听，充值成功时记下到账的平台币数并通知它刷新余额。
 */
public class RechargeEventRegistry {

    public static RechargeCoinListener rechargeCoinListener;

    public static void setRechargeCoinListener(RechargeCoinListener listener) {
        rechargeCoinListener = listener;
    }

    /**
     * @param coin 本次到账的平台币数
     */
    public static void onRechargeSuccess(double coin) {
        // With no listener registered, the amount is dropped and pendingCoinDelta is left
        // unchanged.
        if (rechargeCoinListener == null) return;
        PayDialog.pendingCoinDelta = coin;
        rechargeCoinListener.onSuccess();
    }
}
