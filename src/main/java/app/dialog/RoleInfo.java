/*
 * Keeps the role the game last reported and drives the steps after the post-login version check.
 * refreshRoleInfo marks the check as done and tries to auto-open the mini game; if none opens, it
 * fetches notices. showNotice walks the notice banners and then fetches the ranking. report
 * updates serverId and roleId, and once the check is done it also tries the mini game, so a role
 * reported later still gets it. showBanner is the shared banner dialog for notices and rankings.
 */
package app.dialog;

import android.app.Activity;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.beldano.sdk.Constants;
import com.beldano.sdk.NorviTor;
import com.beldano.sdk.bean.NoticeBean;
import com.beldano.sdk.bean.SdkConfigBean;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.MMKVUtils;
import com.beldano.sdk.util.ResourceUtil;
import com.bumptech.glide.Glide;

import java.util.List;

import app.api.SdkFacade;
import app.base.BaseDialog;
import app.page.DialogManager;

/**
 * 游戏上报的角色，以及登录后版本检查之后的流程：微游戏自动打开 → 公告 → 排行（RankingState）→ 绑定手机提醒
 */
public class RoleInfo {

    public static volatile String roleId;
    public static volatile String serverId;
    public static List<NoticeBean.DataBean> notice;
    /**
     * Index of the notice being shown; the close callback reads it to pick the next one.
     */
    public static int noticeIndex;
    /**
     * 公告每次启动只请求一次
     */
    public static volatile boolean noticeFetched;
    /**
     * 登录后的版本检查已完成
     */
    private static volatile boolean versionChecked;

    /**
     * 游戏上报角色；版本检查已完成时，按配置自动打开微游戏（每个角色一次）
     */
    public static void report(String serverId, String roleId) {
        RoleInfo.serverId = serverId;
        RoleInfo.roleId = roleId;
        // Before the version check the ids are only stored; refreshRoleInfo uses them when it
        // opens the mini game.
        if (versionChecked) {
            openMiniGame();
        }
    }

    /**
     * 版本检查通过（无需更新）
     */
    public static void onVersionChecked() {
        refreshRoleInfo();
    }

    /**
     * 版本检查之后：有要自动打开的微游戏时先打开（关闭后由 H5 取公告），否则取公告
     */
    public static void refreshRoleInfo() {
        versionChecked = true;
        // A true result skips fetching notices here.
        if (!openMiniGame()) {
            SdkFacade.fetchNotice();
        }
    }

    private static boolean openMiniGame() {
        SdkConfigBean.DataBean config = MMKVUtils.getSdkConfig();
        // Requires a saved config, is_minigame 1 and a non-null h5_menu. Otherwise it returns
        // false and the caller moves on to notices.
        if (config == null || config.is_minigame != 1 || config.h5_menu == null) return false;
        for (SdkConfigBean.DataBean.LinkBean link : config.h5_menu) {
            // The first MINIGAME link that isAutoShowMiniGame(true) allows is opened with the
            // stored server and role ids, which are still null if no role has been reported.
            if (Constants.MenuType.MINIGAME.equals(link.key) && MMKVUtils.isAutoShowMiniGame(true)) {
                MiniGameDialog.open(link.url, serverId, roleId, true);
                return true;
            }
        }
        return false;
    }

    /**
     * 依次显示公告图，显示完后取排行
     */
    public static void showNotice(int index) {
        // An empty list and the end of the list both go straight to fetching the ranking.
        if (index >= notice.size()) {
            SdkFacade.fetchRanking();
            return;
        }
        noticeIndex = index;
        NoticeBean.DataBean item = notice.get(index);
        // The next step reads noticeIndex rather than the captured index. Both hold the same value
        // here, since noticeIndex was just set.
        showBanner(RoleInfo.class.getName(), item.img_normal, item.jump_url,
                Constants.EventKey.APP_SHOW_BANNER_NOTICE, Constants.EventKey.APP_BANNER_NOTICE, () -> showNotice(noticeIndex + 1));
    }

    /**
     * 图片弹窗：点击图片打开 jumpUrl，点击关闭后执行 next
     */
    static void showBanner(String name, String imgUrl, String jumpUrl, String showEvent, String clickEvent, Runnable next) {
        Activity activity = NorviTor.mActivity;
        // name is both the dialog's name and the key passed to DialogManager.dismissDialog on
        // close, so it must identify this kind of banner.
        BaseDialog dialog = new BaseDialog.Builder(activity, "aw_dialog_banner", name)
                .setWidth(Constants.IS_LANDSCAPE ? 400 : 320)
                .setOnClickListener(ResourceUtil.getId(activity, "iv_banner"), v -> {
                    // Tapping the image records the click event and opens the browser only for a
                    // non-empty jumpUrl; the dialog stays open.
                    MMKVUtils.saveEventData(clickEvent);
                    if (!Kits.Empty.check(jumpUrl)) {
                        Kits.App.openBrowser(activity, jumpUrl);
                    }
                })
                .setOnClickListener(ResourceUtil.getId(activity, "iv_close"), v -> {
                    MMKVUtils.saveEventData(Constants.EventKey.APP_CLICK_BANNER_CLOSE);
                    // The dialog is closed by name before next runs, so the following banner opens
                    // after this one is gone.
                    DialogManager.dismissDialog(name);
                    next.run();
                })
                .build();
        dialog.show();
        //屏蔽返回键，只能点关闭
        dialog.setOnKeyListener((d, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK);
        MMKVUtils.saveEventData(showEvent);
        ImageView ivBanner = dialog.findViewById(ResourceUtil.getId(activity, "iv_banner"));
        Glide.with(activity).load(imgUrl).into(ivBanner);
    }

    /**
     * 退出游戏
     */
    public static void exitGame() {
        Kits.killProcessAndTask();
    }
}
