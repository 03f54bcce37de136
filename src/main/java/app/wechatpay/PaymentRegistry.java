/*
 * Hands an order's payment parameters to the WeChat SDK and handles the response that comes back.
 * onPaySuccess stores the order in the static payData field, copies the DataBean into a PayReq and
 * sends it. onPayResp later reads and clears that same field, so only one pending order is tracked
 * at a time, and a second onPaySuccess before the response replaces the first. Cancel and error
 * responses only record an event or show a toast. On success, only platform-coin recharges get
 * more handling here.
 */
package app.wechatpay;

import com.beldano.sdk.Constants;
import com.beldano.sdk.NorviTor;
import com.beldano.sdk.bean.PayData;
import com.beldano.sdk.bean.PayResultBean;
import com.beldano.sdk.floatball.FloatBallHelper;
import com.beldano.sdk.util.LogTool;
import com.beldano.sdk.util.MMKVUtils;
import com.beldano.sdk.util.ResourceUtil;
import com.beldano.sdk.util.ToastUtil;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import app.page.DialogManager;
import recharge.RechargeRegistry;

/**
 * 微信支付：把后台下单返回的支付参数交给微信，微信的支付结果（PayResp）经 WeChatHelper.onResp 回到 onPayResp。
 * 游戏订单是否支付成功以 OrderRetryTask 查询的订单状态为准；平台币充值不查订单，按微信的结果刷新余额。
 */
public class PaymentRegistry {

    /** 正在微信里支付的订单 */
    public static PayData payData;

    public static void onPaySuccess(PayResultBean.DataBean data, PayData payData) {
        // Stored before the request is sent so onPayResp can pick up this order. If the send
        // fails, the field stays set until the next response or the next call replaces it.
        PaymentRegistry.payData = payData;
        PayReq req = new PayReq();
        req.appId = data.appid;
        req.partnerId = data.partnerid;
        req.prepayId = data.prepayid;
        req.packageValue = data.packageValue;
        req.nonceStr = data.noncestr;
        req.timeStamp = data.timestamp;
        req.sign = data.sign;
        IWXAPI api = WXAPIFactory.createWXAPI(NorviTor.mActivity, data.appid, true);
        api.registerApp(data.appid);
        // A false return means the request could not be handed to WeChat. The failure is logged,
        // saved as an event and shown to the user.
        if (!api.sendReq(req)) {
            LogTool.e("调起微信支付失败");
            MMKVUtils.saveEventData(Constants.EventKey.APP_PAY_FAILED);
            ToastUtil.toast(ResourceUtil.getString("aw_pay_start_fail"));
        }
    }

    /**
     * 微信返回的支付结果
     */
    public static void onPayResp(BaseResp resp) {
        // The field is read and cleared first, so a repeated or late response finds null and
        // returns without acting twice.
        PayData payData = PaymentRegistry.payData;
        PaymentRegistry.payData = null;
        LogTool.d("微信支付结果 errCode:" + resp.errCode);
        if (payData == null) return;
        if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            MMKVUtils.saveEventData(Constants.EventKey.APP_PAY_USER_CANCEL);
            ToastUtil.toast(ResourceUtil.getString("aw_pay_cancel"));
            return;
        }
        if (resp.errCode != BaseResp.ErrCode.ERR_OK) {
            ToastUtil.toast(ResourceUtil.getString("aw_pay_fail"));
            return;
        }
        // Orders that are not coin recharges need nothing more here on success.
        if (!payData.isCoin()) return;
        // 平台币充值成功
        ToastUtil.toast(ResourceUtil.getString("aw_recharge_success"));
        DialogManager.closePayDialogs(true);
        RechargeRegistry.onRechargeSuccess(RechargeRegistry.rechargedCoin(payData));
        // Only recharges started from H5 reload the float-ball web view, so the page shows the new
        // balance.
        if (payData.isH5()) {
            FloatBallHelper.get().webViewReLoad();
        }
    }
}
