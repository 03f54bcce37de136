/*
 * Shows a quick-login dialog for accounts stored through MMKVUtils. It first displays the first
 * stored account, lets the user pick or delete other accounts from a drop-down list, and logs in
 * with the stored account and pwd once the agreement box is ticked. show picks the portrait or
 * landscape layout, looks up the views, fills in the account, and builds the list adapter; the
 * click handlers depend on those fields. "Other login" opens a LoginDialog, and the four agreement
 * links open AgreementDialog with their URLs.
 */
package app.dialog;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldano.sdk.Constants;
import com.beldano.sdk.bean.EventData;
import com.beldano.sdk.bean.LoginResultBean.DataBean;
import com.beldano.sdk.ui.view.recycler.MyNestedScrollView;
import com.beldano.sdk.ui.view.recycler.RecyclerItemCallback;
import com.beldano.sdk.ui.view.recycler.SyLinearLayoutManager;
import com.beldano.sdk.util.ClickUtils;
import com.beldano.sdk.util.DeviceUtil;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.LogTool;
import com.beldano.sdk.util.MMKVUtils;
import com.beldano.sdk.util.ResourceUtil;
import com.beldano.sdk.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import adapter.AccountAdapter;
import app.base.BaseDialog;
import bridge.LoginApi;

public class FastLoginDialog {


    public BaseDialog dialog;
    public ImageView agreeCheck;
    public MyNestedScrollView accountListView;
    public RecyclerView recyclerView;
    /**
     * Created on the first "other login" tap and reused on later taps.
     */
    public LoginDialog otherLoginHelper;
    public AccountAdapter accountAdapter;
    /**
     * Reloaded from MMKVUtils each time the list is opened, so it reflects deletions made in
     * storage.
     */
    public ArrayList<DataBean> accountList;
    public ImageView loginTypeIcon;
    public TextView accountText;

