/*
 * Covers real-name certification. A game-supplied showAuthName listener replaces the dialog, and
 * an order answered with a real-name demand opens RealNameDialog, resuming the held WeChat pay
 * after certification. The dialog shows live ✓/✗ hints and refuses bad input with toasts. Requests
 * made while the game activity is finished open nothing and leave no state behind, and the ID
 * number and name rules are checked directly in Kits.
 */
package app.dialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldano.sdk.NorviTor;
import com.beldano.sdk.bean.PayData;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.MMKVUtils;
import com.beldano.sdk.util.ResourceUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import app.base.BaseDialog;
import app.wechatpay.PaymentRegistry;
import support.SdkTest;

public class RealNameTest extends SdkTest {

    private String text(BaseDialog d, String id) {
        return ((TextView) view(d, id)).getText().toString();
    }

    /** the ✓/✗ hint shown, or "" when hidden */
    private String hint(BaseDialog d, String id) {
        ImageView v = view(d, id);
        if (v.getVisibility() != View.VISIBLE) return "";
        int res = shadowOf(v.getDrawable()).getCreatedFromResId();
        return res == ResourceUtil.getDrawableId(activity, "aw_icon_pass") ? "✓" : res == ResourceUtil.getDrawableId(activity, "aw_icon_error") ? "✗" : "?";
    }

    private void certify(BaseDialog d, String name, String id) {
        type(d, "et_name", name);
        type(d, "et_idcard", id);
        click(d, "tv_certification");
    }

    @Test
    public void orderAnswered407OpensRealNameWhoseCertificationIsSavedToldAndResumesThePayment() {
        backend.realNameForPay = false; // the pre-check lets the payment through, the order itself asks for real-name
        loginAsVisitor();

        // a game that shows its own real-name screen is asked instead
        NorviTor.showAuthNameListener = (show, isPay) -> told.add("showAuthName " + show + " " + isPay);
        // With the listener set, showDefault calls it with show true and isPay false and opens no
        // dialog.
        RealNameDialog.showDefault();
        idle(500);
        assertTrue(told.contains("showAuthName true false"));
        assertNull(dialog(RealNameDialog.class));
        NorviTor.showAuthNameListener = null;

        PackageInfo wx = new PackageInfo();
        wx.packageName = "com.tencent.mm";
        wx.signatures = new android.content.pm.Signature[]{new android.content.pm.Signature("00")};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wx);
        PayData order = new PayData();
        order.amount = "6";
        order.goodsId = "g1";
        order.goodsName = "元宝";
        order.orderNum = "cp1";
        order.site_uid = MMKVUtils.getUserInfo().account; // the game passes the SDK user it was told of
        NorviTor.pay(order);
        BaseDialog pay = waitForDialog(PayDialog.class);
        backend.realNameForPay = true;
        click(pay, "bt_gopay");
        BaseDialog d = waitForDialog(RealNameDialog.class);
        // The pay dialog closes while real-name certification is shown, and the dialog offers the
        // certification bonus line.
        assertNull(dialog(PayDialog.class));
        assertEquals("根据国家相关规定，游戏用户需进行实名认证", text(d, "tv_msg"));
        assertEquals("完成实名认证即可领取5元代金券", text(d, "tv_auth_bonus"));
        assertEquals(View.VISIBLE, view(d, "tv_auth_bonus").getVisibility());

        type(d, "et_name", "abc");
        type(d, "et_idcard", "110105199003071230");
        // Latin letters fail the name rule and the ID ending in 0 fails the ID rule; a dot-joined
        // name and an ID ending in lowercase x pass, and an empty name hides the hint instead of
        // showing ✗.
        assertEquals("✗✗", hint(d, "iv_name_hint") + hint(d, "iv_idcard_hint"));
        type(d, "et_name", "阿卜.杜");
        type(d, "et_idcard", "11010519491231002x");
        assertEquals("✓✓", hint(d, "iv_name_hint") + hint(d, "iv_idcard_hint"));
        type(d, "et_name", "");
        assertEquals("", hint(d, "iv_name_hint"));

