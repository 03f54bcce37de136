/*
 * Shows the payment dialog for one order. The user picks PAY_ALIPAY, PAY_WEIXIN or platform coin
 * (PAY_PC), may apply a cash coupon, and the order then goes to SdkFacade.pay or
 * PlatformPayHandler. showPayDialog builds and shows the dialog, looks up its views and restores
 * the last pay type, then registers balance-refresh listeners and starts the balance and coupon
 * fetches. setPlatformBalance, updateBalanceText and the coupon listener take those results into
 * platformBalance, insufficientBalance, couponReduce and payAmount. The row click and check
 * handlers highlight one row, recompute the button amount and set payType, and onPayClick routes
 * by that static payType, which carries over to later dialogs.
 */
package app.dialog;

import android.app.Activity;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beldano.sdk.NorviTor;
import com.beldano.sdk.Constants;
import com.beldano.sdk.bean.CouponBean;
import com.beldano.sdk.bean.EventData;
import com.beldano.sdk.bean.PayData;
import com.beldano.sdk.callback.PayListener;
import com.beldano.sdk.callback.RechargeCoinListener;
import com.beldano.sdk.util.BigDecimalUtil;
import com.beldano.sdk.util.ClickUtils;
import com.beldano.sdk.util.DensityUtil;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.LogTool;
import com.beldano.sdk.util.MMKVUtils;
import com.beldano.sdk.util.ResourceUtil;
import com.beldano.sdk.util.ToastUtil;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import app.api.SdkFacade;
import recharge.RechargeRegistry;
import coin.RechargeEventRegistry;
import app.base.BaseDialog;

public class PayDialog {
    public Button btnPay;
    public RelativeLayout rlWx;
    public RelativeLayout rlAlipay;
    public RelativeLayout rlCoin;
    public CheckBox rbAlipay;
    public CheckBox rbWx;
    public CheckBox rbCoin;
    public TextView tvCoinNum;
    public TextView tvCanNotUseCoupon;
    public RelativeLayout rlCoupon;
    public TextView tvCouponNum;
    public BaseDialog dialog;
    /**
     * Static, so the last chosen pay type outlives this instance and is restored by
     * restorePayTypeSelection in the next dialog; an empty value means none chosen yet and
     * defaults to PAY_WEIXIN.
     */
    public static String payType;
    // 已选代金券优惠金额
    public double couponReduce;
    /**
     * Coin balance last passed to setPlatformBalance, plus any pendingCoinDelta folded in by
     * updateBalanceText.
     */
    public double platformBalance;
    /**
     * Static amount that updateBalanceText adds to platformBalance and then resets to 0, so each
     * delta is counted once.
     */
    public static double pendingCoinDelta;
    /**
     * Amount shown on the pay button: the order amount less couponReduce, floored at 0, for the
     * two app pay types, and the full amount for PAY_PC.
     */
    public double payAmount;
    /**
     * Cdkey of the selected coupon; empty means none, and startPay attaches a coupon to the order
     * only when it is non-empty.
     */
    public String couponCdkey;
    /**
     * Last coupon list delivered to the coupon listener, handed back to the selector so it can
     * redisplay the list.
     */
    public CouponBean couponList;
    public CashCouponDialog couponSelector;
    /** 平台币余额是否不足 */
    public boolean insufficientBalance;

