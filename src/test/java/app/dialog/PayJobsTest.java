package app.dialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.widget.TextView;

import com.beldano.sdk.NorviTor;
import com.beldano.sdk.bean.PayData;
import com.beldano.sdk.callback.PayListener;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import app.base.BaseDialog;
import bridge.LoginApi;
import support.SdkTest;

public class PayJobsTest extends SdkTest implements PayListener {

    private void login() {
        backend.privacyModal = false;
        SplashDialog.splashDone = false;
        init();
        NorviTor.mPayListener = this;
        waitForDialog(LoginDialog.class);
        LoginApi.login(null, null, null, null, "LOGIN_VISITOR", false);
        waitFor("login", () -> wasTold("login "));
        idle(2000);
    }

    private void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    private PayData order(String amount) {
        PayData d = new PayData();
        d.amount = amount;
        d.goodsId = "g1";
        d.goodsName = "元宝";
        d.orderNum = "cp" + System.nanoTime();
        d.site_uid = "r1";
        d.amount_unit = "CNY";
        return d;
    }

    @Test
    public void wechat() {
        backend.realNameForPay = false;
        login();
        install("com.tencent.mm");
        PayData d = order("6");
        NorviTor.pay(d);
        BaseDialog pay = waitForDialog(PayDialog.class);
        idle(500);
        System.out.println("DIALOGS " + shownDialogs());
        System.out.println("BALANCE " + ((TextView) view(pay, "aw_coin_balance")).getText() + " coupon " + ((TextView) view(pay, "cash_coupon_num")).getText() + " btn " + ((TextView) view(pay, "bt_gopay")).getText());
        click(pay, "bt_gopay");
        waitFor("fail", () -> wasTold("failed"));
        System.out.println("TOLD " + told + " toast " + lastToast());
    }

    @Override public void onSuccess(String o, String s, String t) { told.add("success " + o + " " + t); }
    @Override public void onFailed(String o, String s, String t, String m) { told.add("failed " + o + " " + t + " " + m); }
    @Override public void onFinish() { told.add("finish"); }
    @Override public void onCancel(String o) { told.add("cancel " + o); }
}
