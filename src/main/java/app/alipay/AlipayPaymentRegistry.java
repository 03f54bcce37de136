/*
 * Runs an Alipay payment for an order the backend has already created, and reacts to its outcome.
 * onPaySuccess captures NorviTor.mActivity, calls the blocking payV2 on the network executor and
 * posts resultStatus back to the main thread, where onPayResult handles it. A cancel records an
 * event and shows a toast, and any other non-success status shows a failure toast. A success does
 * more only for platform-coin top-ups: it closes the pay dialogs, reports the recharged coin, and
 * reloads the float ball's web view for H5 payments.
 */
package app.alipay;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;
import com.beldano.sdk.Constants;
import com.beldano.sdk.NorviTor;
import com.beldano.sdk.bean.PayData;
import com.beldano.sdk.bean.PayResultBean;
import com.beldano.sdk.floatball.FloatBallHelper;
import com.beldano.sdk.util.AppExecutors;
import com.beldano.sdk.util.LogTool;
import com.beldano.sdk.util.MMKVUtils;
import com.beldano.sdk.util.MainLooper;
import com.beldano.sdk.util.ResourceUtil;
import com.beldano.sdk.util.ToastUtil;

import java.util.Map;

import app.page.DialogManager;
import coin.RechargeEventRegistry;
import recharge.RechargeRegistry;

/**
 * 支付宝支付：把后台下单返回的 orderInfo 交给支付宝（payV2 会阻塞到用户付完，放在子线程调用）。
 * 游戏订单是否支付成功以 OrderRetryTask 查询的订单状态为准；平台币充值不查订单，按支付宝的结果刷新余额。
 */
public class AlipayPaymentRegistry {

    /** 支付宝 resultStatus：支付成功 */
    public static final String SUCCESS = "9000";
    /** 支付宝 resultStatus：用户取消 */
    public static final String CANCEL = "6001";

    /**
     * Despite its name, this starts the payment; data must carry the order_info string returned
     * when the order was placed.
     */
    public static void onPaySuccess(PayResultBean.DataBean data, PayData payData) {
        final Activity activity = NorviTor.mActivity;
        AppExecutors.getInstance().networkIO().execute(() -> {
            // The second argument asks the Alipay SDK to show its loading indicator while it
            // starts.
            Map<String, String> result = new PayTask(activity).payV2(data.order_info, true);
            // A null map becomes a null status, which onPayResult treats as a failure.
            String resultStatus = result == null ? null : result.get("resultStatus");
            // Posted back to the main thread because the toasts and dialog changes that follow
            // touch the UI.
            MainLooper.getInstance().post(() -> onPayResult(payData, resultStatus));
        });
    }

    public static void onPayResult(PayData payData, String resultStatus) {
        LogTool.d("支付宝支付结果 resultStatus:" + resultStatus);
        if (CANCEL.equals(resultStatus)) {
            MMKVUtils.saveEventData(Constants.EventKey.APP_PAY_USER_CANCEL);
            ToastUtil.toast(ResourceUtil.getString("aw_pay_cancel"));
            return;
        }
        if (!SUCCESS.equals(resultStatus)) {
            ToastUtil.toast(ResourceUtil.getString("aw_pay_fail"));
            return;
        }
        // Non-coin orders stop here without a toast.
        if (!payData.isCoin()) return;
        // 平台币充值成功
        ToastUtil.toast(ResourceUtil.getString("aw_recharge_success"));
        DialogManager.closePayDialogs(true);
        RechargeEventRegistry.onRechargeSuccess(RechargeRegistry.rechargedCoin(payData));
        if (payData.isH5()) {
            FloatBallHelper.get().webViewReLoad();
        }
    }
}
