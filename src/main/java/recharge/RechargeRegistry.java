/*
 * Static hand-off between a recharge flow and the pay dialog. onRechargeSuccess stores the
 * credited coin count in PayDialog.pendingCoinDelta and fires the registered listener, and does
 * nothing when no listener is set.
 */
package recharge;

import com.beldano.sdk.bean.PayData;
import com.beldano.sdk.callback.RechargeCoinListener;
import com.beldano.sdk.util.BigDecimalUtil;
import com.beldano.sdk.util.Kits;

import app.dialog.PayDialog;

/**
 * 平台币充值结果登记处（微信支付充值）：支付弹窗登记监听，充值成功时记下到账的平台币数并通知它刷新余额。
 */
public class RechargeRegistry {

    public static RechargeCoinListener rechargeCoinListener;

    public static void setRechargeCoinListener(RechargeCoinListener listener) {
        rechargeCoinListener = listener;
    }

    /**
     * @param coin 本次到账的平台币数
     */
    public static void onRechargeSuccess(double coin) {
        if (rechargeCoinListener == null) return;
        PayDialog.pendingCoinDelta = coin;
        rechargeCoinListener.onSuccess();
    }

    /**
     * 充值到账的平台币数：充值档位是人民币金额的 10 倍，用了代金券时按券前金额（original_amount）算。
     */
    public static double rechargedCoin(PayData payData) {
        // When Kits.Empty.check reports original_amount empty, amount is used: "6.00" gives 6.0 ×
        // 10 = 60 coins. A non-numeric amount throws NumberFormatException.
        String amount = Kits.Empty.check(payData.original_amount) ? payData.amount : payData.original_amount;
        return BigDecimalUtil.mul(Double.parseDouble(amount), 10);
    }
}
