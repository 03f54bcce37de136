/*
 * Builds and runs the SDK's main login dialog, whose list shows the login methods that survive
 * filtering, in two groups. The first group shows at first, and the second group is reached
 * through the "more" entry. show() inflates a landscape or portrait layout, wires the header,
 * agreement and log-toggle clicks, then fills a RecyclerView whose adapter rows call handleLogin.
 * switchLoginList flips between the two lists through the shared isMainLoginView flag and the
 * cached back and "more" views. handleLogin refuses to act until the agreement box is selected,
 * records analytics events through MMKVUtils, and then starts the chosen login flow.
 */
package app.dialog;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beldano.sdk.Constants;
import com.beldano.sdk.bean.EventData;
import com.beldano.sdk.bean.LoginResultBean;
import com.beldano.sdk.ui.view.recycler.RecyclerItemCallback;
import com.beldano.sdk.ui.view.recycler.SyLinearLayoutManager;
import com.beldano.sdk.util.ClickUtils;
import com.beldano.sdk.util.DensityUtil;
import com.beldano.sdk.util.DeviceUtil;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.LogTool;
import com.beldano.sdk.util.MMKVUtils;
import com.beldano.sdk.util.ResourceUtil;
import com.beldano.sdk.util.ToastUtil;

import adapter.LoginTypeAdapter;
import adapter.LoginTypeVerticalAdapter;
import bridge.LoginApi;
import app.bridge.SdkInitializer;
import app.wechat.WeChatHelper;
import app.base.BaseDialog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 登录弹窗
 */
public class LoginDialog {

    /**
     * Static, so the agree-click event is stored at most once per process, even across dialog
     * instances.
     */
    public static boolean isSendAgreeAgreementReport;

    /**
     * Tap counter and the time of the first tap in the current burst, shared by the tv_log and
     * iv_logo clicks in setShowLog.
     */
    public int mCount = 0;
    public long mLastClickTime = 0;
    public BaseDialog dialog;
    /**
     * Not reset by show(), so a second show() on the same instance keeps whichever list state was
     * last switched to.
     */
    public boolean isMainLoginView = true;//是否是主登录界面
    public ImageView iv_select;
    public ImageView iv_back;
    public TextView tv_moreLoginType;

    public List<String> mainLoginTypes;
    public List<String> moreLoginTypes;

    public LoginTypeAdapter loginTypeAdapter;
    public LoginTypeVerticalAdapter loginTypeVerticalAdapter;

