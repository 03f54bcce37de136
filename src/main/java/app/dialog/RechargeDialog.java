/*
 * Builds and runs a top-up dialog: the player picks a preset amount or types one, picks one of two
 * pay types, may apply a coupon, and confirms to start a payment. showDialog inflates a portrait
 * or landscape layout, wires the click and check listeners, restores the pay type and fills a
 * three-column grid from the static levels list. Grid callbacks write the shared fields amount,
 * couponCode and couponDiscount, then either fetch coupons through couponCallback or refresh the
 * confirm label directly. updateCouponView turns coupon results into label text, and startPay
 * reads the same fields to build the PayData order and log an event.
 */
package app.dialog;

import android.app.Activity;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beldano.sdk.NorviTor;
import com.beldano.sdk.Constants;
import com.beldano.sdk.bean.CouponBean;
import com.beldano.sdk.bean.EventData;
import com.beldano.sdk.bean.LoginResultBean;
import com.beldano.sdk.bean.PayData;
import com.beldano.sdk.bean.RechargeLevelBean;
import com.beldano.sdk.ui.view.recycler.RecyclerItemCallback;
import com.beldano.sdk.ui.view.recycler.SyGridLayoutManager;
import com.beldano.sdk.util.BigDecimalUtil;
import com.beldano.sdk.util.ClickUtils;
import com.beldano.sdk.util.DensityUtil;
import com.beldano.sdk.util.KeyBoardUtil;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.LogTool;
import com.beldano.sdk.util.MMKVUtils;
import com.beldano.sdk.util.MainLooper;
import com.beldano.sdk.util.ResourceUtil;
import com.beldano.sdk.util.StringZipUtil;
import com.beldano.sdk.util.ToastUtil;

import adapter.RechargeLevelAdapter;
import adapter.RechargeLevelLandscapeAdapter;
import app.api.SdkFacade;
import app.base.BaseDialog;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Fields are read and written across listeners that fire at different times, so each handler
 * resets the coupon fields before it changes amount.
 */
public class RechargeDialog {
    /**
     * Captured once at construction; showDialog also reads NorviTor.mActivity again into a local
     * that the pay-type lambdas use.
     */
    public final Activity activity = NorviTor.mActivity;
    public BaseDialog dialog;
    public EditText moneyInput;
    public CheckBox alipayBox;
    public CheckBox wxBox;
    /**
     * Holds "PAY_ALIPAY" or "PAY_WEIXIN" once a box is chosen; onConfirmClick refuses to pay while
     * it is empty.
     */
    public String payType;
    /**
     * Raw entered or preset level as text. Every price shown or sent is this value divided by 10,
     * so "100" becomes 10.0.
     */
    public String amount;
    /**
     * Set when a preset cell is tapped, so the text watcher ignores edits until a click with a
     * non-zero tag clears it.
     */
    public boolean levelEditing;
    /**
     * These statics are shared by every instance. levels must be non-null before showDialog runs,
     * because initLevelList copies it.
     */
    public static boolean couponEnabled;
    /**
     * Copied as is into the notify_url of each PayData that startPay builds.
     */
    public static String notifyUrl ;
    public static List<String> levels ;
    public static int platformCoinEnabled;
    public RelativeLayout couponLayout;
    public RelativeLayout alipayLayout;
    public RelativeLayout wxLayout;
    public TextView confirmView; // 确认充值按钮
    public TextView couponView; // 优惠券提示view
    /**
     * Last coupon query result. It stays null until a fetch reports back, and the et_verify click
     * refuses to open the picker while it is null.
     */
    public CouponBean coupon;

    /**
     * The cdkey of the chosen coupon. startPay attaches a coupon only when this is non-empty.
     */
    public String couponCode;
    // 优惠券的阶梯优惠下面需用到
    public double couponDiscount;

    /**
     * Only one of the two adapters is created per dialog, chosen by Constants.IS_LANDSCAPE. The
     * other stays null.
     */
    public RechargeLevelAdapter portraitAdapter;
    public RechargeLevelLandscapeAdapter landscapeAdapter;

