/*
 * Shows a real-name verification dialog and sends the entered name and ID number to the server.
 * showOnMainThread posts to the main thread, and checkAndShow then applies its gates and fetches a
 * config that decides whether a bonus is offered. displayDialog saves the pay data and bonus
 * values to static fields, builds the layout and adds live validation icons. submitAuth runs when
 * the user clicks certify; on success it updates play-time info and resumes any pending payment.
 * Show state is kept in static fields, so it is shared across instances.
 */
package app.dialog;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldano.sdk.NorviTor;
import com.beldano.sdk.Constants;
import com.beldano.sdk.bean.AuthNameBean;
import com.beldano.sdk.bean.LoginResultBean;
import com.beldano.sdk.bean.PayHandData;
import com.beldano.sdk.bean.RedWhiteConfigBean;
import com.beldano.sdk.floatball.FloatBallHelper;
import com.beldano.sdk.util.ClickUtils;
import com.beldano.sdk.util.ContextUtil;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.LogTool;
import com.beldano.sdk.util.MMKVUtils;
import com.beldano.sdk.util.MainLooper;
import com.beldano.sdk.util.ResourceUtil;
import com.beldano.sdk.util.ToastUtil;

import app.api.SdkFacade;
import app.base.BaseDialog;
import app.http.QueryCallback;
import app.bridge.LoginState;
import app.bridge.PlayTimeManager;
import app.net.ApiError;
import app.widget.SimpleTextWatcher;

/* 实名认证弹窗 */
public class RealNameDialog {
    /**
     * Assigned only by displayDialog, so dismissDialog on an instance that never displayed does
     * nothing.
     */
    public BaseDialog dialog;
    public EditText nameEdit, idCardEdit;
    public ImageView nameHint, idCardHint;
    public Drawable passIcon, errorIcon;
    /**
     * Static so the guard holds across instances; the dismiss listener clears it, and so does a
     * call that finds no live activity to show on.
     */
    public static volatile boolean isShowing = false;
    public static volatile boolean hideSwitchAccount = false; //是否隐藏切换账号
    public static volatile boolean pendingShow = false; //被其他弹窗挡住时置为true
    /**
     * Payment to resume after certification succeeds; written only by displayDialog when isSave is
     * true and no dialog is on screen.
     */
    public static PayHandData pendingPayData;
    public static boolean showBonus;//是否显示优惠
    /**
     * Rendered as HTML into the tv_msg view on every display.
     */
    public static String message;//实名弹窗消息
    public static String bonusMsg;//优惠文案
    /**
     * Filled by submitAuth from the input; holds the dot-normalized form once validation starts.
     */
    public String realName;
    public String idCard;

    /**
     * Entry point with no payment context; returns at once when SdkFlags.suppressed is set.
     */
    public static void showDefault() {
        if (SdkFlags.suppressed) return;
        showOnMainThread(false, null);

    }

    /**
     * Each call builds a fresh instance, so only the static fields carry over between shows.
     */
    public static void showOnMainThread(boolean isPay, PayHandData payData) {
        MainLooper.getInstance().post(() -> new RealNameDialog().checkAndShow(isPay, payData));
    }

    /**
     * Gates run in order: SDK init finished, no login in progress, user not already certified, no
     * host listener registered; only then is the config fetched.
     */
    public final void checkAndShow(boolean isPay, PayHandData payData) {
        if (!SplashDialog.splashDone) {
            ToastUtil.toast(ResourceUtil.getString("aw_please_wait_sdk_init"));
            return;
        }
        // Returns without any message while a login is in progress.
        if (LoginState.isBusy()) return;
        dismissDialog();
        LoginResultBean.DataBean loginResultBean = MMKVUtils.getUserInfo();
        // An is_cert of "1" on the stored user refuses the dialog with a toast; with no stored
        // user the flow continues.
        if (loginResultBean != null && loginResultBean.is_cert.equals("1")) {
            ToastUtil.toast(ResourceUtil.getString("aw_is_real_name"));
            return;
        }
        // A registered host listener replaces the built-in dialog entirely, and no config request
        // is made.
        if (NorviTor.showAuthNameListener != null) {
            NorviTor.showAuthNameListener.showAuthName(true, isPay);
            return;
        }
        // Only name_auth_repacket == 1 turns the bonus on, with the server's message; missing data
        // or an error falls back to no bonus and empty text. Every path saves, since isSave is
        // true.
        SdkFacade.fetchRedWhiteConfig(new QueryCallback<RedWhiteConfigBean>() {
            @Override
            public void onSuccess(RedWhiteConfigBean bean) {
                if (bean != null && bean.data != null) {
                    if (bean.data.name_auth_repacket == 1) {
                        displayDialog(payData, true, bean.data.name_auth_repacket_msg, true);
                        return;
                    }
                }
                displayDialog(payData, false, "", true);
            }

            @Override
            public void onError(ApiError error) {
                displayDialog(payData, false, "", true);
            }
        });

    }

