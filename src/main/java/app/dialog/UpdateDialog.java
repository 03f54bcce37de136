/*
 * Prompts the user to update the app. It then opens the download address in a browser or, when
 * useBrowserFallback is false, downloads the APK in-app, shows its progress and hands the finished
 * file to the installer. showUpdateDialog applies the reminder interval and picks the button label
 * from what is already on disk. During a download, the DownloadManager callbacks store the latest
 * ProgressBean, and a one-second scheduled task reads it and posts UI updates to the main looper.
 * Ticks without progress restart the request, and dismissing the dialog cancels everything and
 * moves on to the next pending dialog.
 */
package app.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beldano.sdk.NorviTor;
import com.beldano.sdk.Constants;
import com.beldano.sdk.bean.CheckVersionBean;
import com.beldano.sdk.bean.ProgressBean;
import com.beldano.sdk.floatball.FloatBallHelper;
import com.beldano.sdk.util.AppExecutors;
import com.beldano.sdk.util.BigDecimalUtil;
import com.beldano.sdk.util.ClickUtils;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.LogTool;
import com.beldano.sdk.util.MMKVUtils;
import com.beldano.sdk.util.MainLooper;
import com.beldano.sdk.util.ResourceUtil;
import com.beldano.sdk.util.ToastUtil;
import com.beldano.sdk.util.download.DownloadDbHelper;
import com.beldano.sdk.util.download.DownloadManager;
import com.beldano.sdk.util.download.InstallApkUtil;
import com.beldano.sdk.util.fastjson.FastJsonUtils;
import com.beldano.sdk.util.permissions.OnPermission;
import com.beldano.sdk.util.permissions.XXPermissions;

import app.api.SdkFacade;
import app.base.BaseDialog;