    public void show(Activity activity) {
        dismiss();
        String layoutXml = "aw_dialog_account_fast_login";
        int width = 320;

        // In landscape, the horizontal layout is used and the width grows from 320 to 400.
        if (Constants.IS_LANDSCAPE) {
            layoutXml = "aw_dialog_account_fast_login_horizontal";
            width = 400;
        }

        dialog = new BaseDialog.Builder(activity, layoutXml, getClass().getName())
                .setWidth(width)
                .setOnClickListener(ResourceUtil.getId(activity, "rl_tag"), v -> toggleAccountList(v))
                .setOnClickListener(ResourceUtil.getId(activity, "tv_other_login"), v -> onOtherLoginClick(activity, v))
                .setOnClickListener(ResourceUtil.getId(activity, "tv_login"), v -> onLoginClick(v))
                .setOnClickListener(ResourceUtil.getId(activity, "iv_select"), v -> onAgreeToggle(v))
                .setOnClickListener(ResourceUtil.getId(activity, "tv_service_agreement"), v -> {
                    AgreementDialog.show(activity, Constants.AGREEMENT_URL);
                })
                .setOnClickListener(ResourceUtil.getId(activity, "tv_privacy"), v -> {
                    AgreementDialog.show(activity, Constants.PRIVACY_URL);
                })
                .setOnClickListener(ResourceUtil.getId(activity, "tv_child_privacy"), v -> {
                    AgreementDialog.show(activity, Constants.CHILDREN_URL);
                })
                .setOnClickListener(ResourceUtil.getId(activity, "tv_three_share"), v -> {
                    AgreementDialog.show(activity, Constants.THREE_SHARE_URL);
                })
                .build();
        dialog.show();
        ImageView logoView = dialog.findViewById(ResourceUtil.getId(activity, "iv_logo"));
        // With no LOGO_RES, the logo view is hidden; otherwise the drawable is looked up by that
        // resource name.
        if(Kits.Empty.check(Constants.LOGO_RES)){
            logoView.setVisibility(View.GONE);
        }else {
            Drawable logo = ContextCompat.getDrawable(activity, ResourceUtil.getDrawableId(activity, Constants.LOGO_RES));
            logoView.setImageDrawable(logo);
        }
        // Returns true only for the back key, which consumes it so back cannot close this dialog;
        // other keys are passed on.
        dialog.setOnKeyListener((dialog, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK);
        
        // 初始化勾选状态
        agreeCheck = dialog.findViewById(ResourceUtil.getId(activity, "iv_select"));
        // The checkbox is modelled by the view's selected flag, starting from
        // Constants.IS_AGREE_POLICY.
        agreeCheck.setSelected(Constants.IS_AGREE_POLICY);
        accountListView = dialog.findViewById(ResourceUtil.getId(activity, "nested_scroll_view"));
        loginTypeIcon = dialog.findViewById(ResourceUtil.getId(activity, "iv_login_type"));
        accountText = dialog.findViewById(ResourceUtil.getId(activity, "tv_account"));
        DataBean loginData = MMKVUtils.getFirstUserInfo();
        // applyAccount does nothing for null, so with no stored user the account text keeps its
        // layout default.
        applyAccount(activity, loginData);
        // Must come after dialog.show(), because it finds recyclerView inside the shown dialog.
        initAccountList(activity);
    }

    private void toggleAccountList(View v) {
        // Does nothing until both views exist; a second tap on an open list hides it.
        if (recyclerView != null && accountListView != null) {
            if (accountListView.getVisibility() == View.VISIBLE) {
                accountListView.setVisibility(View.GONE);
            } else {
                // An empty or missing stored list is replaced by a new empty list, so the adapter
                // is never handed null.
                accountList = MMKVUtils.getUserInfoList();
                if (Kits.Empty.check(accountList)) {
                    accountList = new ArrayList<>();
                }
                accountAdapter.setData(accountList);
                // Opens only when there is at least one saved account; otherwise the list stays
                // hidden and a log line notes that none are stored.
                if(accountAdapter.getDataSource().size() > 0){
                    accountListView.setVisibility(View.VISIBLE);
                }else {
                    accountListView.setVisibility(View.GONE);
                    LogTool.e("本地无用户登录记录");
                }

            }
        }
    }

    private void onOtherLoginClick(Activity activity, View v) {
        if (otherLoginHelper == null) {
            otherLoginHelper = new LoginDialog();
        }
        otherLoginHelper.show(activity);
    }

    private void onLoginClick(View v) {

        //未同意协议
        if (agreeCheck != null && !agreeCheck.isSelected()) {
            String agreementRequired = ResourceUtil.getString("aw_read_agree_agreement");
            ToastUtil.toast(agreementRequired);
            return;
        }
        // Runs before the account lookup, so agreement is reported even if the login then fails.
        reportAgreementAgreed();

        String showAccount = accountText.getText().toString();

        // The lookup uses the displayed show_account text, not the account field used in
        // LoginApi.login.
        DataBean dataBean = MMKVUtils.getUserInfo(showAccount);

        // When no stored record exists, the user sees a toast and every list row with the same
        // show_account is removed.
        if (Kits.Empty.check(dataBean)) {
            String msg = ResourceUtil.getString("aw_account_no_exist");
            ToastUtil.toast(msg);
            List<DataBean> dataSource = accountAdapter.getDataSource();
            if (!Kits.Empty.check(dataSource)) {
                // Walks from the end so a removal does not shift the rows still to be checked;
                // with matches at 1 and 3, removing 3 first leaves index 1 unchanged.
                for (int i = dataSource.size() - 1; i >= 0; i--) {
                    if (dataSource.get(i).show_account.equals(showAccount)) {
                        accountAdapter.removeElement(i);
                    }
                }
            }
        } else {
            if (ClickUtils.isFastClick()) {
                LogTool.e("登录防爆点击");
                return;

            }
            // The stored pwd is passed as is; this path applies no MD5 step, unlike
            // AccountLoginDialog.
            LoginApi.login(dataBean.account, dataBean.pwd, null, null, "LOGIN_USER");
        }
    }

    private void onAgreeToggle(View v) {
        agreeCheck.setSelected(!agreeCheck.isSelected());
    }

    public final void reportAgreementAgreed() {
        // 同意协议上报
        // 使用 MMKVUtils 判断是否需要上报一次用户同意协议事件
        // 如果需要上报（返回 true），则立即更新标志并执行上报逻辑
        if (MMKVUtils.needAgreeAgreementReport()) {
            // The flag is cleared before the event is built, so later calls skip this block.
            MMKVUtils.setNoNeedAgreeAgreementReport(); // 更新标志，表示已上报
            // 构建数据上报对象
            EventData.EventsBean eventsBean = new EventData.EventsBean();
            eventsBean.event = "app_agreement_first_agree";
            //设备mac
            eventsBean.properties.put("mac", DeviceUtil.getMac());
            MMKVUtils.saveEventData(eventsBean);

        }
    }


    public final void initAccountList(Activity activity) {
        recyclerView = dialog.findViewById(ResourceUtil.getId(activity, "recyclerView"));
        recyclerView.setLayoutManager(new SyLinearLayoutManager(activity));
        accountAdapter = new AccountAdapter(activity);
        accountAdapter.setRecItemClick(new RecyclerItemCallback<DataBean, AccountAdapter.AccountViewHolder>() {
            @Override
            public void onItemClick(int position, DataBean model, int tag, AccountAdapter.AccountViewHolder holder) {
                // CLICK_ITEM shows the chosen account and closes the list; CLICK_DELETE removes
                // the entry from storage by account and from the adapter at that position.
                if (tag == AccountAdapter.CLICK_ITEM) {
                    applyAccount(activity, model);
                    accountListView.setVisibility(View.GONE);
                } else if (tag == AccountAdapter.CLICK_DELETE) {
                    MMKVUtils.deleteUserInfo(model.account);
                    accountAdapter.removeElement(position);
                }

            }
        });
        recyclerView.setAdapter(accountAdapter);
    }

    public final void applyAccount(Activity activity, DataBean dataBean) {
        if (dataBean != null) {
            if (accountText != null) {
                accountText.setText(dataBean.show_account);
            }
            // Each known login type sets its own icon; any other type leaves the current icon in
            // place.
            switch (dataBean.type) {
                case "LOGIN_USER":
                    setTypeIcon(ResourceUtil.getDrawableId(activity, "aw_icon_account_user_selected"));
                    break;
                case "LOGIN_PHONE":
                    setTypeIcon(ResourceUtil.getDrawableId(activity, "aw_icon_account_phone_selected"));
                    break;
                case "LOGIN_VISITOR":
                    setTypeIcon(ResourceUtil.getDrawableId(activity, "aw_icon_account_visitor_selected"));
                    break;
                case "LOGIN_WEIXIN":
                    setTypeIcon(ResourceUtil.getDrawableId(activity, "aw_icon_account_weixin_selected"));
                    break;
            }
        }
    }

    public final void setTypeIcon(int resId) {
        // Null check covers calls made before show has looked up the icon view.
        if (loginTypeIcon != null) {
            loginTypeIcon.setImageResource(resId);
        }
    }

    public final void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