    public void show(final Activity activity) {
        // Dismisses any dialog this instance already holds before building a new one.
        dismissDialog();

        // Both lists are trimmed in place to the four supported types, and the trimmed lists are
        // reused by the adapters and by switchLoginList.
        mainLoginTypes = filterLoginType(Constants.LOGIN_TYPE_LIST1);
        moreLoginTypes = filterLoginType(Constants.LOGIN_TYPE_LIST2);


        String layoutXml = Constants.IS_LANDSCAPE ? "aw_dialog_main_login_horizontal" : "aw_dialog_main_login";
        int width = Constants.IS_LANDSCAPE ? 400 : 320;
        dialog = new BaseDialog.Builder(activity, layoutXml, getClass().getName())
                .setWidth(width)
                .setOnClickListener(ResourceUtil.getId(activity, "iv_back"), (View view) -> {
                    // On the main list the back button closes the dialog; on the second-level list
                    // it switches back to the main list.
                    if (isMainLoginView) {
                        dismissDialog();
                    } else {
                        switchLoginList();
                    }
                })
                .setOnClickListener(ResourceUtil.getId(activity, "tv_more_login_type"), (View v) -> {
                    //切换 登录方式列表
                    switchLoginList();
                })
                .setOnClickListener(ResourceUtil.getId(activity, "tv_service"), (View view) -> {
                    //客服
                    new ServiceDialog().show(activity);
                })
                .setOnClickListener(ResourceUtil.getId(activity, "iv_select"), (View view) -> {
                    // The selected state of this image stands in for the agreement checkbox, and
                    // handleLogin reads it.
                    if (iv_select != null) iv_select.setSelected(!iv_select.isSelected());
                    if (!isSendAgreeAgreementReport) {
                        isSendAgreeAgreementReport = true;
                        //点击同意上报
                        reportEvent("app_click_agree_agreement_privacy");
                    }
                })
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
                .setOnClickListener(ResourceUtil.getId(activity, "tv_log"), (View view) -> {
                    //显隐控制台日志
                    setShowLog();
                })
                .setOnClickListener(ResourceUtil.getId(activity, "iv_logo"), (View view) -> {
                    //显隐控制台日志
                    setShowLog();
                })
                .build();
        dialog.show();

        // The logo is hidden when no logo resource name is configured; otherwise it is looked up
        // by name among the drawables.
        ImageView iv_logo = dialog.findViewById(ResourceUtil.getId(activity, "iv_logo"));
        if (Kits.Empty.check(Constants.LOGO_RES)) {
            iv_logo.setVisibility(View.GONE);
        } else {
            //修改游戏logo
            Drawable loginLogoDrawable = ContextCompat.getDrawable(activity, ResourceUtil.getDrawableId(activity, Constants.LOGO_RES));
            iv_logo.setImageDrawable(loginLogoDrawable);
        }

        iv_select = dialog.findViewById(ResourceUtil.getId(activity, "iv_select"));
        // Starts pre-selected when the agreement was already accepted, so handleLogin lets clicks
        // through at once.
        iv_select.setSelected(Constants.IS_AGREE_POLICY);
        TextView tv_service = dialog.findViewById(ResourceUtil.getId(activity, "tv_service"));
        if (!Constants.IS_SHOW_SERVICE_DIALOG) {
            hideServiceEntry(tv_service);
        }

        iv_back = dialog.findViewById(ResourceUtil.getId(activity, "iv_back"));
        // The back button is offered only when MMKV holds cached accounts. Without them the key
        // listener returns true for KEYCODE_BACK, consuming the key so the system back button
        // cannot close the dialog.
        if (isMainLoginView) {
            ArrayList<LoginResultBean.DataBean> userInfoArrayList = MMKVUtils.getUserInfoList();
            iv_back.setVisibility(Kits.Empty.check(userInfoArrayList) ? View.GONE : View.VISIBLE);
            if (Kits.Empty.check(userInfoArrayList)) {
                dialog.setOnKeyListener((dialog, keyCode, event) -> {
                    //监听安卓返回键
                    return keyCode == KeyEvent.KEYCODE_BACK;
                });
            }
        }
        tv_moreLoginType = dialog.findViewById(ResourceUtil.getId(activity, "tv_more_login_type"));
        // With no secondary login types there is nothing to switch to, so the "more" entry is
        // removed.
        if (Kits.Empty.check(moreLoginTypes)) {
            tv_moreLoginType.setVisibility(View.GONE);
        }

        setupRecyclerView(activity);

        //总共返回多少种登录方式
        int length = 0;
        if (!Kits.Empty.check(mainLoginTypes)) {
            length += mainLoginTypes.size();
        }
        if (!Kits.Empty.check(moreLoginTypes)) {
            length += moreLoginTypes.size();
        }
        // The hint row is dropped when at most one login method exists in total, e.g. one main
        // type and an empty "more" list gives length 1.
        if (length <= 1) {
            LinearLayout ll_hint = dialog.findViewById(ResourceUtil.getId(activity, "ll_hint"));
            ll_hint.setVisibility(View.GONE);
        }
    }

    /**
     * Five taps toggle debug logging. The window is measured from the first tap, because
     * mLastClickTime only changes when a burst starts. For example, taps at 0, 1000, 1500, 2000
     * and 2900 ms give counts 1 to 5 and toggle logging, while a tap 3001 ms after the first
     * restarts at 1. After a toggle both fields reset to 0, so the next tap starts a new burst.
     */
    public void setShowLog() {
        long currentTimeMillis = System.currentTimeMillis();
        if (mLastClickTime == 0 || currentTimeMillis - mLastClickTime > 3000) {
            mCount = 1;
            mLastClickTime = currentTimeMillis;
        } else {
            mCount++;
        }

        if (mCount == 5) {
            LogTool.isDebug = !LogTool.isDebug;
            Log.d(LogTool.TAG_PUBLIC, LogTool.isDebug ? "打开日志" : "关闭日志");
            mCount = 0;
            mLastClickTime = 0;
        }
    }

