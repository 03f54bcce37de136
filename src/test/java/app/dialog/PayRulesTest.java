/*
 * Checks the rules the pay flows rest on: whole-yuan report amounts, the recharge price arithmetic
 * and its display format, and when a pay indent is stored. It also checks that a coupon row
 * without an enable flag still takes a tap. The last test checks the amount and original_amount
 * the pay and recharge dialogs send once a coupon is applied.
 */
package app.dialog;

import static org.junit.Assert.*;

import android.support.v7.widget.RecyclerView;

import com.beldano.sdk.ChannelManage;
import com.beldano.sdk.NorviTor;
import com.beldano.sdk.bean.CouponBean;
import com.beldano.sdk.bean.LoginResultBean;
import com.beldano.sdk.bean.PayData;
import com.beldano.sdk.util.MMKVUtils;
import com.beldano.sdk.util.ResourceUtil;
import com.beldano.sdk.util.StringZipUtil;

import org.junit.Test;

import app.api.ApiService;
import app.bridge.LoginState;
import support.SdkTest;

/** The rules the pay jobs rest on. */
public class PayRulesTest extends SdkTest {

    @Test
    public void reportAmountKeepsTheWholeYuan() {
        // Fractions are cut, not rounded, so 12.99 gives 12; empty, null or negative input gives
        // 0.
        assertEquals(12, ChannelManage.getReportAmount("12.99"));
        assertEquals(6, ChannelManage.getReportAmount("6"));
        assertEquals(0, ChannelManage.getReportAmount(""));
        assertEquals(0, ChannelManage.getReportAmount(null));
        assertEquals(0, ChannelManage.getReportAmount("-5"));
    }

    @Test
    public void subtractAndCheckPointShowTheRechargePrice() {
        // subtract gives exactly 0.2 for 0.3 − 0.1, where plain double subtraction gives
        // 0.19999999999999998, and it may go negative. checkPoint drops a trailing .0 or trailing
        // zeros and returns null for null.
        assertEquals(0.2, RechargeDialog.subtract(0.3, 0.1), 0);
        assertEquals(-2.0, RechargeDialog.subtract(10.0, 12), 0);
        assertEquals("10", StringZipUtil.checkPoint("10.0"));
        assertEquals("7.5", StringZipUtil.checkPoint("7.50"));
        assertEquals("0", StringZipUtil.checkPoint("0.0"));
        assertEquals("100", StringZipUtil.checkPoint("100"));
        assertNull(StringZipUtil.checkPoint(null));
    }

    @Test
    public void payIndentIsKeptOnlyForAChannelPackage() {
        PayData data = new PayData();
        data.orderNum = "cp1";
        // With an empty channel type nothing is saved, and nothing is read back even when a value
        // was saved under a channel; saving null under a channel clears the stored indent.
        ChannelManage.channelType = "";
        MMKVUtils.savePayIndent(data);
        assertNull(MMKVUtils.getPayIndent());
        ChannelManage.channelType = "toutiao";
        assertNull(MMKVUtils.getPayIndent());
        MMKVUtils.savePayIndent(data);
        assertEquals("cp1", MMKVUtils.getPayIndent().orderNum);
        ChannelManage.channelType = "";
        assertNull(MMKVUtils.getPayIndent());
        ChannelManage.channelType = "toutiao";
        MMKVUtils.savePayIndent(null);
        assertNull(MMKVUtils.getPayIndent());
    }

    @Test
    public void aVoucherAnsweredWithoutItsEnableFlagIsTakenOnTap() {
        CashCouponDialog picker = new CashCouponDialog();
        String[] taken = {null};
        picker.setListener((coupon, list, msg) -> taken[0] = coupon.cdkey);
        picker.show(activity);
        // Rows are created after setCoupons, so the test waits for row 0's view holder before
        // tapping it.
        picker.setCoupons(com.alibaba.fastjson.JSON.parseObject("{data:[{cdkey:'K1',full:'30',reduce:'5'}]}", CouponBean.class));
        RecyclerView list = picker.dialog.findViewById(ResourceUtil.getId(activity, "recyclerView"));
        waitFor("row", () -> list.findViewHolderForAdapterPosition(0) != null);
        tap(list.findViewHolderForAdapterPosition(0).itemView.findViewById(ResourceUtil.getId(activity, "rl_coupon")));
        assertEquals("K1", taken[0]);
    }

    /** the amount sent after a coupon, never below 0, with the amount before it as original_amount */
    @Test
    public void amountAfterCouponNeverGoesBelowZero() {
        NorviTor.mActivity = activity;
        NorviTor.mApplication = activity.getApplication();
        // Orders go to the backend server's URL, so sent can read each request it records.
        ApiService.ORDER_URL = backend.baseUrl();

        // A 5 coupon on 30 sends 25.0, and 40 sends 0.0 rather than −10. The recharge level of 100
        // costs 10.0, so 3 gives 7.0 and 12 gives 0.0. The pay dialog sends the game's "30"
        // unchanged as original_amount, while the recharge dialog sends its computed 10.0.
        assertEquals("25.0 30", payDialogSends(5));
        assertEquals("0.0 30", payDialogSends(40));
        assertEquals("7.0 10.0", rechargeDialogSends(3));
        assertEquals("0.0 10.0", rechargeDialogSends(12));
    }

    private String payDialogSends(double reduce) {
        PayDialog dialog = new PayDialog();
        dialog.couponCdkey = "K1";
        dialog.couponReduce = reduce;
        PayData data = new PayData();
        data.amount = "30";
        return sent(() -> dialog.startPay(data, true, "PAY_WEIXIN"));
    }

    private String rechargeDialogSends(double discount) {
        LoginResultBean.DataBean user = new LoginResultBean.DataBean();
        user.account = "10000001";
        user.token = "t";
        LoginState.loggedIn = true; // RechargeDialog pays for the logged-in account
        MMKVUtils.saveUserInfo(user);
        RechargeDialog dialog = new RechargeDialog();
        dialog.amount = "100"; // level 100 = 10.0 yuan
        dialog.couponCode = "K1";
        dialog.couponDiscount = discount;
        return sent(() -> dialog.startPay("PAY_ALIPAY"));
    }

    /** the order request that start sends (an earlier order's status queries may come too) */
    private String sent(Runnable start) {
        // Only requests recorded after this count are searched, so traffic from an earlier order
        // is not matched.
        int before = backend.requests.size();
        start.run();
        waitFor("order request", () -> backend.requests.stream().skip(before).anyMatch(x -> x.startsWith("Pay/unifiedOrder")));
        String r = backend.requests.stream().skip(before).filter(x -> x.startsWith("Pay/unifiedOrder")).findFirst().get();
        // A recorded request is its path, a space, then the JSON body, which is parsed from after
        // the first space.
        com.alibaba.fastjson.JSONObject p = com.alibaba.fastjson.JSON.parseObject(r.substring(r.indexOf(' ') + 1));
        assertTrue(r, p.getString("coupon").contains("K1"));
        pause();
        return p.getString("amount") + " " + p.getString("original_amount");
    }
}