    /**
     * Posts to the main looper so the dialog is built on the UI thread. Each call uses a new
     * instance, so payType and the coupon fields start empty.
     */
    public static void postShowDialog() {
        MainLooper.getInstance().post(() -> new RechargeDialog().showDialog());
    }

    /**
     * dismissDialog runs first so that this instance never holds two open dialogs.
     */
    public final void showDialog() {
        dismissDialog();

        final Activity activity = NorviTor.mActivity;

        MMKVUtils.saveEventData("app_recharge_pay_window_show");
        String layoutName;
        WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        // 竖屏弹窗宽度取屏幕宽度的80%
        int width = (int) BigDecimalUtil.mul(DensityUtil.px2dip(metrics.widthPixels), 0.8);
        // Landscape fixes the width at 400 and ignores the 80% figure worked out above. For
        // example, a 360dp-wide portrait screen gives 288.
        if (Constants.IS_LANDSCAPE) {
            width = 400;
            layoutName = "aw_dialog_pc_pay_recharge";
        } else {
            layoutName = "aw_dialog_pc_pay_recharge_vertical";
        }

        // The same activity reference is used to look up each view id. The close, confirm and
        // blank-area handlers are method references, so they see the current field values when
        // they fire.
        dialog = new BaseDialog.Builder(this.activity, layoutName, this.getClass().getName())
                .setWidth(width)
                .setOnClickListener(ResourceUtil.getId(this.activity, "iv_close"), this::onCloseClick)
                .setOnClickListener(ResourceUtil.getId(this.activity, "tv_register"), this::onConfirmClick)
                .setOnClickListener(ResourceUtil.getId(this.activity, "rl_alipay"), v -> onAlipayClick(activity, v))
                .setOnClickListener(ResourceUtil.getId(this.activity, "rl_wx"), v -> onWxClick(activity, v))
                .setOnCheckedChangeListener(ResourceUtil.getId(this.activity, "rb_alipay"), (buttonView, isChecked) -> onAlipayChecked(activity, buttonView, isChecked))
                .setOnCheckedChangeListener(ResourceUtil.getId(this.activity, "rb_wx"), (buttonView, isChecked) -> onWxChecked(activity, buttonView, isChecked))
                .setOnClickListener(ResourceUtil.getId(this.activity, "ll_recharge"), this::hideKeyboard)
                .setOnClickListener(ResourceUtil.getId(this.activity, "et_verify"), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                       // Without a fetched coupon result there is nothing to choose from, so only
                       // a toast is shown.
                       if(coupon == null) {
                           ToastUtil.toast("您当前没有可用代金劵哦");
                           return;
                       }

                        // The picker is created lazily on the first tap and reused later. The
                        // listener is bound once, at creation.
                        if (couponController == null) {
                            couponController = new CashCouponDialog();
                            couponController.setListener(couponCallback);
                        }

                        // show comes before setCoupons, so the list is handed to a picker that is
                        // already showing.
                        couponController.show(activity);
                        couponController.setCoupons(coupon);
                    }
                })
                .build();
        dialog.show();
        // Views are looked up only after dialog.show(). The handlers below dereference these
        // fields without null checks.
        moneyInput = dialog.findViewById(ResourceUtil.getId(this.activity, "et_money"));
        alipayBox = dialog.findViewById(ResourceUtil.getId(this.activity, "rb_alipay"));
        wxBox = dialog.findViewById(ResourceUtil.getId(this.activity, "rb_wx"));
        confirmView = dialog.findViewById(ResourceUtil.getId(this.activity, "tv_register"));
        couponView = dialog.findViewById(ResourceUtil.getId(this.activity, "tv_send"));
        couponLayout = dialog.findViewById(ResourceUtil.getId(this.activity, "rl_coupon"));
        alipayLayout = dialog.findViewById(ResourceUtil.getId(this.activity, "rl_alipay"));
        wxLayout = dialog.findViewById(ResourceUtil.getId(this.activity, "rl_wx"));

        // The coupon row is shown only when the static switch is on. Otherwise the layout's own
        // visibility stays in effect.
        if (couponEnabled) {
            couponLayout.setVisibility(View.VISIBLE);
        }
        // This must follow the lookups above, because it calls setChecked on alipayBox and wxBox.
        restorePayTypeSelection();
        initLevelList(activity);
        // This is assigned after the grid is set up. The adapter callbacks and the et_verify click
        // read the field only when they fire, by which time it is set.
        couponCallback = (data, couponBean, msg) -> updateCouponView(activity, data, couponBean, msg);
    }

    /**
     * Logs a close event before tearing down the dialog.
     */
    private void onCloseClick(View v) {
        MMKVUtils.saveEventData("app_recharge_pay_window_close");
        dismissDialog();
    }

    /**
     * Checks amount first and then payType, so a missing amount is reported even when no pay type
     * is set.
     */
    private void onConfirmClick(View v) {
        if (Kits.Empty.check(amount)) {
            ToastUtil.toast("请选择充值金额");
            return;
        }
        if (Kits.Empty.check(payType)) {
            ToastUtil.toast("请选择充值方式");
            return;
        }
        startPay(payType);
    }

    /**
     * The chosen row gets the "aw_pay_dialog_item_button" background and the other row gets
     * "…button2". Both the click and the check handlers apply this same pairing.
     */
    private void onAlipayClick(Activity activity, View v) {
        alipayLayout.setBackgroundResource(ResourceUtil.getDrawableId(activity, "aw_pay_dialog_item_button"));
        wxLayout.setBackgroundResource(ResourceUtil.getDrawableId(activity, "aw_pay_dialog_item_button2"));

        alipayBox.setSelected(true);
        payType = "PAY_ALIPAY";
        wxBox.setSelected(false);
    }

    private void onWxClick(Activity activity, View v) {
        wxLayout.setBackgroundResource(ResourceUtil.getDrawableId(activity, "aw_pay_dialog_item_button"));
        alipayLayout.setBackgroundResource(ResourceUtil.getDrawableId(activity, "aw_pay_dialog_item_button2"));

        wxBox.setSelected(true);
        payType = "PAY_WEIXIN";
        alipayBox.setSelected(false);
    }

    /**
     * isChecked is not read, so any check change on this box selects it as the pay type.
     */
    private void onAlipayChecked(Activity activity, CompoundButton v, boolean isChecked) {
        alipayLayout.setBackgroundResource(ResourceUtil.getDrawableId(activity, "aw_pay_dialog_item_button"));
        wxLayout.setBackgroundResource(ResourceUtil.getDrawableId(activity, "aw_pay_dialog_item_button2"));

        alipayBox.setSelected(true);
        payType = "PAY_ALIPAY";
        wxBox.setSelected(false);
    }

    private void onWxChecked(Activity activity, CompoundButton v, boolean isChecked) {
        wxLayout.setBackgroundResource(ResourceUtil.getDrawableId(activity, "aw_pay_dialog_item_button"));
        alipayLayout.setBackgroundResource(ResourceUtil.getDrawableId(activity, "aw_pay_dialog_item_button2"));

        wxBox.setSelected(true);
        payType = "PAY_WEIXIN";
        alipayBox.setSelected(false);
    }

    /**
     * Clearing focus before closing the keyboard takes the cursor out of the amount field when
     * blank space is tapped.
     */
    private void hideKeyboard(View v) {
        // 点击空白处隐藏键盘
        moneyInput.clearFocus();
        KeyBoardUtil.closeKeyboard(moneyInput);
    }

    /**
     * Lazily built by the et_verify click and reused for the dialog's lifetime.
     */
    public CashCouponDialog couponController;
    public CashCouponDialog.CouponSelectListener couponCallback;

    /**
     * Three cases: data non-null means the user picked a coupon, a non-null couponBean alone is a
     * fresh query result, and both null means the query failed, with msg as the text to show.
     */
    private void updateCouponView(Activity activity, CouponBean.DataBean data, CouponBean couponBean, String msg) {
        // Selecting a coupon stores its cdkey and reduce value, which startPay later attaches to
        // the order and subtracts from the price.
        if (data != null) {// 选择优惠券
            couponView.setText(String.format("-￥%s >", data.reduce));
            couponView.setTextColor(ContextCompat.getColor(activity, ResourceUtil.getColorId(activity, "aw_coupon_text_color")));
            couponCode = data.cdkey;
            couponDiscount = Double.parseDouble(data.reduce);
            // Like the other branches, the label is refreshed only when amount is non-empty. The
            // price shown is floored at 0, as startPay floors the amount it sends.
            if (!Kits.Empty.check(amount)) {
                confirmView.setText("确认充值￥" + StringZipUtil.checkPoint(String.valueOf(Math.max(0, subtract(Double.parseDouble(amount) / 10.0, couponDiscount)))));
                confirmView.setBackgroundResource(ResourceUtil.getDrawableId(this.activity, "aw_bg_shape_theme_r20"));
            }
            // Marks the chosen entry, and keeps the newer list when one is passed in, so reopening
            // the picker shows the current choice.
            data.isSelect = 1;
            if (couponBean != null) {
                coupon = couponBean;
            }
            LogTool.d("代金券id：" + data.id);
        } else {
            // A fresh query leaves couponDiscount as the caller reset it (0), so the label shows
            // the full price. For example, amount "100" shows 10.0 until a coupon is picked.
            if (couponBean != null) {// 查询优惠券
                couponView.setText(String.format("%s张可用 >", couponBean.data.size()));
                coupon = couponBean;
                couponView.setTextColor(ContextCompat.getColor(activity,
                        ResourceUtil.getColorId(activity, "aw_theme_color")));
                if (!Kits.Empty.check(amount)) {
                    confirmView.setText("确认充值￥" + StringZipUtil.checkPoint(String.valueOf(subtract(Double.parseDouble(amount) / 10.0, couponDiscount))));
                    confirmView.setBackgroundResource(ResourceUtil.getDrawableId(this.activity, "aw_bg_shape_theme_r20"));
                }
            } else {// 查询错误
                if (!Kits.Empty.check(msg)) {
                    couponView.setText(msg);
                    couponView.setTextColor(ContextCompat.getColor(activity, ResourceUtil.getColorId(activity, "aw_text_000000")));
                }
                // On a failed query any earlier choice is dropped, so startPay sends no coupon and
                // no discount.
                couponCode = "";
                couponDiscount = 0;
                if (!Kits.Empty.check(amount)) {
                    confirmView.setText("确认充值￥" + StringZipUtil.checkPoint(String.valueOf(subtract(Double.parseDouble(amount) / 10.0, couponDiscount))));
                    confirmView.setBackgroundResource(ResourceUtil.getDrawableId(this.activity, "aw_bg_shape_theme_r20"));
                }
            }
        }
    }

    /**
     * Nulling the reference after dismiss means a second call does nothing.
     */
    public final void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * The price is amount/10, and the goods name and id carry the raw amount parsed as a double.
     * For example, "100" gives amount "10.0", goodsName "平台币100.0" and goodsId "pc_100.0".
     */
    public void startPay(String payType) {
        // When ClickUtils.isFastClick returns true, the call ends before any order or event is
        // built.
        if (ClickUtils.isFastClick()) return;

        // Gives a 14-digit local timestamp that forms the middle of orderNum.
        SimpleDateFormat spf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
        String date = spf.format(new Date(System.currentTimeMillis()));
        LoginResultBean.DataBean info = MMKVUtils.getUserInfo();
        PayData data = new PayData();
        data.amount = String.valueOf(Double.parseDouble(amount) / 10.0);
        data.goodsName = "平台币" + Double.parseDouble(amount);
        data.goodsId = "pc_" + Double.parseDouble(amount);
        data.amount_unit = "CNY";
        data.notify_url = notifyUrl;
        // Math.random() is in [0,1), so the int suffix runs from 1000 to 10998 and is four or five
        // digits long.
        data.orderNum = "sdk" + date + ((int) (Math.random() * 9999.0 + 1000.0));
        data.site_uid = info.account;
        data.setCoin(true);

        // If the price string fails to parse, the exception is swallowed and the amount double is
        // left as PayData has it.
        try {
            data.setAmountDouble(Double.parseDouble(data.amount));
        } catch (Exception ignore) {
        }

        // A cdkey is attached even when the discount is 0. Only a positive discount rewrites the
        // amount.
        if (!Kits.Empty.check(couponCode)) {
            PayData.Coupon coupon = new PayData.Coupon();
            coupon.cdkey = couponCode;
            data.setCoupon(coupon);
            if (couponDiscount > 0) {
                // original_amount keeps the undiscounted price. amount is then floored at 0, so
                // price 5.0 with discount 8 sends "0.0", and price 10.0 with discount 3 sends
                // "7.0".
                data.original_amount = data.amount;

                Double amount;
                if (data.getAmountDouble() - couponDiscount < 0) {
                    amount = 0d;
                } else {
                    amount = data.getAmountDouble() - couponDiscount;
                }
                data.amount = String.valueOf(amount);
            }
        }
        // The event's amount comes from getAmountDouble, which was set from the price before the
        // discount step here.
        EventData.EventsBean eventsBean = new EventData.EventsBean();
        eventsBean.event = "app_recharge_pay_start";
        Map<String, Object> mapProperties = eventsBean.properties;
        mapProperties.put("goods_name", data.goodsName);
        mapProperties.put("goods", data.goodsId);
        mapProperties.put("amount", data.getAmountDouble());
        mapProperties.put("pay_type", payType.equals("PAY_WEIXIN") ? "微信" : "支付宝");
        MMKVUtils.saveEventData(eventsBean);
        // The same payType string picks the channel and fills pay_type in the event logged above.
        SdkFacade.pay(payType, data);
    }

    /**
     * A fresh instance has an empty payType, so "PAY_WEIXIN" is checked and stored. Any value
     * other than the two known codes checks neither box.
     */
    public final void restorePayTypeSelection() {
        if (Kits.Empty.check(payType)) {
            wxBox.setChecked(true);
            payType = "PAY_WEIXIN";
            return;
        }
        // Only the box is checked here. payType already holds the value, so it is not set again.
        switch (payType) {
            case "PAY_ALIPAY":
                alipayBox.setChecked(true);
                break;
            case "PAY_WEIXIN":
                wxBox.setChecked(true);
                break;
        }
    }

    /**
     * Each double goes through Double.toString into a BigDecimal. This avoids binary rounding: 0.3
     * minus 0.1 returns 0.2 here, where plain double subtraction gives 0.19999999999999998.
     */
    public static double subtract(double v1, double v2) {
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));
        return b1.subtract(b2).doubleValue();
    }

    /**
     * The grid uses three columns, so the extra custom cell wraps with the presets. For example,
     * five presets plus the custom cell fill two rows.
     */
    public final void initLevelList(Activity activity) {
        RecyclerView levelListView = dialog.findViewById(ResourceUtil.getId(activity, "recharge_level"));
        levelListView.setLayoutManager(new SyGridLayoutManager(activity, 3));
        if (Constants.IS_LANDSCAPE) {
            landscapeAdapter = new RechargeLevelLandscapeAdapter(activity);
        } else {
            portraitAdapter = new RechargeLevelAdapter(activity);
        }
        // The empty entry becomes the custom-amount cell, which is marked with isEditext = 1
        // below. It goes into a copy, so the shared list stays as fetched.
        List<String> levelList = new ArrayList<>(levels);
        levelList.add("");
        List<RechargeLevelBean> rechargeLevelBeanList = new ArrayList<>();// 模拟自定义金额
        for (String level : levelList) {
            RechargeLevelBean rechargeLevelBean = new RechargeLevelBean();
            rechargeLevelBean.level = level;
            // The empty string is the only level treated as the custom-amount cell. An empty
            // string in levels itself would also become editable.
            if (level.isEmpty()) {
                rechargeLevelBean.isEditext = 1;
            }
            rechargeLevelBeanList.add(rechargeLevelBean);
        }
        // The bean list is handed to whichever adapter was created above, and only then set on the
        // RecyclerView.
        if (Constants.IS_LANDSCAPE) {
            setupLandscapeLevels(rechargeLevelBeanList);
        } else {
            setupPortraitLevels(rechargeLevelBeanList);
        }

        levelListView.setAdapter(Constants.IS_LANDSCAPE ? landscapeAdapter : portraitAdapter);
    }

    /**
     * Wires the text watcher for the custom cell and the click callback for all cells. Both write
     * amount and reset coupon state before pricing.
     */
    public final void setupPortraitLevels(List<RechargeLevelBean> rechargeLevelBeanList) {
        portraitAdapter.setTextWatchListener(new RechargeLevelAdapter.TextChangeListener() {
            @Override
            public void onTextChange(String data) {
                // Text events are dropped while a preset cell is the active choice.
                if (levelEditing) return;
                // A lone "0" is rejected with a toast, and amount keeps its previous value.
                if (data.length() == 1 && "0".equals(data)) {
                    ToastUtil.toast("请输入正确的金额");
                    return;
                }
                // Each non-empty edit clears the coupon choice and result, because a coupon picked
                // for one price may not fit another.
                amount = data.trim();
                if (!Kits.Empty.check(amount.trim())) {
                    coupon = null;
                    couponDiscount = 0;
                    couponCode = "";
                    // With coupons on, the label is refreshed later by updateCouponView when the
                    // fetch reports back. Otherwise it is set now at the full price, since the
                    // discount is 0.
                    if (couponEnabled) {
                        SdkFacade.fetchPcCoupons(String.valueOf(Double.parseDouble(amount) / 10.0), couponCallback);
                    } else {
                        confirmView.setText("确认充值￥" + StringZipUtil.checkPoint(String.valueOf(subtract(Double.parseDouble(amount) / 10.0, couponDiscount))));
                        confirmView.setBackgroundResource(ResourceUtil.getDrawableId(activity, "aw_bg_shape_theme_r20"));
                    }
                } else {
                    confirmView.setText("确认充值");
                    confirmView.setBackgroundResource(ResourceUtil.getDrawableId(activity, "aw_bg_shape_theme_r21"));
                }
            }
        });
        portraitAdapter.setRecItemClick(new RecyclerItemCallback<RechargeLevelBean, RechargeLevelAdapter.MoneyViewHolder>() {
            @Override
            public void onItemClick(int position, RechargeLevelBean model, int tag, RechargeLevelAdapter.MoneyViewHolder holder) {
                super.onItemClick(position, model, tag, holder);
                // Tag 0 makes the cell's level the amount. A preset also blanks the custom cell's
                // text so the two choices cannot both show.
                if (tag == 0) {
                    if (!Kits.Empty.check(model.level)) {
                        // levelEditing is raised before the custom cell is blanked and redrawn, so
                        // text events from that change are ignored.
                        levelEditing = true;
                        for (RechargeLevelBean bean : portraitAdapter.getDataSource()) {
                            if (bean.isEditext == 1) {
                                bean.level = "";
                                portraitAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                    // The coupon state is cleared before amount changes, so no discount from the
                    // old price carries over.
                    couponDiscount = 0;
                    couponCode = "";
                    amount = model.level;
                    coupon = null;
                    if (couponEnabled) {
                        SdkFacade.fetchPcCoupons(String.valueOf(Double.parseDouble(amount) / 10.0), couponCallback);
                    } else {
                        confirmView.setText("确认充值￥" + StringZipUtil.checkPoint(String.valueOf(subtract(Double.parseDouble(amount) / 10.0, couponDiscount))));
                        confirmView.setBackgroundResource(ResourceUtil.getDrawableId(activity, "aw_bg_shape_theme_r20"));
                    }
                } else {
                    // Any other tag clears levelEditing so typed input is read again. An empty
                    // level also resets the label to plain text with the r21 background.
                    levelEditing = false;
                    if (Kits.Empty.check(model.level)) {
                        confirmView.setText("确认充值");
                        confirmView.setBackgroundResource(ResourceUtil.getDrawableId(activity, "aw_bg_shape_theme_r21"));
                    }
                }
            }
        });
        portraitAdapter.setData(rechargeLevelBeanList);
    }

    /**
     * Same flow as setupPortraitLevels, bound to the landscape adapter and its view holder type.
     */
    public final void setupLandscapeLevels(List<RechargeLevelBean> rechargeLevelBeanList) {
        landscapeAdapter.setTextWatchListener(new RechargeLevelLandscapeAdapter.TextChangeListener() {
            @Override
            public void onTextChange(String data) {
                // As in portrait, a lone "0" is rejected and each non-empty edit clears coupon
                // state before pricing or fetching.
                if (levelEditing) return;
                if (data.length() == 1 && "0".equals(data)) {
                    ToastUtil.toast("请输入正确的金额");
                    return;
                }
                amount = data.trim();
                if (!Kits.Empty.check(amount.trim())) {
                    coupon = null;
                    couponDiscount = 0;
                    couponCode = "";
                    if (couponEnabled) {
                        SdkFacade.fetchPcCoupons(String.valueOf(Double.parseDouble(amount) / 10.0), couponCallback);
                    } else {
                        confirmView.setText("确认充值￥" + StringZipUtil.checkPoint(String.valueOf(subtract(Double.parseDouble(amount) / 10.0, couponDiscount))));
                        confirmView.setBackgroundResource(ResourceUtil.getDrawableId(activity, "aw_bg_shape_theme_r20"));
                    }
                } else {

                    if (levelEditing) {
                        levelEditing = false;
                        return;
                    }

                    confirmView.setText("确认充值");
                    confirmView.setBackgroundResource(ResourceUtil.getDrawableId(activity, "aw_bg_shape_theme_r21"));
                }
            }
        });
        // Tag 0 selects a level and blanks the custom cell, other tags clear levelEditing, as in
        // portrait.
        landscapeAdapter.setRecItemClick(new RecyclerItemCallback<RechargeLevelBean, RechargeLevelLandscapeAdapter.MoneyViewHolder>() {
            @Override
            public void onItemClick(int position, RechargeLevelBean model, int tag, RechargeLevelLandscapeAdapter.MoneyViewHolder holder) {
                super.onItemClick(position, model, tag, holder);
                if (tag == 0) {
                    if (!Kits.Empty.check(model.level)) {
                        levelEditing = true;
                        for (RechargeLevelBean bean : landscapeAdapter.getDataSource()) {
                            if (bean.isEditext == 1) {
                                bean.level = "";
                                landscapeAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                    // The coupon fields are cleared before amount is replaced, as in portrait, so
                    // the next fetch or label starts at the full price.
                    couponDiscount = 0;
                    couponCode = "";
                    amount = model.level;
                    coupon = null;
                    if (couponEnabled) {

                        SdkFacade.fetchPcCoupons(String.valueOf(Double.parseDouble(amount) / 10.0), couponCallback);
                    } else {
                        confirmView.setText("确认充值￥" + StringZipUtil.checkPoint(String.valueOf(subtract(Double.parseDouble(amount) / 10.0, couponDiscount))));
                        confirmView.setBackgroundResource(ResourceUtil.getDrawableId(activity, "aw_bg_shape_theme_r20"));
                    }
                } else {
                    levelEditing = false;
                    if (Kits.Empty.check(model.level)) {
                        confirmView.setText("确认充值");
                        confirmView.setBackgroundResource(ResourceUtil.getDrawableId(activity, "aw_bg_shape_theme_r21"));
                    }
                }
            }
        });
        landscapeAdapter.setData(rechargeLevelBeanList);
    }
}
