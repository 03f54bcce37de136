/*
 * Shows the first-start privacy consent dialog, built from a hint text in which four agreement
 * titles become tappable links that open AgreementDialog with their URLs. Showing the dialog and
 * pressing either button each record an event through reportEvent. Agreeing saves the SDK config,
 * then shows a permission hint popup and passes it to PermissionsUtil.initPermission. Rejecting
 * notifies NorviTorNotifier with false and exits the process two seconds later. showAgreement
 * posts all of this to the main looper on a new instance.
 */
package app.dialog;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.beldano.sdk.NorviTorNotifier;
import com.beldano.sdk.Constants;
import com.beldano.sdk.bean.EventData;
import com.beldano.sdk.bean.SdkConfigBean;
import com.beldano.sdk.util.DensityUtil;
import com.beldano.sdk.util.DeviceUtil;
import com.beldano.sdk.util.LogTool;
import com.beldano.sdk.util.MMKVUtils;
import com.beldano.sdk.util.MainLooper;
import com.beldano.sdk.util.PermissionsUtil;
import com.beldano.sdk.util.ResourceUtil;

import app.api.SdkFacade;
import app.base.BaseDialog;

public class PrivacyAgreementDialog {
    public BaseDialog dialog;

    /**
     * 隐私协议
     */
    public static void showAgreement(final Activity activity, final SdkConfigBean.DataBean data) {
        MainLooper.getInstance().post(() -> new PrivacyAgreementDialog().show(activity, data));
    }

    public final void show(final Activity activity, SdkConfigBean.DataBean data) {
        dismissDialog();
        // The show event is recorded before the dialog is built.
        reportEvent(data, "app_show_agreement_privacy");

        dialog = new BaseDialog.Builder(activity, "aw_dialog_first_start", this.getClass().getName())
                .setWidth(320)
                .setOnClickListener(ResourceUtil.getId(activity, "tv_reject"), view -> this.onRejectClick(data, view))
                .setOnClickListener(ResourceUtil.getId(activity, "tv_agree"), view -> this.onAgreeClick(data, activity, view))
                .build();
        dialog.show();
        //屏蔽返回按键
        dialog.setOnKeyListener((dialog, keyCode, event) -> keyCode==KeyEvent.KEYCODE_BACK);

        TextView tvHint = dialog.findViewById(ResourceUtil.getId(activity, "tv_hint"));
        String str = tvHint.getText().toString();
        String childPrivacyTitle = activity.getString(ResourceUtil.getStringId(activity, "aw_child_privacy_agreement"));
        // The offsets assume a fixed layout in tv_hint, which must contain the child title. The
        // child title comes first, then the user, privacy and third-party titles, each one
        // character after the previous one and 8, 6, 6 and 11 characters long. Example: with the
        // child title at index 10 the ranges are 10–18, 19–25, 26–32 and 33–44. Changing those
        // texts means changing these lengths too.
        int start = str.indexOf(childPrivacyTitle);
        int end = start + 8;//儿童协议
        int start2 = end + 1;
        int end2 = start2 + 6;//用户协议
        int start3 = end2 + 1;
        int end3 = start3 + 6;//隐私协议
        int start4 = end3 + 1;
        int end4 = start4 + 11;//第三方数据共享清单
        SpannableString spannableString = new SpannableString(str);
        // Each link gets three spans over the same range: a click target, an underline and the
        // theme colour.
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                AgreementDialog.show(activity, Constants.CHILDREN_URL);
            }
        }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                AgreementDialog.show(activity, Constants.AGREEMENT_URL);
            }
        }, start2, end2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                AgreementDialog.show(activity, Constants.PRIVACY_URL);
            }
        }, start3, end3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                AgreementDialog.show(activity, Constants.THREE_SHARE_URL);
            }
        }, start4, end4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new UnderlineSpan(), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new UnderlineSpan(), start2, end2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new UnderlineSpan(), start3, end3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new UnderlineSpan(), start4, end4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        int highlightColor = ContextCompat.getColor(activity, ResourceUtil.getColorId(activity, "aw_theme_color"));
        spannableString.setSpan(new ForegroundColorSpan(highlightColor), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(highlightColor), start2, end2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(highlightColor), start3, end3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(highlightColor), start4, end4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod is what makes the ClickableSpans respond to taps; without it the text
        // only looks like links.
        tvHint.setMovementMethod(LinkMovementMethod.getInstance());
        tvHint.setText(spannableString);
    }

    /**
     * The dialog is not dismissed here. It stays on screen until System.exit runs on the main
     * looper 2000 ms later.
     */
    private void onRejectClick(SdkConfigBean.DataBean data, View view) {
        NorviTorNotifier.notifyAwPrivacy(false);
        LogTool.isDebug = true;
        reportEvent(data, "app_agreement_privacy_click_reject");
        MainLooper.getInstance().postDelayed(() -> System.exit(0), 2000);
    }

    private void onAgreeClick(SdkConfigBean.DataBean data, Activity activity, View view) {
        // Dismissed first; the clicked view is still used below as the popup's anchor.
        dismissDialog();
        MMKVUtils.saveSdkConfig(data);
        reportEvent(data, "app_agreement_privacy_click_agree");
        PopupWindow permissionHintPopupWindow = showPermissionHint(activity, view);
        PermissionsUtil.initPermission(activity, permissionHintPopupWindow);
    }

    public final void reportEvent(SdkConfigBean.DataBean data, String eventName){
        // isNeedReport decides per event name, and when it returns false nothing is saved or sent.
        // Otherwise the event, carrying the device MAC, is stored first and then
        // SdkFacade.reportEvents is called with the config data.
        boolean needReport = MMKVUtils.isNeedReport(eventName);
        if (needReport) {
            EventData.EventsBean eventsBean = new EventData.EventsBean();
            eventsBean.event = eventName;
            eventsBean.properties.put("mac",  DeviceUtil.getMac());
            MMKVUtils.saveEventData(eventsBean);
            SdkFacade.reportEvents(data);
        }
    }

    public void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public final PopupWindow showPermissionHint(Activity activity, View view) {
        //加载布局
        View inflate = activity.getLayoutInflater().inflate(ResourceUtil.getLayoutId(activity, "aw_dialog_permission_hint"),null);
        //创建popupWindow
        PopupWindow popupWindow = new PopupWindow(inflate, DensityUtil.dp2px(350), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        // Offsets are relative to the anchor view: x is half of what is left of the screen width
        // after 350 dp, and y is -50 px. Example: on a 1080 px screen where 350 dp is 1050 px, x
        // is (1080 - 1050) / 2 = 15 px.
        popupWindow.showAsDropDown(view, (width- DensityUtil.dp2px(350))/2, -50);
        popupWindow.setOutsideTouchable(false);
        // The caller receives the popup; onAgreeClick hands it to PermissionsUtil.initPermission.
        return popupWindow;
    }
}
