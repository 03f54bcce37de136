/*
 * Runs pay and recharge flows end to end as a game would start them, after a visitor login against
 * the backend server. The class is its own PayListener, so every pay callback the SDK makes is
 * appended to told as one line such as "success <orderNum> <sdkOrderNum> <payType>", and tests
 * wait for or match those lines. login resets SDK statics, installs the two pay apps and waits for
 * login and recharge levels. order builds a PayData and pay shows the pay dialog, while
 * backendOrder and orderRequest read what the backend recorded. Tests mark orders paid by editing
 * backend.orders under the backend's lock.
 */
package app.dialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.beldano.sdk.NorviTor;
import com.beldano.sdk.bean.IndentStatusBean;
import com.beldano.sdk.bean.PayData;
import com.beldano.sdk.callback.PayListener;
import com.beldano.sdk.util.MMKVUtils;
import com.beldano.sdk.util.ResourceUtil;
import com.bytedance.applog.GameReportHelper;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import app.api.SdkFacade;
import app.base.BaseDialog;
import app.http.QueryCallback;
import app.net.ApiError;
import app.wechat.WeChatHelper;
import app.wechatpay.PaymentRegistry;
import bridge.LoginApi;
import support.SdkTest;

/** The pay jobs as a game starts them (NorviTor.pay / rechargeCoin after a visitor login) against the backend stand-in. */
public class PayJobsTest extends SdkTest implements PayListener {

