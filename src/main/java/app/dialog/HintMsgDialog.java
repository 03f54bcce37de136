/*
 * Shows a diagnostics dialog listing account, channel id, device identifiers, version and package
 * name, with a copy button that puts those lines on the clipboard. The activity is taken from
 * NorviTor.mActivity when the object is constructed. show builds the dialog, blocks the back key,
 * looks up each TextView and appends the value to the label text the layout already holds, hiding
 * rows whose identifier is empty. onCopyClick reads those same views, so it relies on show having
 * filled them.
 */
package app.dialog;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import app.base.BaseDialog;
import com.beldano.sdk.NorviTor;
import com.beldano.sdk.ChannelManage;
import com.beldano.sdk.Constants;
import com.beldano.sdk.bean.LoginResultBean;
import com.beldano.sdk.util.DeviceUtil;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.MMKVUtils;
import com.beldano.sdk.util.ResourceUtil;
import com.beldano.sdk.util.ToastUtil;

public class HintMsgDialog {

    public BaseDialog dialog;
    public final Activity activity;

    public HintMsgDialog() {
        this.activity = NorviTor.mActivity;
    }

    public void show() {
        dismiss();
        dialog = new BaseDialog.Builder(activity, "aw_dialog_show_hint_msg", getClass().getName()).setWidth(320)
                .setOnClickListener(ResourceUtil.getId(activity, "iv_close"), this::onCloseClick)
                .setOnClickListener(ResourceUtil.getId(activity, "tv_copy"), this::onCopyClick)
                .build();
        dialog.show();
        // Other keys return false and keep their normal handling, so the back key alone is
        // swallowed.
        dialog.setOnKeyListener((dialog, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                //return true: 屏蔽back按键
                return true;
            }
            return false;
        });
        userIdView = dialog.findViewById(ResourceUtil.getId(activity, "tv_userid"));
        channelIdView = dialog.findViewById(ResourceUtil.getId(activity, "tv_channel_id"));
        imeiView = dialog.findViewById(ResourceUtil.getId(activity, "tv_imei"));
        imei2View = dialog.findViewById(ResourceUtil.getId(activity, "tv_imei2"));
        oaIdView = dialog.findViewById(ResourceUtil.getId(activity, "tv_oa_id"));
        versionView = dialog.findViewById(ResourceUtil.getId(activity, "tv_version_name"));
        packageView = dialog.findViewById(ResourceUtil.getId(activity, "tv_package_name"));
        LoginResultBean.DataBean userInfoBean = MMKVUtils.getUserInfo();
        if (userInfoBean != null) {
            // The value is appended to the layout's label text; without stored user info the whole
            // row is hidden.
            userIdView.setText(userIdView.getText() + userInfoBean.account);
        } else {
            userIdView.setVisibility(View.GONE);
        }
        channelIdView.setText(channelIdView.getText() + ChannelManage.channelId);
        imeiView.setText(imeiView.getText() + Constants.IMEI);
        // Kits.Empty.check decides visibility, but the text is still set, so a hidden row is still
        // read by onCopyClick.
        imeiView.setVisibility(Kits.Empty.check(Constants.IMEI) ? View.GONE : View.VISIBLE);
        imei2View.setText(imei2View.getText() + Constants.IMEI2);
        imei2View.setVisibility(Kits.Empty.check(Constants.IMEI2) ? View.GONE : View.VISIBLE);
        oaIdView.setText(oaIdView.getText() + Constants.OAID);
        oaIdView.setVisibility(Kits.Empty.check(Constants.OAID) ? View.GONE : View.VISIBLE);
        // Joins app version name, version code and SDK version name with '&', e.g. name 1.2 and
        // code 12 give "1.2&12&" followed by the SDK version name.
        versionView.setText(versionView.getText() + Kits.Package.getVersionName() + '&' + Kits.Package.getVersionCode() + "&" + Constants.SDKVersionName.VERSION_NAME);
        packageView.setText(packageView.getText() + DeviceUtil.getPackageName());
    }

    private void onCloseClick(View v) {
        dismiss();
    }

    /**
     * These views are null until show assigns them.
     */
    public TextView userIdView;
    public TextView channelIdView;
    public TextView imeiView;
    public TextView imei2View;
    public TextView oaIdView;
    public TextView versionView;
    public TextView packageView;

    private void onCopyClick(View v) {
        // Each of the seven views' text, hidden or not, becomes one line ending in a newline, with
        // oaIdView's line placed before imei2View's.
        String content = userIdView.getText().toString() + '\n' +
                channelIdView.getText().toString() + '\n' +
                imeiView.getText().toString() + '\n' +
                oaIdView.getText().toString() + '\n' +
                imei2View.getText().toString() + '\n' +
                versionView.getText().toString() + '\n' +
                packageView.getText().toString() + '\n';
        // The toast follows the clipboard copy so the user sees it only after the content is set.
        Kits.App.copyClipboard(activity, content);
        ToastUtil.toast(ResourceUtil.getString("aw_clipboard_is_copy"));
    }

    public final void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