        // Pairs checked in turn: both empty, ID missing, Latin name, wrong ID. Each gives its own
        // toast and keeps the dialog open, and no auth line reaches told.
        String[][] refused = {{"", "", ResourceUtil.getString("aw_real_hint_white_user")}, {"李明", "", "请输入身份证号"},
                {"Li Ming", "110105199003071239", ResourceUtil.getString("aw_please_input_name")}, {"李明", "110105199003071230", "请输入正确的身份证号"}};
        for (String[] r : refused) {
            certify(d, r[0], r[1]);
            assertEquals(r[0] + "/" + r[1], r[2], lastToast());
            assertTrue(d.isShowing());
        }
        assertFalse(wasTold("auth"));

        certify(d, "阿卜.杜", "110105199003071239"); // sent as 阿卜·杜, which the backend takes
        waitFor("auth", () -> wasTold("auth 1"));
        assertFalse(d.isShowing());
        // Success stores is_cert 1 and the birth date read from the ID number, then hands the held
        // order to WeChat as the same PayData object.
        assertEquals("1", MMKVUtils.getUserInfo().is_cert);
        assertEquals("1990-03-07", MMKVUtils.getUserInfo().birth_date);
        waitFor("the held payment goes to WeChat", () -> PaymentRegistry.payData == order);

        // Once the user is certified, asking again only toasts that and opens no dialog.
        RealNameDialog.showDefault();
        idle(500);
        assertEquals(ResourceUtil.getString("aw_is_real_name"), lastToast());
        assertNull(dialog(RealNameDialog.class));
    }

    @Test
    public void aRequestWhileTheGameActivityIsGoneLeavesTheNextOneFree() {
        NorviTor.mApplication = activity.getApplication();
        NorviTor.mActivity = activity;
        RealNameDialog.message = "m";
        // Finishing the activity before the dialog and the indulge hint are requested leaves them
        // no live activity, so neither opens.
        activity.finish();
        new RealNameDialog().displayDialog(null, false, "", true);
        IndulgeHintDialog.showMessage("m");
        idle(500);
        assertNull(dialog(RealNameDialog.class));
        NorviTor.mActivity = org.robolectric.Robolectric.buildActivity(android.app.Activity.class).setup().get();
        // A later request on a new activity must still open the dialog, so the earlier unopened
        // request left nothing blocking it.
        new RealNameDialog().displayDialog(null, false, "", true);
        waitForDialog(RealNameDialog.class).dismiss();
        idle(0);
    }

    @Test
    public void idCardAndNameRules() {
        // Upper and lower case X at the end are both accepted; refused are a changed last
        // character, 17 and 19 characters, an X in a middle position, empty and null.
        for (String ok : new String[]{"110105199003071239", "440304198501010013", "11010519491231002X", "11010519491231002x"})
            assertTrue(ok, Kits.checkIdCard(ok, false));
        for (String bad : new String[]{"110105199003071230", "11010519900307123", "1101051990030712390", "1101051990030712X9", "", null})
            assertFalse(bad, Kits.checkIdCard(bad, false));
        // Accepted names are Chinese characters with single · marks between them, and the longest
        // accepted name is one character shorter than a refused one. One character, Latin letters,
        // digits, other dot marks, and a · at either end or doubled are refused.
        for (String ok : new String[]{"李明", "阿卜·杜", "阿·卜·杜", "欧阳娜娜娜娜娜娜娜娜娜娜娜娜娜"})
            assertTrue(ok, Kits.checkName(ok));
        // the dots RealNameDialog turns into · are refused as typed
        for (String bad : new String[]{"李", "欧阳娜娜娜娜娜娜娜娜娜娜娜娜娜娜", "Li Ming", "李明1", "阿卜.杜", "阿卜•杜", "阿卜。杜", "·阿卜", "阿卜·", "阿··卜", ""})
            assertFalse(bad, Kits.checkName(bad));
    }
}