    public void hideServiceEntry(TextView tv_service) {
        int paddingPx = DensityUtil.dp2px(10f);
        // Uses INVISIBLE rather than GONE, so the entry still takes layout space. Its padding is
        // also reset to 10dp on three sides.
        tv_service.setVisibility(View.INVISIBLE);
        tv_service.setPadding(paddingPx, paddingPx, paddingPx, 0);
    }

    /**
     * Only one of the two adapter fields is assigned, depending on orientation, and
     * switchLoginList relies on that by updating whichever one is non-null.
     */
    public void setupRecyclerView(Activity activity) {
        RecyclerView recyclerView = dialog.findViewById(ResourceUtil.getId(activity, "recyclerView"));
        SyLinearLayoutManager horizontalLayoutManager = new SyLinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        SyLinearLayoutManager verticalLayoutManager = new SyLinearLayoutManager(activity);
        // 使用 LinearLayoutManager 显示列表
        recyclerView.setLayoutManager(Constants.IS_LANDSCAPE ? horizontalLayoutManager : verticalLayoutManager);
        // 设置适配器
        if (Constants.IS_LANDSCAPE) {
            loginTypeAdapter = createHorizontalAdapter(activity);
        } else {
            loginTypeVerticalAdapter = createVerticalAdapter(activity);
        }
        recyclerView.setAdapter(Constants.IS_LANDSCAPE ? loginTypeAdapter : loginTypeVerticalAdapter);
    }

    /**
     * 切换 登录方式列表
     */
    public void switchLoginList() {
        // The flag flips before the null check, so the state changes even if show() has not yet
        // cached the views.
        isMainLoginView = !isMainLoginView;
        if (iv_back == null || tv_moreLoginType == null) return;
        //主界面显示且缓存存在账号显示 或者 若为二级列表 都显示返回按钮
        ArrayList<LoginResultBean.DataBean> userInfoArrayList = MMKVUtils.getUserInfoList();
        if (iv_back != null) {
            // The back button is always shown on the second-level list. On the main list it is
            // shown only if cached accounts exist, matching show().
            iv_back.setVisibility(isMainLoginView ? (Kits.Empty.check(userInfoArrayList) ? View.GONE : View.VISIBLE) : View.VISIBLE);
        }
        //二级列表中，没有更多按钮
        if (tv_moreLoginType != null) {
            tv_moreLoginType.setVisibility(isMainLoginView ? View.VISIBLE : View.GONE);
        }
        // When there are no cached accounts, the back key is consumed again. Nothing here removes
        // the listener when accounts do exist.
        if (Kits.Empty.check(userInfoArrayList)) {
            dialog.setOnKeyListener((dialog, keyCode, event) -> {
                //监听安卓返回键
                return keyCode == KeyEvent.KEYCODE_BACK;
            });
        }

        List<String> loginTypeList = isMainLoginView ? mainLoginTypes : moreLoginTypes;

        if (loginTypeAdapter != null) {
            loginTypeAdapter.setData(loginTypeList);
        } else if (loginTypeVerticalAdapter != null) {
            loginTypeVerticalAdapter.setData(loginTypeList);
        }

    }

    //创建竖向适配器
    public final LoginTypeVerticalAdapter createVerticalAdapter(Activity activity) {
        // Each adapter is built with mainLoginTypes, so the dialog always opens on the main group,
        // whatever isMainLoginView holds.
        LoginTypeVerticalAdapter loginTypeAdapter = new LoginTypeVerticalAdapter(activity);
        loginTypeAdapter.setRecItemClick(new RecyclerItemCallback<String, LoginTypeVerticalAdapter.LoginTypeViewHolder>() {
            @Override
            public void onItemClick(int position, String loginType, final int tag, final LoginTypeVerticalAdapter.LoginTypeViewHolder holder) {
                handleLogin(activity, loginType);
            }
        });
        loginTypeAdapter.setData(mainLoginTypes);
        return loginTypeAdapter;
    }

