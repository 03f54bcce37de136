/*
 * Shows customer-service contacts from Constants.KEFU_BEAN. Each of the QQ, WeChat and phone rows
 * is hidden when its value is empty. Tapping the QQ text opens contact_kefu in a browser, and
 * tapping the phone text opens the dialer with that number. The "app_contact_service" event is
 * recorded on every call, even when no contact config exists.
 */
package app.dialog;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beldano.sdk.Constants;
import com.beldano.sdk.bean.SdkConfigBean;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.MMKVUtils;
import com.beldano.sdk.util.ResourceUtil;
import com.beldano.sdk.util.ToastUtil;

import app.base.BaseDialog;

public class ServiceDialog {
    public BaseDialog dialog;

    public void show(Activity activity) {
        MMKVUtils.saveEventData("app_contact_service");
        dismiss();
        String layoutXml = "aw_dialog_service";
        int width = 320;
        SdkConfigBean.DataBean.KefuBean kefuBean = Constants.KEFU_BEAN;
        // Without a config, a toast is shown and no dialog is built; any earlier copy has already
        // been closed by dismiss.
        if (kefuBean == null) {
            String msg = ResourceUtil.getString("aw_not_has_server_msg");
            ToastUtil.toast(msg);
            return;
        }

        dialog = new BaseDialog.Builder(activity, layoutXml, getClass().getName())
                .setWidth(width)
                .setOnClickListener(ResourceUtil.getId(activity, "iv_back"), view -> onBackClick(view))
                .setOnClickListener(ResourceUtil.getId(activity, "tv_qq_number"), view -> {
                    // Reads KEFU_BEAN at tap time rather than the kefuBean captured in show, and
                    // does nothing when contact_kefu is empty.
                    String contactKefu = Constants.KEFU_BEAN.contact_kefu;
                    if (Kits.Empty.check(contactKefu)){
                        return;
                    }
                    Kits.App.openBrowser(activity, contactKefu);
                })
                .setOnClickListener(ResourceUtil.getId(activity, "tv_phone_number"), view -> {
                    String phone = Constants.KEFU_BEAN.phone;
                    if (Kits.Empty.check(phone)){
                        return;
                    }
                    // ACTION_DIAL opens the dialer with the number filled in; it does not place
                    // the call.
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
                    activity.startActivity(intent);
                })
                .build();
        dialog.show();
        RelativeLayout qq = dialog.findViewById(ResourceUtil.getId(activity, "qq"));
        RelativeLayout wx = dialog.findViewById(ResourceUtil.getId(activity, "wx"));
        RelativeLayout phone = dialog.findViewById(ResourceUtil.getId(activity, "phone"));

        TextView qqText = dialog.findViewById(ResourceUtil.getId(activity, "tv_qq_number"));
        TextView wxText = dialog.findViewById(ResourceUtil.getId(activity, "tv_wx_number"));
        TextView phoneText = dialog.findViewById(ResourceUtil.getId(activity, "tv_phone_number"));
        qqText.setText(kefuBean.qq);
        wxText.setText(kefuBean.weixin);
        phoneText.setText(kefuBean.phone);

        // Each row is hidden independently, so a config with only a phone number shows just the
        // phone row.
        if (Kits.Empty.check(kefuBean.qq)){
            qq.setVisibility(View.GONE);
        }
        if (Kits.Empty.check(kefuBean.weixin)){
            wx.setVisibility(View.GONE);
        }
        if (Kits.Empty.check(kefuBean.phone)){
            phone.setVisibility(View.GONE);
        }
    }

    private void onBackClick(View v) {
        dismiss();
    }

    public final void dismiss() {
        if (dialog != null) dialog.dismiss();
    }
}