    /**
     * With isSave false, or while the dialog is on screen, the previously saved pay data and bonus
     * values are kept. The certify click reads these statics, not the parameters.
     */
    public void displayDialog(PayHandData payData, boolean showBonus, String bonusTips, boolean isSave) {
        MMKVUtils.saveEventData("app_realname_open");
        // Example: a first call saves payData P; a second call with Q while P's dialog is showing
        // leaves P, so certify resumes P.
        if (isSave && !isShowing) {
            pendingPayData = payData;
            RealNameDialog.showBonus = showBonus;
            bonusMsg = bonusTips;
        }
        // While the indulgence hint or update dialog is up, the data saved above is kept,
        // pendingShow is set, and nothing is displayed.
        if (IndulgeHintDialog.isShowing) {
            pendingShow = true;
            return;
        }

        if (UpdateDialog.dialogShowing) {
            pendingShow = true;
            return;
        }

        if (isShowing) {
            LogTool.e("正在显示实名弹窗");
            return;
        }
        // Set before building, so re-entrant calls stop at the check above; reset below if the
        // activity is already destroyed.
        isShowing = true;
        pendingShow = false;
        Activity activity = NorviTor.mActivity;
        if (ContextUtil.isDestroy(activity)) {
            isShowing = false;
            return;
        }
        dialog = new BaseDialog.Builder(activity, "aw_dialog_auth_name", getClass().getName())
                .setWidth(320)
                .setOnClickListener(ResourceUtil.getId(activity, "tv_certification"), this::onCertifyClick) // 认证
                .setOnClickListener(ResourceUtil.getId(activity, "contact_service"), v -> {
                    // A configured service URL opens a web dialog; otherwise ServiceDialog opens
                    // only when IS_SHOW_SERVICE_DIALOG is set.
                    if (!Kits.Empty.check(Constants.KEFU_MENU_URL)) {
                        FloatBallHelper.get().showWebDialog(Constants.KEFU_MENU_URL);
                    } else if (Constants.IS_SHOW_SERVICE_DIALOG) {
                        new ServiceDialog().show(activity);
                    }
                })
                .setOnClickListener(ResourceUtil.getId(activity, "tv_switch_account"), this::onSwitchAccountClick) // 切换账户
                .build();
        dialog.show();

        //屏蔽返回键
        dialog.setOnKeyListener((dialog, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK);
        //消失监听
        dialog.setOnDismissListener(dialog -> isShowing = false);

        TextView tvContactService = dialog.findViewById(ResourceUtil.getId(activity, "contact_service"));
        tvContactService.setVisibility(Kits.Empty.check(Constants.KEFU_MENU_URL) ? View.GONE : View.VISIBLE);
        // Loaded once per display and shared by both text watchers.
        passIcon = ContextCompat.getDrawable(activity, ResourceUtil.getDrawableId(activity, "aw_icon_pass"));
        errorIcon = ContextCompat.getDrawable(activity, ResourceUtil.getDrawableId(activity, "aw_icon_error"));

        TextView tvMsg = dialog.findViewById(ResourceUtil.getId(activity, "tv_msg"));
        tvMsg.setText(Html.fromHtml(message));

        nameEdit = dialog.findViewById(ResourceUtil.getId(activity, "et_name"));
        nameHint = dialog.findViewById(ResourceUtil.getId(activity, "iv_name_hint"));
        nameEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String name = s.toString();
                if (Kits.Empty.check(name)) {
                    nameHint.setVisibility(View.GONE);
                    return;
                }

                // Applies the same replacement as submitAuth, so the live icon matches the submit
                // check; e.g. "A.B" is checked as "A·B".
                name = name.replace("•", "·").replace(".", "·").replace("。", "·");
                nameHint.setVisibility(View.VISIBLE);
                nameHint.setImageDrawable(Kits.checkName(name) ? passIcon : errorIcon);
            }
        });

        idCardEdit = dialog.findViewById(ResourceUtil.getId(activity, "et_idcard"));
        idCardHint = dialog.findViewById(ResourceUtil.getId(activity, "iv_idcard_hint"));
        idCardEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String id = s.toString();
                if (Kits.Empty.check(id)) {
                    idCardHint.setVisibility(View.GONE);
                    return;
                }
                idCardHint.setVisibility(View.VISIBLE);
                // The live check passes false as the second argument, while submitAuth passes
                // true.
                idCardHint.setImageDrawable(Kits.checkIdCard(id, false) ? passIcon : errorIcon);
            }
        });

        TextView tvAuthBonus = dialog.findViewById(ResourceUtil.getId(activity, "tv_auth_bonus"));
        tvAuthBonus.setText(bonusMsg);
        //根据配置字段决定是否显示红包
        tvAuthBonus.setVisibility(RealNameDialog.showBonus ? View.VISIBLE : View.GONE);
        if (Kits.Empty.check(bonusMsg)) {
            tvAuthBonus.setVisibility(View.GONE);
        }
        TextView tvCertification = dialog.findViewById(ResourceUtil.getId(activity, "tv_certification"));
        // The certify button's label switches to the bonus wording when a bonus is offered.
        tvCertification.setText(ResourceUtil.getString(RealNameDialog.showBonus ? "aw_get_bonus" : "aw_promptly_auth"));
        if (hideSwitchAccount) {
            TextView tvSwitchAccount = dialog.findViewById(ResourceUtil.getId(activity, "tv_switch_account"));
            tvSwitchAccount.setVisibility(View.GONE);
        }
    }

    private void onCertifyClick(View view) {
        submitAuth(pendingPayData, showBonus);
    }

    private void onSwitchAccountClick(View view) {
        //是否配置了挽留礼包
        if (!Kits.Empty.check(Constants.GIFT_CODE) && !Kits.Empty.check(Constants.GIFT_IMG_URL)) {
            RetainGiftDialog.showGiftDialog();
        } else {
            MMKVUtils.saveEventData("app_realname_switch");
            dismissDialog();
            LoginState.logout(Constants.LogoutType.SCREEN_TIME);
        }
    }

    public final void submitAuth(PayHandData payData, boolean showBonus) {
        // Drops rapid repeat clicks before any input is read.
        if (ClickUtils.isFastClick()) return;
        realName = nameEdit.getText().toString();
        idCard = idCardEdit.getText().toString();

        // Both fields empty gives a toast whose wording depends on showBonus; a filled name with
        // an empty ID falls through to checkIdCard.
        if (Kits.Empty.check(realName) && Kits.Empty.check(idCard)) {
            //风控白名单用户提示
            if (showBonus) {
                ToastUtil.toast(ResourceUtil.getString("aw_real_hint_white_user"));
            } else {
                ToastUtil.toast(ResourceUtil.getString("aw_please_input_idcard_and_name"));
            }
            return;
        } else if (Kits.Empty.check(realName)) {
            ToastUtil.toast(ResourceUtil.getString("aw_please_input_name"));
            return;
        }
        // Normalizes "•", "." and "。" to "·" so the same name passes here as in the live hint.
        realName = realName.replace("•", "·").replace(".", "·").replace("。", "·");

        if (!Kits.checkName(realName)) {
            ToastUtil.toast(ResourceUtil.getString("aw_please_input_name"));
            return;
        }

        // Returns with no toast of its own when the ID number fails the check.
        if (!Kits.checkIdCard(idCard, true)) {
            return;
        }

        MMKVUtils.saveEventData("app_realname_start");
        // Only onSuccess is overridden; errors go to QueryCallback's default handling.
        SdkFacade.authenticateRealName(NorviTor.mActivity, realName, idCard, new QueryCallback<AuthNameBean>() {
            @Override
            public void onSuccess(AuthNameBean bean) {
                super.onSuccess(bean);
                // The dialog closes before the response body is inspected, even if the body is
                // empty.
                dismissDialog();
                if (bean != null && bean.data != null) {
                    // When scheduleKickOff returns true, the auth info update, success toast and
                    // payment resume are all skipped.
                    if (PlayTimeManager.scheduleKickOff(bean.data.is_adult, bean.data.left_play_time, bean.data.msg, false)) {
                        return;
                    }

                    PlayTimeManager.updateAuthInfo(bean.data.is_adult, bean.data.sex, bean.data.age, bean.data.birth_date, bean.data.left_play_time, bean.data.msg);
                    FloatBallHelper.get().webViewReLoad();
                    ToastUtil.toast(ResourceUtil.getString("aw_auth_success"));

                    //实名成功后继续支付
                    if (payData != null && payData.payData != null) {
                        SdkFacade.pay(payData.payType, payData.payData);
                    }
                }
            }
        });
    }

    /**
     * The dismiss listener set in displayDialog clears isShowing.
     */
    public final void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

}