    public void showPayDialog(PayData payData) {
        EventData.EventsBean eventsBean = new EventData.EventsBean();
        eventsBean.event = "app_pay_window_show";
        Map<String, Object> properties = eventsBean.properties;
        properties.put("goods_name", payData.goodsName);
        properties.put("goods", payData.goodsId);
        double amount = payData.getAmountDouble();
        properties.put("amount", amount);
        MMKVUtils.saveEventData(eventsBean);
        final Activity activity = NorviTor.mActivity;
        List<String> payTypeList = Constants.PAY_TYPE_LIST;
        // A dialog from an earlier call is closed first, because the dialog field is about to be
        // overwritten, and a coupon picked for its order is dropped.
        dismissDialog();
        // Reset per order so a cdkey or reduce chosen for an earlier order is never sent with this
        // one.
        couponCdkey = "";
        couponReduce = 0;
        couponList = null;
        WindowManager manager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        manager.getDefaultDisplay().getMetrics(outMetrics);

        // 默认弹出为竖屏弹窗
        int width = (int) BigDecimalUtil.mul(DensityUtil.px2dip(outMetrics.widthPixels), 0.8);
        String viewName = "aw_dialog_pay";
        // Landscape uses a fixed width of 380 and its own layout.
        if (Constants.IS_LANDSCAPE) {
            width = 380;
            viewName = "aw_dialog_pay_landscape";
        }

        // Row clicks and check changes on the row's check box run the same selection work, so
        // either tap selects the pay type.
        dialog = new BaseDialog.Builder(activity, viewName, PayDialog.this.getClass().getName())
                .setWidth(width)
                .setOnClickListener(ResourceUtil.getId(activity, "iv_close"), view -> onCloseClick(payData, view))
                .setOnClickListener(ResourceUtil.getId(activity, "rl_cash_coupon"), view -> onCashCouponClick(activity, view))
                .setOnClickListener(ResourceUtil.getId(activity, "rl_alipay"), v -> onAlipayClick(payData, activity, v))
                .setOnClickListener(ResourceUtil.getId(activity, "rl_wx"), v -> onWxClick(payData, activity, v))
                .setOnClickListener(ResourceUtil.getId(activity, "rl_awcoin"), v -> onCoinClick(payData, activity, v))
                .setOnClickListener(ResourceUtil.getId(activity, "bt_gopay"), v -> onPayClick(payData, v))
                .setOnCheckedChangeListener(ResourceUtil.getId(activity, "rb_alipay"), (buttonView, b) -> onAlipayChecked(payData, activity, buttonView, b))
                .setOnCheckedChangeListener(ResourceUtil.getId(activity, "rb_wx"), new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean b) {
                        // Selects PAY_WEIXIN whatever the new checked state b is, the same work as
                        // onWxClick.
                        payAmount = Math.max(0, payData.getAmountDouble() - couponReduce);
                        btnPay.setText(ResourceUtil.getString("aw_gopay") + payAmount);
                        rbWx.setSelected(true);
                        rlWx.setBackgroundResource(ResourceUtil.getDrawableId(activity, "aw_pay_dialog_item_button"));
                        rlAlipay.setBackgroundResource(ResourceUtil.getDrawableId(activity, "aw_pay_dialog_item_button2"));
                        rlCoin.setBackgroundResource(ResourceUtil.getDrawableId(activity, "aw_pay_dialog_item_button2"));
                        payType = "PAY_WEIXIN";
                        rbAlipay.setSelected(false);
                        rbCoin.setSelected(false);
                        tvCanNotUseCoupon.setVisibility(View.GONE);
                        rlCoupon.setVisibility(View.VISIBLE);
                    }
                })
                .setOnCheckedChangeListener(ResourceUtil.getId(activity, "rb_awcoin"), new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean b) {
                        // Coin payment ignores couponReduce and shows the full amount, since the
                        // coupon row is hidden for PAY_PC.
                        payAmount = payData.getAmountDouble();
                        btnPay.setText(ResourceUtil.getString("aw_gopay") + payAmount);
                        rbWx.setSelected(false);
                        rbAlipay.setSelected(false);
                        rbCoin.setSelected(true);
                        rlCoin.setBackgroundResource(ResourceUtil.getDrawableId(activity, "aw_pay_dialog_item_button"));
                        rlAlipay.setBackgroundResource(ResourceUtil.getDrawableId(activity, "aw_pay_dialog_item_button2"));
                        rlWx.setBackgroundResource(ResourceUtil.getDrawableId(activity, "aw_pay_dialog_item_button2"));
                        tvCanNotUseCoupon.setVisibility(View.VISIBLE);
                        rlCoupon.setVisibility(View.GONE);
                        payType = "PAY_PC";
                        // 平台币支付不支持代金券,只能关闭
                        tvCanNotUseCoupon.setVisibility(View.VISIBLE);
                        rlCoupon.setVisibility(View.GONE);
                    }
                }).build();


        // The dialog is shown and the balance fetch started before the view fields are looked up
        // below; setPlatformBalance allows for tvCoinNum still being null.
        dialog.show();
        requestBalance(payData);

        // Returning true for KEYCODE_BACK consumes the back key, so the dialog closes only through
        // dismissDialog; other keys pass on.
        dialog.setOnKeyListener((dialog, keyCode, event) -> {
            // 拦截返回键
            return keyCode == KeyEvent.KEYCODE_BACK;
        });

        rlWx = dialog.findViewById(ResourceUtil.getId(activity, "rl_wx"));
        rlAlipay = dialog.findViewById(ResourceUtil.getId(activity, "rl_alipay"));
        rlCoin = dialog.findViewById(ResourceUtil.getId(activity, "rl_awcoin"));
        // Only rows named in Constants.PAY_TYPE_LIST are made visible. The continue after
        // PAY_ALIPAY skips the coin check for that entry, so the coin row is shown when
        // platformCoinEnabled is 1 and the list holds any entry other than PAY_ALIPAY.
        for (String payType : payTypeList) {
            if (payType.equals("PAY_ALIPAY")) {
                rlAlipay.setVisibility(View.VISIBLE);
                continue;
            } else if (payType.equals("PAY_WEIXIN")) {
                rlWx.setVisibility(View.VISIBLE);
            }
            // 平台币支付
            if (RechargeDialog.platformCoinEnabled == 1) {
                rlCoin.setVisibility(View.VISIBLE);
            }
        }

        rbAlipay = dialog.findViewById(ResourceUtil.getId(activity, "rb_alipay"));
        rbWx = dialog.findViewById(ResourceUtil.getId(activity, "rb_wx"));
        rbCoin = dialog.findViewById(ResourceUtil.getId(activity, "rb_awcoin"));
        tvCanNotUseCoupon = dialog.findViewById(ResourceUtil.getId(activity, "can_not_use_cash"));
        rlCoupon = dialog.findViewById(ResourceUtil.getId(activity, "rl_cash_coupon"));
        tvCoinNum = dialog.findViewById(ResourceUtil.getId(activity, "aw_coin_balance"));
        tvCouponNum = dialog.findViewById(ResourceUtil.getId(activity, "cash_coupon_num"));
        btnPay = dialog.findViewById(ResourceUtil.getId(activity, "bt_gopay"));
        // Start with the full amount; restorePayTypeSelection below may recompute it through the
        // check listeners.
        payAmount = payData.getAmountDouble();
        btnPay.setText(ResourceUtil.getString("aw_gopay") + payAmount);
        // 优惠券布局
        RelativeLayout cashCouponLayout = dialog.findViewById(ResourceUtil.getId(activity, "pay_tip"));
        // Must follow the view lookups above, because the check listeners it can trigger through
        // setChecked use btnPay, the rows and the coupon views.
        restorePayTypeSelection();
        // Both registries get a listener that refreshes the balance text after a coin recharge
        // succeeds.
        RechargeRegistry.setRechargeCoinListener( new RechargeCoinListener() {
            @Override
            public void onSuccess() {
                updateBalanceText(payData);
            }
        });

        RechargeEventRegistry.setRechargeCoinListener( new RechargeCoinListener() {
            @Override
            public void onSuccess() {
                updateBalanceText(payData);
            }
        });

        // 代金券选择回调
        couponListener = new CashCouponDialog.CouponSelectListener() {
            @Override
            public void onCouponSelected(CouponBean.DataBean couponData, CouponBean coupons, String msg) {
                if (couponData != null) {
                    // 选择了优惠券
                    String promoStr = "-￥%s >";
                    String discountAmount = couponData.reduce;


                    tvCouponNum.setText(String.format(promoStr, discountAmount));
                    tvCouponNum.setTextColor(ContextCompat.getColor(activity, ResourceUtil.getColorId(activity, "aw_text_f0534a")));
                    // 更新已选代金券优惠金额
                    couponCdkey = couponData.cdkey;
                    // reduce is parsed as a double; a non-numeric value throws
                    // NumberFormatException here.
                    couponReduce = Double.parseDouble(couponData.reduce);
                    couponData.isSelect = 1;
                    // 保存一份新的优惠券列表给,方便回显列表数据
                    if (coupons != null){
                        couponList = coupons;
                    }

                    LogTool.d("代金券key：" + couponData.cdkey);

                } else if (coupons != null) {
                    // 有可用代金券
                    tvCouponNum.setText(String.format("%s张可用 >", coupons.data.size()));
                    tvCouponNum.setTextColor(ContextCompat.getColor(activity, ResourceUtil.getColorId(activity, "aw_theme_color")));
                    // 保存一份新的优惠券列表给,方便回显列表数据
                    couponList = coupons;
                } else {
                    // 不使用代金券
                    if (!Kits.Empty.check(msg)) {
                        tvCouponNum.setText(msg);
                        tvCouponNum.setTextColor(ContextCompat.getColor(activity, ResourceUtil.getColorId(activity, "aw_text_000000")));

                    }
                    // Clearing both makes startPay send the full amount with no coupon attached.
                    couponCdkey = "";
                    couponReduce = 0;

                }
                // Floored at 0 like the amount startPay sends, so a reduce larger than the price
                // shows 0 on the button.
                payAmount = Math.max(0, payData.getAmountDouble() - couponReduce);
                btnPay.setText(ResourceUtil.getString("aw_gopay") + payAmount);
            }
        };

        // Without this fetch couponList stays null, and tapping the coupon row only shows a
        // toast.
        if (RechargeDialog.couponEnabled) {
            // Fetches coupons for the raw amount string, with results arriving through
            // couponListener; the pay_tip layout is shown only when coupons are enabled.
            SdkFacade.fetchPcCoupons(payData.amount, couponListener);
            cashCouponLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reports cancel for this order to the host's PayListener when one is set, then closes the
     * dialog.
     */
    private void onCloseClick(PayData payData, View view) {
        MMKVUtils.saveEventData("app_pay_window_close");
        PayListener mPayListener = NorviTor.mPayListener;
        if (mPayListener != null) {
            mPayListener.onCancel(payData.orderNum);
        }
        dismissDialog();
    }

    private void onCashCouponClick(Activity activity, View view) {
        // couponList is set only after the coupon fetch has delivered a list.
        if (couponList == null) {
            ToastUtil.toast("您当前没有可用代金劵哦");
            return;
        }
        // The selector is created once per PayDialog and reused. Its listener is set on each tap,
        // because every showPayDialog makes a new one for its order.
        if (couponSelector == null) {
            couponSelector = new CashCouponDialog();
        }
        couponSelector.setListener(couponListener);
        couponSelector.show(activity);
        couponSelector.setCoupons(couponList);
    }

    private void onAlipayClick(PayData payData, Activity activity, View v) {
        // E.g. amount 100 and couponReduce 30 show 70.0 on the button; a reduce of 120 shows 0.0.
        payAmount = Math.max(0, payData.getAmountDouble() - couponReduce);
        btnPay.setText(ResourceUtil.getString("aw_gopay") + payAmount);
        rbAlipay.setSelected(true);
        rlAlipay.setBackgroundResource(ResourceUtil.getDrawableId(activity, "aw_pay_dialog_item_button"));
        rlWx.setBackgroundResource(ResourceUtil.getDrawableId(activity, "aw_pay_dialog_item_button2"));
        rlCoin.setBackgroundResource(ResourceUtil.getDrawableId(activity, "aw_pay_dialog_item_button2"));
        payType = "PAY_ALIPAY";
        rbWx.setSelected(false);
        rbCoin.setSelected(false);
        tvCanNotUseCoupon.setVisibility(View.GONE);
        rlCoupon.setVisibility(View.VISIBLE);
    }

    private void onWxClick(PayData payData, Activity activity, View v) {
        payAmount = Math.max(0, payData.getAmountDouble() - couponReduce);
        btnPay.setText(ResourceUtil.getString("aw_gopay") + payAmount);
        rbWx.setSelected(true);
        rlWx.setBackgroundResource(ResourceUtil.getDrawableId(activity, "aw_pay_dialog_item_button"));
        rlAlipay.setBackgroundResource(ResourceUtil.getDrawableId(activity, "aw_pay_dialog_item_button2"));
        rlCoin.setBackgroundResource(ResourceUtil.getDrawableId(activity, "aw_pay_dialog_item_button2"));
        payType = "PAY_WEIXIN";
        rbAlipay.setSelected(false);
        rbCoin.setSelected(false);
        tvCanNotUseCoupon.setVisibility(View.GONE);
        rlCoupon.setVisibility(View.VISIBLE);
    }

    /**
     * Same highlight work as the other rows, but sets PAY_PC and hides the coupon row. couponCdkey
     * is kept, yet the coupon step lives only in startPay, which this type never reaches.
     */
    private void onCoinClick(PayData payData, Activity activity, View v) {
        payAmount = payData.getAmountDouble();
        btnPay.setText(ResourceUtil.getString("aw_gopay") + payAmount);
        rbWx.setSelected(false);
        rbAlipay.setSelected(false);
        rbCoin.setSelected(true);
        rlCoin.setBackgroundResource(ResourceUtil.getDrawableId(activity, "aw_pay_dialog_item_button"));
        rlAlipay.setBackgroundResource(ResourceUtil.getDrawableId(activity, "aw_pay_dialog_item_button2"));
        rlWx.setBackgroundResource(ResourceUtil.getDrawableId(activity, "aw_pay_dialog_item_button2"));
        tvCanNotUseCoupon.setVisibility(View.VISIBLE);
        rlCoupon.setVisibility(View.GONE);
        payType = "PAY_PC";
        // 平台币支付不支持代金券,只能关闭
        tvCanNotUseCoupon.setVisibility(View.VISIBLE);
        rlCoupon.setVisibility(View.GONE);
    }

    /**
     * The two app types go through startPay, together with whether the matching app is installed.
     * PAY_PC pays from the coin balance unless insufficientBalance is set, in which case it asks
     * for recharge gears instead.
     */
    private void onPayClick(PayData payData, View view) {
        if (Kits.Empty.check(payType)) {
            ToastUtil.toast("请选择充值方式");
            return;
        }
        switch (payType) {
            case "PAY_ALIPAY":
                boolean isAliPayInstalled = Kits.Package.isAliPayInstalled();
                startPay(payData, isAliPayInstalled, "PAY_ALIPAY");
                break;
            case "PAY_WEIXIN":
                boolean isWxPayInstalled = Kits.Package.isWXInstalled();
                startPay(payData, isWxPayInstalled, "PAY_WEIXIN");
                break;
            case "PAY_PC":
                // insufficientBalance stays false until setPlatformBalance or updateBalanceText
                // sets it, so a tap before the balance arrives takes the coin payment path.
                if (!insufficientBalance) {
                    new PlatformPayHandler().pay(payData);
                } else {
                    ToastUtil.toast("平台币余额不足，请先充值");
                    SdkFacade.fetchPcRechargeGears(true);
                }
                break;
            default:
                ToastUtil.toast("请选择支付方式");
                break;
        }
    }

    /**
     * Check-box twin of onAlipayClick; b is not read.
     */
    private void onAlipayChecked(PayData payData, Activity activity, CompoundButton buttonView, boolean b) {
        payAmount = Math.max(0, payData.getAmountDouble() - couponReduce);
        btnPay.setText(ResourceUtil.getString("aw_gopay") + payAmount);
        rbAlipay.setSelected(true);
        rlAlipay.setBackgroundResource(ResourceUtil.getDrawableId(activity, "aw_pay_dialog_item_button"));
        rlWx.setBackgroundResource(ResourceUtil.getDrawableId(activity, "aw_pay_dialog_item_button2"));
        rlCoin.setBackgroundResource(ResourceUtil.getDrawableId(activity, "aw_pay_dialog_item_button2"));
        payType = "PAY_ALIPAY";
        rbWx.setSelected(false);
        rbCoin.setSelected(false);
        tvCanNotUseCoupon.setVisibility(View.GONE);
        rlCoupon.setVisibility(View.VISIBLE);
    }

    /**
     * Created anew in each showPayDialog call; onCashCouponClick hands the current one to the
     * reused selector.
     */
    public CashCouponDialog.CouponSelectListener couponListener;

    /**
     * Folds pendingCoinDelta into platformBalance, shows the result and recomputes
     * insufficientBalance against the order amount. E.g. balance 50 and delta 30 show (余额80) and,
     * for an amount of 100, mark the balance insufficient.
     */
    public final void updateBalanceText(PayData data) {
        platformBalance += pendingCoinDelta;
        String balanceStr = "（余额%s）";
        // stripTrailingZeros with toPlainString drops the trailing .0 a double carries, e.g. 80.0
        // shows as 80.
        String balanceString = String.format(balanceStr, BigDecimal.valueOf(platformBalance).stripTrailingZeros().toPlainString());
        tvCoinNum.setText(balanceString);
        pendingCoinDelta = 0;
        boolean insufficient = platformBalance < data.getAmountDouble();
        this.insufficientBalance = insufficient;
    }

    public final void requestBalance(PayData payData) {
        SdkFacade.fetchPcBalance(payData, this);
    }

    /**
     * 恢复三支付方式选中
     */
    public final void restorePayTypeSelection() {
        if (Kits.Empty.check(payType)) {
            // 默认微信
            rbWx.setChecked(true);
            // Set here as well, because the rb_wx listener assigns it only if setChecked changed
            // the state.
            payType = "PAY_WEIXIN";
        } else {
            // An unknown value checks nothing and leaves payType unchanged.
            switch (payType) {
                case "PAY_ALIPAY":
                    rbAlipay.setChecked(true);
                    break;
                case "PAY_WEIXIN":
                    rbWx.setChecked(true);
                    break;
                case "PAY_PC":
                    rbCoin.setChecked(true);
                    tvCanNotUseCoupon.setVisibility(View.VISIBLE);
                    rlCoupon.setVisibility(View.GONE);
                    break;
            }
        }
    }

    /**
     * Closes the dialog, logs the start event and sends the order to SdkFacade.pay, applying the
     * selected coupon by rewriting payData. Returns silently when the app is not installed or
     * ClickUtils counts the tap as a fast repeat.
     */
    public void startPay(PayData payData, boolean isInstall, String payType) {
        if (!isInstall) return;
        if (ClickUtils.isFastClick()) {
            return;
        }
        dismissDialog();

        EventData.EventsBean eventsBean = new EventData.EventsBean();
        eventsBean.event = "app_pay_start";
        Map<String, Object> properties = eventsBean.properties;
        properties.put("goods_name", payData.goodsName);
        properties.put("goods", payData.goodsId);
        double amount = payData.getAmountDouble();
        properties.put("amount", amount);
        // Any type other than PAY_WEIXIN gets the other label; onPayClick passes only the two app
        // types.
        if (payType.equals("PAY_WEIXIN")) {
            properties.put("pay_type", "微信");
        } else {
            properties.put("pay_type", "支付宝");
        }

        MMKVUtils.saveEventData(eventsBean);

        // A cdkey with a reduce of 0 is still attached but leaves the amount unchanged.
        if (!Kits.Empty.check(couponCdkey)) {
            PayData.Coupon coupon = new PayData.Coupon();
            coupon.cdkey = couponCdkey;
            payData.setCoupon(coupon);
            if (couponReduce > 0) {
                // original_amount keeps the undiscounted string. E.g. amount "100" with reduce 30
                // becomes "70.0", and a reduce of 120 becomes "0.0".
                payData.original_amount = payData.amount;
                // 减去代金券金额，最低为0
                Double discount = payData.getAmountDouble() - couponReduce < 0 ? 0 : payData.getAmountDouble() - couponReduce;
                payData.amount = String.valueOf(discount);
            }
        }
        SdkFacade.pay(payType, payData);
    }

    /**
     * Does nothing when no dialog has been built yet, as on the first showPayDialog call.
     */
    public final void dismissDialog() {
        if (dialog != null)
            dialog.dismiss();
    }

    /**
     * Stores the int balance and the insufficient flag as given, without comparing them to the
     * order amount here. The text is shown only once tvCoinNum has been looked up.
     */
    public void setPlatformBalance(int balance, boolean insufficient) {
        String balanceStr = "（余额%s）";
        // 保存是否充值判断
        this.insufficientBalance = insufficient;
        String balanceString = String.format(balanceStr, BigDecimal.valueOf(balance).stripTrailingZeros().toPlainString());
        platformBalance = balance;
        if (tvCoinNum != null) {
            tvCoinNum.setVisibility(View.VISIBLE);
            tvCoinNum.setText(balanceString);
        }
    }
}