import java.io.File;
import java.util.List;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class UpdateDialog {
    /**
     * Controls whether the customer-service row in the dialog is visible.
     */
    public static boolean showService;
    /**
     * When true, clicking update with no complete local APK opens the download address in a
     * browser. When false, showUpdateDialog works out apkFile and the download runs in-app.
     */
    public static boolean useBrowserFallback = true;
    /**
     * Button labels resolved once in the static block below; setUpdateButtonText compares its
     * argument against promptlyUpdateText.
     */
    public static final String promptlyUpdateText;
    public static final String continueUpdateText;
    public static final String goInstallText;
    /**
     * Once set, later startCheckVersion calls skip the version request and refresh role info
     * instead, for as long as it stays true.
     */
    public static volatile boolean checkingVersion;
    /**
     * True while the update prompt is up; both dismissDialog and the dismiss listener clear it.
     */
    public static volatile boolean dialogShowing;

    public BaseDialog dialog;
    /**
     * Set only when useBrowserFallback is false; together with apkFileName it names the target
     * file of the in-app download.
     */
    public File apkFile;
    public String updateUrl;
    public String apkFileName;
    /**
     * Path of a downloaded APK that passed the integrity check, or an empty string when there is
     * none.
     */
    public String localApkPath;
    public RelativeLayout percentLayout;
    public LinearLayout buttonLayout;
    public TextView speedText;
    public TextView percentText;
    public TextView updateButton;
    public ScheduledFuture<?> progressFuture;
    public ProgressBar progressBar;
    public DownloadManager downloadManager;
    /**
     * Latest progress written by the download callback and read by the timer task on the executor
     * thread.
     */
    public ProgressBean progressBean;
    /**
     * When true, the next progress tick leaves the speed text unchanged, and updateProgressUi then
     * clears it. Because lastProgressMB starts at 0, the first delta of a resumed download would
     * otherwise count the whole existing file as speed.
     */
    public boolean skipSpeedUpdate;
    /**
     * Megabytes reached at the previous tick; speed is the current value minus this one.
     */
    public volatile double lastProgressMB;
    /**
     * Counts ticks with no progress bean or zero speed. reconnectDownload resets it, and a count
     * of 5 triggers a reconnect.
     */
    public volatile int stallCount;

    static {
        // Resolved once, when the class is first initialised, so the labels do not follow later
        // changes of resources.
        promptlyUpdateText = ResourceUtil.getString("aw_promptly_update");
        continueUpdateText = ResourceUtil.getString("aw_continue_update");
        goInstallText = ResourceUtil.getString("aw_go_install");
    }

    /**
     * 开始检查版本更新
     */
    public static void startCheckVersion() {
        LogTool.e("startCheckVersion");
        // A repeated call refreshes role info instead of sending a second version request.
        if (checkingVersion) {
            RoleInfo.refreshRoleInfo();
        } else {
            checkingVersion = true;
            SdkFacade.checkVersion();
        }
    }

    /**
     * 显示更新弹窗
     */
    public static void startUpdate(CheckVersionBean.DataBean appVersionBean) {
        new UpdateDialog().showUpdateDialog(appVersionBean);
    }

    /**
     * 显示更新弹窗
     *
     * @param appVersionBean 版本信息，里面包含了更新地址、版本号、更新内容
     */
    public final void showUpdateDialog(CheckVersionBean.DataBean appVersionBean) {
        // Closes any previous prompt from this instance first.
        dismissDialog();
        //获取下载地址
        updateUrl = appVersionBean.update_url;
        String versionName = appVersionBean.version_name;
        // An empty address returns with no dialog and without calling RoleInfo.onVersionChecked.
        if (Kits.Empty.check(updateUrl)) {
            LogTool.e("updateUrl is null !!!");
            return;
        }
        long lastShowVerDialog = MMKVUtils.getLastShowVersionDialogTime();
        long now = System.currentTimeMillis() / 1000;
        int noticeMode = appVersionBean.notice_mode;
        //如果不是首次版本弹窗，且当前设置了提醒策略，根据策略判断是否需要再次弹窗提醒
        if (noticeMode > 0) {
            // notice_mode is an interval in days, and timestamps are in seconds. Example: with
            // mode 3, a last show at 1000000 and now at 1200000, 1000000 + 259200 = 1259200 > now,
            // so the prompt is skipped. A stored time of 0 or a mode of 0 or less always shows it.
            if (lastShowVerDialog > 0 && lastShowVerDialog + ((long) noticeMode) * 86400 > now) {
                LogTool.e("更新提醒策略，不在提醒时间内");
                // No prompt this time: the start goes on as after a check with no update.
                RoleInfo.onVersionChecked();
                return;
            }
        }
        dialogShowing = true;
        MMKVUtils.saveEventData("app_update_show");
        // The show time is recorded before the dialog is built, so the interval counts from this
        // showing.
        MMKVUtils.resetShowVersionDialogTime(now);
        final Activity activity = NorviTor.mActivity;
        BaseDialog.Builder builder = new BaseDialog.Builder(activity, "aw_dialog_version_update", getClass().getName());
        // Landscape gets a wider dialog than portrait.
        int width = Constants.IS_LANDSCAPE ? 400 : 340;
        dialog = builder.setWidth(width).setOnClickListener(ResourceUtil.getId(activity, "tv_update"), v -> onUpdateClick(activity, appVersionBean, v))
                .setOnClickListener(ResourceUtil.getId(activity, "tv_cancel"), this::onCancelClick)
                .setOnClickListener(ResourceUtil.getId(activity, "iv_hint_msg"), v -> {
                    MMKVUtils.saveEventData("app_update_click_show_msg");
                    new HintMsgDialog().show();
                }).setOnClickListener(ResourceUtil.getId(activity, "tv_start_consult"), v -> {
                    MMKVUtils.saveEventData("app_update_click_start_consult");
                    if (!Kits.Empty.check(Constants.KEFU_MENU_URL)) {
                        //显示客服网页对话框
                        FloatBallHelper.get().showWebDialog(Constants.KEFU_MENU_URL);
                    } else if (Constants.IS_SHOW_SERVICE_DIALOG) {
                        //显示后台设置的客服对话框
                        new ServiceDialog().show(activity);
                    }
                }).build();
        dialog.show();
        //显示更新弹窗时, 屏蔽返回键
        dialog.setOnKeyListener((dialog, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK);
        //弹窗关闭监听
        dialog.setOnDismissListener(this::onDialogDismiss);

        TextView tvTitle = dialog.findViewById(ResourceUtil.getId(activity, "tv_title"));
        tvTitle.setText(ResourceUtil.getString("aw_find_new_version") + "：v" + versionName);
        EditText tvMsg = dialog.findViewById(ResourceUtil.getId(activity, "tv_msg"));
        tvMsg.setText(appVersionBean.update_info);
        TextView tvCancel = dialog.findViewById(ResourceUtil.getId(activity, "tv_cancel"));
        //update_type 为 2 时隐藏取消按钮
        tvCancel.setVisibility((appVersionBean.update_type == 2) ? View.GONE : View.VISIBLE);
        //按钮布局、进度布局(下载中显示)
        buttonLayout = dialog.findViewById(ResourceUtil.getId(activity, "layout_button"));
        percentLayout = dialog.findViewById(ResourceUtil.getId(activity, "layout_percent"));
        //客服入口
        LinearLayout layoutService = dialog.findViewById(ResourceUtil.getId(activity, "layout_service"));
        layoutService.setVisibility(showService ? View.VISIBLE : View.GONE);
        speedText = dialog.findViewById(ResourceUtil.getId(activity, "tv_speed"));
        percentText = dialog.findViewById(ResourceUtil.getId(activity, "tv_percent"));
        progressBar = dialog.findViewById(ResourceUtil.getId(activity, "pb_download"));
        updateButton = dialog.findViewById(ResourceUtil.getId(activity, "tv_update"));
        //软件内更新时，如果本地已存在下载文件，更新按钮文字显示为继续更新
        if (!useBrowserFallback) {
            // Builds the local name from the last URL segment, cut at its first dot, plus the
            // version. Example: ".../game.apk" with version 1.2 gives "game_1.2.apk" in a download
            // folder under external storage.
            String[] urlSplit = updateUrl.split("/");
            String lastFileName = urlSplit[urlSplit.length - 1];
            String[] splits = lastFileName.split("\\.");
            apkFileName = splits[0] + "_" + versionName + ".apk";
            apkFile = new File(Environment.getExternalStorageDirectory() + "/" + "norvitor" + "/download", apkFileName);
            if (apkFile.exists() || apkFile.isFile()) {
                setUpdateButtonText(continueUpdateText);
            }
        }
        // Sets localApkPath only when the download record says the file is complete and it passes
        // the integrity check.
        checkDownloadedApk();
        // The start label is used only when there is neither a complete APK nor a partial file; a
        // verified APK gets the install label.
        if (Kits.Empty.check(localApkPath)) {
            // A partly downloaded file keeps the continue-update text set above.
            if (apkFile == null || !apkFile.exists()) setUpdateButtonText(promptlyUpdateText);
        } else {
            setUpdateButtonText(goInstallText);
        }
    }

    private void onUpdateClick(Activity activity, CheckVersionBean.DataBean appVersionBean, View v) {
        // Rapid repeat clicks are ignored, so one download is not started twice.
        if (ClickUtils.isFastClick()) {
            return;
        }
        MMKVUtils.saveEventData("app_update_start");
        // Checked again because a download may have finished since the dialog was shown.
        checkDownloadedApk();
        // The browser is used only when fallback is on and no verified local APK exists. Otherwise
        // the permission request leads to startDownload, which installs a verified APK directly.
        if (Kits.Empty.check(localApkPath) && useBrowserFallback) {
            //跳转外部浏览器下载更新
            Kits.App.openBrowser(activity, appVersionBean.update_url);
        } else {
            //软件内更新+安装
            requestStoragePermission();
        }
    }

    private void onCancelClick(View v) {
        MMKVUtils.saveEventData("app_update_cancel");
        dismissDialog();
    }

    private void onDialogDismiss(DialogInterface dialog) {
        // Runs on every dismissal, including cancel and dismissDialog. A pending real-name dialog
        // takes priority over the indulge hint, and role info is refreshed only when neither is
        // pending.
        dialogShowing = false;
        if (RealNameDialog.pendingShow) {
            new RealNameDialog().displayDialog(null, false, "", false);
        } else if (IndulgeHintDialog.pendingShow) {
            IndulgeHintDialog.showMessage("");
        } else {
            RoleInfo.refreshRoleInfo();
        }
        // Stopping the download and the timer keeps background ticks from updating a closed
        // dialog.
        if (downloadManager != null) {
            downloadManager.cancel();
        }
        cancelProgressTimer();
    }

    /**
     * 检查本地是否已下载过完整的APK
     */
    public final void checkDownloadedApk() {
        // With no file name, as in browser mode, localApkPath is left untouched.
        if (Kits.Empty.check(apkFileName)) {
            return;
        }
        Activity activity = NorviTor.mActivity;
        DownloadDbHelper downloadDbHelper = new DownloadDbHelper(activity);
        ProgressBean progressBean = downloadDbHelper.findProgressByFileName(apkFileName);
        // A record counts as complete only when its size is non-zero and its progress equals that
        // size; an unknown size of 0 never counts.
        if (progressBean != null && progressBean.getSize() != 0L && progressBean.getSize() == progressBean.getProgress()) {
            boolean result = InstallApkUtil.apkIsIntact(activity, progressBean.getPath());
            if (result) {
                localApkPath = progressBean.getPath();
                return;
            }
        }
        // Any record that is missing, partial or fails the check clears the path.
        localApkPath = "";
    }

    public final void requestStoragePermission() {
        // startDownload runs only from the grant callback, whatever the value of `all`; a denial
        // only shows a toast.
        XXPermissions.with(NorviTor.mActivity)
                .permission("android.permission.WRITE_EXTERNAL_STORAGE")
                .request(new OnPermission() {

                    @Override
                    public void hasPermission(List<String> granted, boolean all) {
                        startDownload();
                    }

                    @Override
                    public void noPermission(List<String> denied, boolean quick) {
                        ToastUtil.toast(ResourceUtil.getString("aw_no_permission_hint"));
                    }
                });
    }

    public final void startDownload() {
        // Cancels any earlier timer so that only one progress task ticks at a time.
        cancelProgressTimer();
        Activity activity = NorviTor.mActivity;
        if (!Kits.isNetConnected(activity)) {
            ToastUtil.toast(ResourceUtil.getString("aw_net_fail_hint"));
            return;
        }
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            ToastUtil.toast(ResourceUtil.getString("aw_no_storeage_hint"));
            return;
        }
        // A verified local APK goes straight to the installer's permission check, and no download
        // is made. A stale path is cleared and the label is reset.
        if (!Kits.Empty.check(localApkPath)) {
            boolean result = InstallApkUtil.apkIsIntact(activity, localApkPath);
            if (result) {
                InstallApkUtil.checkPermission(activity, localApkPath);
                return;
            } else {
                setUpdateButtonText(promptlyUpdateText);
                localApkPath = "";
            }
        }
        showDownloading();
        downloadManager = new DownloadManager(activity, new DownloadManager.HttpDownLoad() {

            @Override
            public void onProgress(ProgressBean progressBean) {
                // Any progress means the file is not complete, so the install path is cleared.
                localApkPath = "";
                UpdateDialog.this.progressBean = progressBean;
                if (UpdateDialog.this.progressBean.isFirstLocal) {
                    skipSpeedUpdate = true;
                }
            }

            @Override
            public void onSuccess(ProgressBean progressBean) {
                LogTool.e(FastJsonUtils.toJson(progressBean));
                // Restores the buttons and stops the timer before the finished file is verified.
                resetDownloadUi();
                boolean result = InstallApkUtil.apkIsIntact(activity, progressBean.getPath());
                // A file that fails verification gets the start label back and shows an error
                // toast.
                if (!result) {
                    setUpdateButtonText(promptlyUpdateText);
                    ToastUtil.toast(ResourceUtil.getString("aw_apk_fail_hint"));
                    return;
                }
                setUpdateButtonText(goInstallText);
                localApkPath = progressBean.getPath();
                InstallApkUtil.checkPermission(activity, localApkPath);
            }

            @Override
            public void onError(Throwable e, int code) {
                LogTool.e(e);
                localApkPath = "";
                resetDownloadUi();
                // A failed download gets the continue label.
                setUpdateButtonText(continueUpdateText);
                ToastUtil.toast(ResourceUtil.getString("aw_install_fail_reinstall_hint"));
            }
        });
        // The timer must be scheduled before reconnectDownload, because that method sends the
        // request only when progressFuture is non-null. First tick after 1 s, then 1 s after each
        // run.
        progressFuture = AppExecutors.getInstance().scheduledExecutor().scheduleWithFixedDelay(this::updateProgress, 1, 1, TimeUnit.SECONDS);
        reconnectDownload();
    }

    private void updateProgress() {
        // No progress yet counts as a stall tick, and the speed is shown as zero.
        if (progressBean == null) {
            ++stallCount;
            LogTool.e("mProgressBean is null!!!");
            MainLooper.getInstance().post(UpdateDialog.this::showNoProgress);
            return;
        }
        long progress = progressBean.getProgress();
        long size = progressBean.getSize();
        //计算下载百分比
        int percent = (int) (((double) progress / (double) size) * 100);
        if (progressBar != null) {
            progressBar.setProgress(percent);
        }
        double currentMB = BigDecimalUtil.div(progress, 1024.0 * 1024, 2);
        double sizeMB = BigDecimalUtil.div(size, 1024.0 * 1024, 2);
        //下载速度MB
        double speed = BigDecimalUtil.subDouble(currentMB, lastProgressMB);
        // Text views are updated on the main looper; this method runs on the executor thread.
        MainLooper.getInstance().post(() -> updateProgressUi(currentMB, sizeMB, speed));
    }

    private void showNoProgress() {
        if (speedText != null) {
            speedText.setText("0M/S");
        }
        checkStalledDownload();
    }

    void updateProgressUi(double currentMB, double sizeMB, double speed) {
        if (percentText != null) {
            percentText.setText(currentMB + "M/" + sizeMB + "M");
        }
        //显示下载速度
        LogTool.w("当前每秒下载速度：" + speed + "M/S");
        // The skip flag suppresses the speed text for one tick only; it is cleared straight after.
        if (speedText != null && !skipSpeedUpdate) {
            speedText.setText(speed + "M/S");
        }
        skipSpeedUpdate = false;
        //缓存本次进度
        lastProgressMB = currentMB;
        //统计下载进度为0的次数
        if (speed == 0) {
            ++stallCount;
        }
        checkStalledDownload();
    }

    /**
     * 下载进度为0的次数达到5次时重新发起下载
     */
    public final void checkStalledDownload() {
        if (stallCount >= 5) {
            LogTool.e("连续5秒下载进度为0，重连");
            reconnectDownload();
        }
    }

    /**
     * Resets the counters, then requests the file again. It does nothing once the timer is
     * cancelled or before the manager exists.
     */
    public final void reconnectDownload() {
        //重置计数后重新发起下载
        stallCount = 0;
        lastProgressMB = 0;
        if (progressFuture != null && downloadManager != null) {
            downloadManager.downloadGet(updateUrl, apkFile, 0);
        }
    }

    public void setUpdateButtonText(String text) {
        // Any label other than the start label also sets the skip flag for the next progress tick.
        skipSpeedUpdate = !text.equals(promptlyUpdateText);
        if (updateButton != null) {
            updateButton.setText(text);
        }
    }

    /**
     * Swaps the button row for the progress row and clears any previous numbers.
     */
    public final void showDownloading() {
        if (buttonLayout != null) {
            buttonLayout.setVisibility(View.GONE);
        }
        if (percentLayout != null) {
            percentLayout.setVisibility(View.VISIBLE);
        }
        clearProgressUi();
    }

    /**
     * Brings the buttons back, hides progress and stops the timer, so later reconnects send no
     * request.
     */
    public void resetDownloadUi() {
        if (buttonLayout != null) {
            buttonLayout.setVisibility(View.VISIBLE);
        }
        if (percentLayout != null) {
            percentLayout.setVisibility(View.GONE);
        }
        cancelProgressTimer();
        clearProgressUi();
    }

    public final void clearProgressUi() {
        if (speedText != null) {
            speedText.setText("0M/S");
        }
        if (percentText != null) {
            percentText.setText("");
        }
        if (progressBar != null) {
            progressBar.setProgress(0);
        }
    }

    /**
     * cancel(true) may interrupt a running tick. Nulling the field lets reconnectDownload see that
     * no timer is active.
     */
    public void cancelProgressTimer() {
        if (progressFuture != null) {
            progressFuture.cancel(true);
            progressFuture = null;
        }
    }

    public final void dismissDialog() {
        // Dismissing also triggers onDialogDismiss, which cancels any download and timer.
        dialogShowing = false;
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