    //创建横向适配器
    public final LoginTypeAdapter createHorizontalAdapter(Activity activity) {
        LoginTypeAdapter loginTypeAdapter = new LoginTypeAdapter(activity);
        loginTypeAdapter.setRecItemClick(new RecyclerItemCallback<String, LoginTypeAdapter.LoginTypeViewHolder>() {
            @Override
            public void onItemClick(int position, String loginType, final int tag, final LoginTypeAdapter.LoginTypeViewHolder holder) {
                handleLogin(activity, loginType);
            }
        });

        loginTypeAdapter.setData(mainLoginTypes);
        return loginTypeAdapter;
    }

    /**
     * The agreement gate is skipped only if iv_select was never found. The first-agree report runs
     * before the switch, so it is recorded even for a type with no case.
     */
    public final void handleLogin(Activity activity, String loginType) {
        if (iv_select != null && !iv_select.isSelected()) {
            ToastUtil.toast(ResourceUtil.getString("aw_read_agree_agreement"));
            return;
        }
        reportFirstAgreeAgreement();
        switch (loginType) {
            case "LOGIN_VISITOR"://游客
                // Only the visitor path has a fast-click guard, because it logs in directly
                // instead of opening another screen.
                if (ClickUtils.isFastClick()) {
                    LogTool.e("快速登录防爆点击");
                    return;
                }

                //快速游戏点击上报
                reportEvent("app_login_fast");

                // Visitor login passes no credentials, only the type string, with the final flag
                // false.
                LoginApi.login(null, null, null, null, "LOGIN_VISITOR", false);
                break;
            case "LOGIN_USER"://账号
                //账号登录点击上报
                reportEvent("app_login_account");
                new AccountLoginDialog().show(activity);
                break;
            case "LOGIN_PHONE"://手机
                //手机登录点击上报
                reportEvent("app_login_phone");
                new SdkInitializer().start(5000);
                break;
            case "LOGIN_WEIXIN"://微信
                //微信登录点击上报
                reportEvent("app_login_wechat");
                WeChatHelper.login();
                break;
        }
    }

    //事件上报
    public final void reportEvent(String eventName) {
        EventData.EventsBean eventsBean = new EventData.EventsBean();
        eventsBean.event = eventName;

        Map<String, Object> properties = eventsBean.properties;
        properties.put("mac", DeviceUtil.getMac());
        MMKVUtils.saveEventData(eventsBean);
    }

    //首次同意协议上报
    public final void reportFirstAgreeAgreement() {
        // The MMKV flag is cleared before the event is built, so this event is stored once per
        // install rather than once per process.
        if (MMKVUtils.needAgreeAgreementReport()) {
            MMKVUtils.setNoNeedAgreeAgreementReport();
            EventData.EventsBean eventsBean = new EventData.EventsBean();
            eventsBean.event = "app_agreement_first_agree";

            Map<String, Object> properties = eventsBean.properties;
            properties.put("mac", DeviceUtil.getMac());
            MMKVUtils.saveEventData(eventsBean);
        }
    }

    //筛选login_type
    public final List<String> filterLoginType(List<String> loginTypes) {
        //仅支持登录方式 手机 账号 游客 微信
        Iterator<String> iterator = loginTypes.iterator();
        while (iterator.hasNext()) {
            String loginType = iterator.next();
            if (!loginType.equals("LOGIN_PHONE") &&
                    !loginType.equals("LOGIN_USER") &&
                    !loginType.equals("LOGIN_VISITOR") &&
                    !loginType.equals("LOGIN_WEIXIN")
            ) {
                iterator.remove(); // 删除当前元素
            }
        }
        return loginTypes;
    }

    public void dismissDialog() {
        if (dialog != null)
            dialog.dismiss();
    }

}
