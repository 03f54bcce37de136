/*
 * Shows a dialog where the signed-in user types a new account alias and sends it through
 * SdkFacade.setAccountAlias. show builds the dialog on NorviTor.mActivity, fills the
 * current-account line from the stored user info and keeps the input in aliasInput, which
 * submitAlias later reads, so submitAlias depends on show having run. When the request callback's
 * onResult runs, the stored user info takes the alias as its show_account, a toast appears, the
 * float ball web view reloads and the dialog closes.
 */
package app.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.api.SdkFacade;
import app.base.BaseDialog;
import app.http.BaseResult;
import app.http.QueryCallback;
import com.beldano.sdk.NorviTor;
import com.beldano.sdk.bean.LoginResultBean;
import com.beldano.sdk.floatball.FloatBallHelper;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.MMKVUtils;
import com.beldano.sdk.util.ResourceUtil;
import com.beldano.sdk.util.ToastUtil;

public class AccountAliasDialog {

    public BaseDialog dialog;
    public EditText aliasInput;

    public void show() {
        final Activity activity = NorviTor.mActivity;
        // Closes any dialog this instance built on an earlier show before the field is replaced.
        dismiss();
        dialog =
                new BaseDialog.Builder(activity, "aw_dialog_set_account_alias", getClass().getName())
                        .setWidth(320)
                        .setOnClickListener(
                                ResourceUtil.getId(activity, "iv_close"),
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        onCloseClick(v);
                                    }
                                })
                        .setOnClickListener(
                                ResourceUtil.getId(activity, "tv_alter"),
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        onConfirmClick(activity, v);
                                    }
                                })
                        .build();
        dialog.show();
        TextView accountView = dialog.findViewById(ResourceUtil.getId(activity, "tv_account"));
        LoginResultBean.DataBean userInfo = MMKVUtils.getUserInfo();
        // Without stored user info the account label keeps the text from the layout.
        if (userInfo != null) {
            accountView.setText(
                    ResourceUtil.getString("aw_current_account") + "：" + userInfo.show_account);
        }
        // aliasInput is only assigned here, so submitAlias before show would read a null field.
        aliasInput = dialog.findViewById(ResourceUtil.getId(activity, "et_account_alias"));
    }

    private void onCloseClick(View v) {
        dismiss();
    }

    private void onConfirmClick(Activity activity, View v) {
        submitAlias(activity);
    }

    public final void submitAlias(final Activity activity) {
        final String account_alias = aliasInput.getText().toString();
        // When Kits.checkAccountAlias rejects the text, nothing is sent and the dialog stays open.
        if (Kits.checkAccountAlias(account_alias)) {
            SdkFacade.setAccountAlias(
                    activity,
                    account_alias,
                    new QueryCallback<BaseResult>() {
                        @Override
                        public void onResult(BaseResult result) {
                            // QueryCallback's own onResult handling runs before the local update
                            // below.
                            super.onResult(result);
                            LoginResultBean.DataBean userInfo = MMKVUtils.getUserInfo();
                            if (userInfo != null) {
                                // Saving the alias as show_account lets the next show display it
                                // as the current account.
                                userInfo.show_account = account_alias;
                                MMKVUtils.saveUserInfo(userInfo);
                            }
                            ToastUtil.toast(ResourceUtil.getString("aw_account_alias_set_success"));
                            FloatBallHelper.get().webViewReLoad();
                            // Qualified with the outer class because a plain this here is the
                            // QueryCallback.
                            AccountAliasDialog.this.dismiss();
                        }
                    });
        }
    }

    public final void dismiss() {
        // The null check lets dismiss run before any dialog exists, as show does on its first
        // call.
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