    /**
     * Tests set backend flags such as realNameForPay or startCoins before calling this; no privacy
     * modal or notices are queued, so the first popup after login is not one of those.
     */
    private void login() {
        backend.privacyModal = false;
        backend.notices.clear();
        // SDK statics carry over from the class's earlier tests
        resetStart();
        // levels is set back to null so the wait for recharge levels below sees this login's fetch
        // rather than the value left by an earlier test; PaymentRegistry.payData is cleared for
        // the same reason, since tests wait for it to become non-null.
        PayDialog.payType = null;
        PayTask.orders.clear();
        PaymentRegistry.payData = null;
        RechargeDialog.levels = null;
        // Installing a package for each of the two pay apps is what makes the WeChat and Alipay
        // rows visible in the pay dialog, as the first test asserts.
        for (String pkg : new String[]{"com.tencent.mm", "com.eg.android.AlipayGphone"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            info.signatures = new Signature[]{new Signature("00")};
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        }
        init();
        // Registers this test as the pay listener, so onSuccess, onFailed, onFinish and onCancel
        // below append to told.
        NorviTor.mPayListener = this;
        waitForDialog(LoginDialog.class);
        // Completes the visitor login directly; the wait that follows looks for a told line
        // starting with "login ".
        LoginApi.login(null, null, null, null, "LOGIN_VISITOR", false);
        waitFor("login", () -> wasTold("login "));
        // the pay dialog shows the coin row by the recharge levels fetched after login
        waitFor("recharge levels", () -> RechargeDialog.levels != null);
        idle(1000);
    }

    /**
     * Builds a game order for the given amount; orderNum includes System.nanoTime, so each call
     * gets a distinct number, and backendOrder and orderRequest find only this order even when a
     * test places several.
     */
    private PayData order(String amount) {
        PayData d = new PayData();
        d.amount = amount;
        d.goodsId = "gem";
        d.goodsName = "元宝";
        d.amount_unit = "CNY";
        d.orderNum = "cp" + System.nanoTime();
        d.site_uid = MMKVUtils.getUserInfo().account; // the account the game was told at login
        return d;
    }

    /**
     * Shows the pay dialog for the order and returns only once the balance text starts with the
     * full-width bracket, as in "（余额0）"; reading the balance before that would race its fetch.
     */
    private BaseDialog pay(PayData d) {
        NorviTor.pay(d);
        BaseDialog dialog = waitForDialog(PayDialog.class);
        waitFor("balance", () -> text(dialog, "aw_coin_balance").startsWith("（"));
        return dialog;
    }

    private String text(BaseDialog d, String id) {
        return ((TextView) view(d, id)).getText().toString();
    }

    /**
     * Scrolls so the row at pos is bound, waits for its view holder, then returns the row view;
     * rows off screen, such as the custom-amount cell at position 7, have no holder until scrolled
     * to.
     */
    private View item(BaseDialog d, String list, int pos) {
        RecyclerView rv = view(d, list);
        rv.scrollToPosition(pos);
        waitFor("item " + pos, () -> rv.findViewHolderForAdapterPosition(pos) != null);
        return rv.findViewHolderForAdapterPosition(pos).itemView;
    }

    /**
     * Taps the first coupon in the open coupon picker, then idles so the choice reaches the pay or
     * recharge dialog before its texts are read.
     */
    private void pickCoupon() {
        tap(item(waitForDialog(CashCouponDialog.class), "recyclerView", 0).findViewById(ResourceUtil.getId(activity, "rl_coupon")));
        idle(100);
    }

    /**
     * Finds the backend order whose out_trade_no is the game's order number, holding the same lock
     * tests take when marking an order paid; returns null while the order has not been placed.
     */
    private JSONObject backendOrder(String outTradeNo) {
        synchronized (backend) {
            for (JSONObject o : backend.orders.values()) if (outTradeNo.equals(o.getString("out_trade_no"))) return o;
        }
        return null;
    }

    /**
     * Returns the first recorded unifiedOrder request whose text contains the given string; the
     * text includes the JSON body, which tests search for amount, original_amount and the coupon.
     */
    private String orderRequest(String outTradeNo) {
        for (String r : backend.requests) if (r.startsWith("Pay/unifiedOrder") && r.contains(outTradeNo)) return r;
        return null;
    }

    /**
     * Fills in a name and ID number and submits; the wait ends only when no RealNameDialog is
     * showing at all.
     */
    private void certify(BaseDialog realName) {
        type(realName, "et_name", "张三");
        type(realName, "et_idcard", "110101199003071233");
        click(realName, "tv_certification");
        waitFor("certified", () -> dialog(RealNameDialog.class) == null);
    }

    /** a certified player's pay: the first check answers 407, certification, then the pay dialog */
    private BaseDialog payCertified(PayData d) {
        NorviTor.pay(d);
        certify(waitForDialog(RealNameDialog.class));
        return pay(d);
    }

    @Test
    public void wechatPayIsFollowedUpAndTheGameHearsFailWhileUnpaid() {
        // With realNameForPay off, the pay check lets the pay through without certification.
        backend.realNameForPay = false;
        login();
        PayData d = order("6");
        BaseDialog dialog = pay(d);
        // Both external pay rows show because login installed their packages, while the
        // platform-coin row stays gone at a zero balance; in the coin test a balance of 100 makes
        // it visible.
        assertEquals(View.VISIBLE, view(dialog, "rl_wx").getVisibility());
        assertEquals(View.VISIBLE, view(dialog, "rl_alipay").getVisibility());
        assertEquals(View.GONE, view(dialog, "rl_awcoin").getVisibility());
        assertEquals("（余额0）", text(dialog, "aw_coin_balance"));
        waitFor("coupon row", () -> text(dialog, "cash_coupon_num").equals("暂无可用代金券 >"));
        // Closing the dialog reports onCancel with the game's order number, and the dialog is
        // gone.
        click(dialog, "iv_close");
        assertTrue(told.contains("cancel " + d.orderNum));
        assertNull(dialog(PayDialog.class));

        // No row is clicked, so the order goes out with the default choice, which the backend
        // records as channel 431.
        click(pay(d), "bt_gopay");
        waitFor("order", () -> backendOrder(d.orderNum) != null);
        assertEquals("431", backendOrder(d.orderNum).getString("channel"));
        // While the order stays unpaid, the follow-up ends in onFailed with the SDK's ORDER_NO,
        // pay type wechat and the unpaid message, and success is not told.
        waitFor("pay failed", () -> wasTold("failed"));
        assertEquals("failed " + d.orderNum + " " + backendOrder(d.orderNum).getString("ORDER_NO") + " wechat 订单未支付", told.get(told.size() - 1));
        assertFalse(wasTold("success"));
    }

    @Test
    public void alipayOrderMarkedPaidTellsTheGameSuccessAndReportsTheChannel() {
        // With this channel type set, the purchase is reported through GameReportHelper, which the
        // last assertion checks.
        setMetaData("AW_SDK_CHANNEL_TYPE", "toutiao");
        backend.realNameForPay = false;
        login();
        PayData d = order("6");
        BaseDialog dialog = pay(d);
        click(dialog, "rl_alipay");
        click(dialog, "bt_gopay");
        // The order string handed to PayTask carries the backend's ORDER_NO as out_trade_no, not
        // the game's order number.
        waitFor("alipay handed the order", () -> !PayTask.orders.isEmpty());
        String no = backendOrder(d.orderNum).getString("ORDER_NO");
        assertTrue(PayTask.orders.get(0).contains("out_trade_no=" + no));
        synchronized (backend) {
            backendOrder(d.orderNum).put("status", 1); // the test pays it
        }
        // Once status is 1, the SDK's follow-up sees the order as paid and tells success with pay
        // type alipay, followed by finish.
        waitFor("pay success", () -> wasTold("success"));
        assertTrue(told.contains("success " + d.orderNum + " " + no + " alipay"));
        assertTrue(told.contains("finish"));
        // The report carries the whole-yuan amount 6 taken from "6", the rule getReportAmount
        // checks in PayRulesTest.
        assertTrue(GameReportHelper.events.toString().contains("onEventPurchase [null, 元宝, gem, 0, alipay, ¥, true, 6]"));
    }

    @Test
    public void realNameAnswerToTheOrderOpensCertificationAndResumesThePay() {
        backend.realNameForPay = false;
        login();
        PayData d = order("6");
        BaseDialog dialog = pay(d);
        backend.realNameForPay = true; // the backend asks for real name when the order is placed
        click(dialog, "bt_gopay");
        BaseDialog realName = waitForDialog(RealNameDialog.class);
        // The real-name answer makes the SDK tell the game the pay failed, and no order is stored;
        // the payment is held until certification.
        assertTrue(wasTold("failed " + d.orderNum));
        assertNull(backendOrder(d.orderNum));
        // certify below waits until no RealNameDialog shows, so a second copy opened by this
        // request would make the test time out.
        RealNameDialog.showDefault(); // the periodic auth check asks again while the player fills it in
        idle(500);
        certify(realName);
        // After certification the held pay resumes and places the order with the default channel.
        waitFor("resumed order", () -> backendOrder(d.orderNum) != null);
        assertEquals("431", backendOrder(d.orderNum).getString("channel"));
    }

    @Test
    public void platformCoinPayConfirmsAndSucceedsOrAsksForARecharge() {
        backend.realNameForPay = false;
        backend.startCoins = 100;
        login();
        PayData d = order("6");
        BaseDialog dialog = pay(d);
        assertEquals("（余额100）", text(dialog, "aw_coin_balance"));
        assertEquals(View.VISIBLE, view(dialog, "rl_awcoin").getVisibility());
        click(dialog, "rl_awcoin");
        click(dialog, "bt_gopay");
        // Platform-coin pay first asks for confirmation in a PlatformPayHandler dialog whose
        // message names the goods.
        BaseDialog confirm = waitForDialog(PlatformPayHandler.class);
        assertTrue(text(confirm, "tv_msg").contains("元宝"));
        click(confirm, "tv_confirm");
        waitFor("coin pay success", () -> wasTold("success"));
        assertEquals("success " + d.orderNum + " " + backendOrder(d.orderNum).getString("ORDER_NO") + " PAY_PC", told.get(told.size() - 1));
        // 6 yuan costs 60 coins, so the balance of 100 drops to 40, the figure the next pay shows.
        assertEquals(60, backendOrder(d.orderNum).getIntValue("coin"));
        idle(500);
        assertNull(dialog(PayDialog.class));
        assertNull(dialog(PlatformPayHandler.class));

        // 40 coins left: too little for another 6.0
        dialog = pay(order("6"));
        assertEquals("（余额40）", text(dialog, "aw_coin_balance"));
        // The coin row is not clicked again, yet the client refuses with the insufficient-coin
        // toast, so the coin choice from the first pay is still in effect; the recharge dialog
        // then opens.
        click(dialog, "bt_gopay");
        assertEquals("平台币余额不足，请先充值", lastToast());
        waitForDialog(RechargeDialog.class).dismiss();
        // confirmed anyway: the backend's 409 opens the recharge levels
        PayData unaffordable = order("6");
        // Calling the handler directly skips the dialog's balance check, so the refusal comes from
        // the backend, and no order is stored for it.
        new PlatformPayHandler().pay(unaffordable);
        click(waitForDialog(PlatformPayHandler.class), "tv_confirm");
        waitForDialog(RechargeDialog.class);
        assertNull(backendOrder(unaffordable.orderNum));
    }

    @Test
    public void couponLowersTheAmountAndGoesWithTheOrder() {
        // realNameForPay keeps its default here, so the pay needs certification first, and
        // certification earns the 5-off-30 coupon.
        login();
        PayData d = order("30");
        BaseDialog dialog = payCertified(d);
        waitFor("coupons", () -> text(dialog, "cash_coupon_num").equals("1张可用 >"));
        click(dialog, "rl_cash_coupon");
        pickCoupon();
        // The 5 coupon on 30 shows as -￥5 and the button as ￥25.0; choosing no coupon restores
        // ￥30.0.
        assertEquals("-￥5 >", text(dialog, "cash_coupon_num"));
        assertEquals("立即支付￥25.0", text(dialog, "bt_gopay"));
        click(dialog, "rl_cash_coupon");
        click(waitForDialog(CashCouponDialog.class), "rl_no_use_crash");
        assertEquals("不使用代金券 >", text(dialog, "cash_coupon_num"));
        assertEquals("立即支付￥30.0", text(dialog, "bt_gopay"));
        click(dialog, "rl_cash_coupon");
        pickCoupon();
        click(dialog, "bt_gopay");
        waitFor("order", () -> backendOrder(d.orderNum) != null);
        // The order stores the reduced 25.0 as amount and a non-empty coupon, while the request
        // keeps the game's "30" as original_amount.
        assertEquals("25.0", backendOrder(d.orderNum).getString("amount"));
        assertFalse(backendOrder(d.orderNum).getString("coupon").isEmpty());
        assertTrue(orderRequest(d.orderNum).contains("\"original_amount\":\"30\""));
    }

    @Test
    public void coinRechargeWithLevelsCustomAmountAndCouponRaisesThePayDialogBalance() {
        login();
        // The pay dialog stays open underneath; its balance is checked again after the recharge to
        // show it refreshes.
        BaseDialog pay = payCertified(order("6"));
        assertEquals("（余额0）", text(pay, "aw_coin_balance"));
        NorviTor.rechargeCoin();
        BaseDialog recharge = waitForDialog(RechargeDialog.class);
        // Level 0 shows 60 coins and position 7 is the custom-amount cell; an entry of 0 is
        // refused with a toast, while 100 coins price at ￥10.
        assertEquals("60 i币", ((TextView) item(recharge, "recharge_level", 0).findViewById(ResourceUtil.getId(activity, "bt_money"))).getText().toString());
        TextView custom = item(recharge, "recharge_level", 7).findViewById(ResourceUtil.getId(activity, "et_money"));
        custom.setText("0");
        assertEquals("请输入正确的金额", lastToast());
        custom.setText("100");
        waitFor("custom amount", () -> text(recharge, "tv_register").equals("确认充值￥10"));
        // Tapping level 1 (300 coins) replaces the custom amount and prices at ￥30; the coupon
        // count then shows in tv_send.
        tap(item(recharge, "recharge_level", 1).findViewById(ResourceUtil.getId(activity, "bt_money")));
        waitFor("level 300", () -> text(recharge, "tv_register").equals("确认充值￥30"));
        assertEquals("1张可用 >", text(recharge, "tv_send"));
        // et_verify opens the coupon picker in the recharge dialog, and the 5 coupon brings ￥30 to
        // ￥25.
        click(recharge, "et_verify");
        pickCoupon();
        assertEquals("确认充值￥25", text(recharge, "tv_register"));
        // Alipay then WeChat is clicked, so the last choice, WeChat, is used, and the wait ends
        // when its pay data is registered.
        click(recharge, "rl_alipay");
        click(recharge, "rl_wx");
        click(recharge, "tv_register");
        waitFor("handed to WeChat", () -> PaymentRegistry.payData != null);
        // The recharge request containing pc_300.0 must carry amount 25.0, original_amount 30.0
        // and the coupon's cdkey.
        String sent = orderRequest("pc_300.0");
        assertTrue(sent, sent.contains("\"amount\":\"25.0\"") && sent.contains("\"original_amount\":\"30.0\"") && sent.contains("cdkey"));
        // WeChat answers: paid
        PayResp resp = new PayResp();
        resp.errCode = 0;
        // A zero errCode fed to WeChatHelper.onResp counts as paid: the recharge dialog closes and
        // the open pay dialog's balance becomes 300.
        WeChatHelper.onResp(resp);
        idle(500);
        assertNull(dialog(RechargeDialog.class));
        assertEquals("（余额300）", text(pay, "aw_coin_balance"));
    }

    /** logged in and certified on the game's own page: the backend gives the 5-off-30 coupon */
    private void loginWithCoupon() {
        login();
        // Certifies through the backend API directly, without the dialog, so the coupon exists
        // before any pay or recharge dialog opens.
        backendCall("Name/v4/auth", "token", MMKVUtils.getToken(), "realname", "张三", "idcard", "110101199003071233");
    }

    @Test
    public void payDialogShownAgainForANewOrderStartsWithoutTheOldCoupon() {
        loginWithCoupon();
        // One PayDialog instance is shown twice to check that its coupon choice does not carry
        // into the next order.
        PayDialog pay = new PayDialog();
        pay.showPayDialog(order("30"));
        BaseDialog first = waitForDialog(PayDialog.class);
        waitFor("coupons", () -> text(first, "cash_coupon_num").equals("1张可用 >"));
        click(first, "rl_cash_coupon");
        pickCoupon();
        assertEquals("立即支付￥25.0", text(first, "bt_gopay"));
        click(first, "iv_close");

        pay.showPayDialog(order("40"));
        BaseDialog again = waitForDialog(PayDialog.class);
        // The second order shows ￥40.0, not 40 less the old 5, and picking the coupon again gives
        // ￥35.0.
        assertEquals("立即支付￥40.0", text(again, "bt_gopay"));
        waitFor("coupons", () -> text(again, "cash_coupon_num").equals("1张可用 >"));
        click(again, "rl_cash_coupon");
        pickCoupon();
        assertEquals("立即支付￥35.0", text(again, "bt_gopay"));
    }

    @Test
    public void rechargeTakesACouponAfterTheAmountIsClearedAndOpensAgainWithOneCustomCell() {
        loginWithCoupon();
        NorviTor.rechargeCoin();
        BaseDialog recharge = waitForDialog(RechargeDialog.class);
        TextView custom = item(recharge, "recharge_level", 7).findViewById(ResourceUtil.getId(activity, "et_money"));
        // Typing 300 loads the coupon count; the amount is then cleared, the coupon is still
        // taken, and the button shows no price.
        custom.setText("300");
        waitFor("coupons", () -> text(recharge, "tv_send").equals("1张可用 >"));
        custom.setText("");
        click(recharge, "et_verify");
        pickCoupon();
        assertEquals("确认充值", text(recharge, "tv_register"));
        click(recharge, "iv_close");

        // Reopening must give 8 rows, levels at 0 to 6 and one custom cell at 7, so showing the
        // dialog again does not add a second custom cell.
        RechargeDialog.postShowDialog();
        RecyclerView levels = view(waitForDialog(RechargeDialog.class), "recharge_level");
        assertEquals(8, levels.getAdapter().getItemCount());
    }

    @Test
    public void gameOrderStatusGoesToTheListener() {
        backend.realNameForPay = false;
        login();
        PayData d = order("6");
        // Places the order through SdkFacade with the Alipay pay type, then waits until the
        // backend holds it.
        SdkFacade.pay("PAY_ALIPAY", d);
        waitFor("order", () -> backendOrder(d.orderNum) != null);
        // A one-element array lets the anonymous callback hand its result to the waits below.
        String[] got = new String[1];
        QueryCallback<IndentStatusBean> listener = new QueryCallback<IndentStatusBean>() {
            @Override
            public void onResult(IndentStatusBean bean) {
                got[0] = "status " + bean.data.status;
            }

            @Override
            public void onError(ApiError error) {
                got[0] = "error " + error.getType();
            }
        };
        // The query gives status 0 while unpaid, status 1 after the backend marks the order, and
        // error type 404 for an order number the backend does not know.
        SdkFacade.queryGameIndentStatus(d.orderNum, listener);
        waitFor("unpaid", () -> "status 0".equals(got[0]));
        synchronized (backend) {
            backendOrder(d.orderNum).put("status", 1);
        }
        SdkFacade.queryGameIndentStatus(d.orderNum, listener);
        waitFor("paid", () -> "status 1".equals(got[0]));
        SdkFacade.queryGameIndentStatus("cp-unknown", listener);
        waitFor("unknown", () -> "error 404".equals(got[0]));
    }

    /**
     * Each callback records one line in told; tests compare whole lines, so the field order and
     * single spaces must stay as they are.
     */
    @Override
    public void onSuccess(String orderNum, String sdkOrderNum, String payType) {
        told.add("success " + orderNum + " " + sdkOrderNum + " " + payType);
    }

    @Override
    public void onFailed(String orderNum, String sdkOrderNum, String payType, String msg) {
        told.add("failed " + orderNum + " " + sdkOrderNum + " " + payType + " " + msg);
    }

    @Override
    public void onFinish() {
        told.add("finish");
    }

    @Override
    public void onCancel(String orderNum) {
        told.add("cancel " + orderNum);
    }
}
