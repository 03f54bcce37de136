/*
 * Keeps a process-wide registry of open SDK dialogs and closes, hides or reshows them as groups,
 * such as every login-flow dialog or every payment dialog. Each public method is synchronized but
 * only posts its work through MainLooper. The list changes and the dismiss, hide and show calls
 * therefore happen inside the posted task, not on the caller's thread. The list is a
 * CopyOnWriteArrayList, whose iterators walk a snapshot, which lets each loop remove entries while
 * iterating. Dialogs are matched by their name field against class names, and addDialog replaces
 * an entry with the same name rather than keeping both.
 */
package app.page;

import com.beldano.sdk.Constants;
import com.beldano.sdk.floatball.FloatBallHelper;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.LogTool;
import com.beldano.sdk.util.MainLooper;

import java.util.concurrent.CopyOnWriteArrayList;

import app.base.BaseDialog;
import app.dialog.AccountLoginDialog;
import app.dialog.AccountRegisterDialog;
import app.dialog.AgreementDialog;
import app.dialog.BindPhoneDialog;
import app.dialog.FastLoginDialog;
import app.dialog.LoginDialog;
import app.dialog.PayDialog;
import app.dialog.PlatformPayHandler;
import app.dialog.PrivacyAgreementDialog;
import app.dialog.RechargeDialog;
import app.dialog.ServiceDialog;

/**
 * 页面管理
 */
public class DialogManager {

    /**
     * Registered dialogs in the order they were added; getDialogs hands out this same live list.
     */
    public static final CopyOnWriteArrayList<BaseDialog> dialogs = new CopyOnWriteArrayList<>();

    /**
     * Class names of the login-flow dialogs, filled once in the static block; closeLoginDialogs
     * closes any registered dialog whose name is among them.
     */
    public static final CopyOnWriteArrayList<String> loginDialogNames = new CopyOnWriteArrayList<>();
    /**
     * Name whose repeat registrations addDialog ignores instead of replacing the existing entry.
     */
    public static final String floatBallClassName = FloatBallHelper.class.getName();

    static {
        loginDialogNames.add(FastLoginDialog.class.getName());
        loginDialogNames.add(LoginDialog.class.getName());
        loginDialogNames.add(ServiceDialog.class.getName());
        loginDialogNames.add(AccountLoginDialog.class.getName());
        loginDialogNames.add(PrivacyAgreementDialog.class.getName());
        loginDialogNames.add(AccountRegisterDialog.class.getName());
        loginDialogNames.add(AgreementDialog.class.getName());
        loginDialogNames.add(BindPhoneDialog.class.getName());
    }

    public static synchronized CopyOnWriteArrayList<BaseDialog> getDialogs() {
        return dialogs;
    }

    public static synchronized void addDialog(final BaseDialog dialog, final String className) {

        MainLooper.getInstance().post(() -> {

            // hideAllDialogs sets hidden on dialogs it hides, and those are already in the list. A
            // call that finds the flag set just clears it and skips registration, so the same
            // dialog is never listed twice.
            if (dialog.hidden) {
                LogTool.v("aw_dialog", "dialog.isHint：true");
                dialog.hidden = false;
                return;
            }
            // An existing dialog with the same name is marked replaced, removed and dismissed
            // before the new one is added; the break stops after the first match.
            if (!Kits.Empty.check(dialogs)) {
                for (BaseDialog d : dialogs) {
                    String name = d.name;
                    if (name.equals(className)) {
                        // For the float ball the older entry wins: the task returns without
                        // dismissing it or adding the new one.
                        if (className.equals(floatBallClassName))
                            return;

                        LogTool.v("aw_dialog", "关闭之前弹出重复的：" + name);
                        d.replaced = true;
                        dialogs.remove(d);
                        d.dismiss();
                        break;
                    }
                }
            }
            LogTool.v("aw_dialog", "addDialog ：" + className);
            dialogs.add(dialog);
        });
    }

    public static synchronized void closeLoginDialogs() {

        // Nested loops compare each registered dialog with every login-flow name; removing inside
        // the outer loop works because it walks a snapshot.
        MainLooper.getInstance().post(() -> {
            if (!Kits.Empty.check(dialogs)) {
                for (BaseDialog dialog : dialogs) {
                    for (String name : loginDialogNames) {
                        if (name.equals(dialog.name)) {
                            LogTool.v("aw_dialog", "关闭登录dialog:" + name);
                            dialogs.remove(dialog);
                            dialog.dismiss();
                        }
                    }
                }
            }
        });
    }

    public static synchronized void closePayDialogs(boolean isRechargeCoin) {

        MainLooper.getInstance().post(() -> {

            if (!Kits.Empty.check(dialogs)) {
                for (BaseDialog dialog : dialogs) {
                    String name = dialog.name;
                    // PayDialog closes only when isRechargeCoin is false, while RechargeDialog and
                    // PlatformPayHandler entries close either way. A call of closePayDialogs(true)
                    // leaves an open PayDialog registered and showing.
                    if ((!isRechargeCoin && name.equals(PayDialog.class.getName()))
                            || name.equals(RechargeDialog.class.getName())
                            || name.equals(PlatformPayHandler.class.getName())
                    ) {
                        LogTool.v("aw_dialog", "closePayDialog ：" + name);
                        dialogs.remove(dialog);
                        dialog.dismiss();
                    }
                }
            }
        });

    }

    /**
     * Unregisters every dialog with this name without dismissing it, unlike dismissDialog below,
     * which does both.
     */
    public static synchronized void deleteDialog(String className) {

        MainLooper.getInstance().post(() -> {

            if (!Kits.Empty.check(dialogs)) {
                for (BaseDialog dialog : dialogs) {
                    if (dialog.name.equals(className)) {
                        LogTool.v("aw_dialog", "deleteDialog:" + className);
                        dialogs.remove(dialog);
                    }
                }
            }
        });
    }

    /**
     * Removes and dismisses every registered dialog, leaving the registry empty.
     */
    public static synchronized void clearAllDialogs() {

        MainLooper.getInstance().post(() -> {

            if (!Kits.Empty.check(dialogs)) {
                for (BaseDialog d : dialogs) {
                    LogTool.v("aw_dialog", "clearAllDialog:" + d.name);
                    dialogs.remove(d);
                    d.dismiss();
                }
            }
        });
    }

    public static synchronized void hideAllDialogs() {

        // This check runs on the calling thread before anything is posted; without the focus flag,
        // no dialog is hidden and no hidden flag changes.
        if (!Constants.IS_WINDOW_FOCUS_CHANGED) {
            LogTool.e("没调用onWindowFocusChanged");
            return;
        }

        MainLooper.getInstance().post(() -> {
            if (!Kits.Empty.check(dialogs)) {
                for (BaseDialog d : dialogs) {
                    LogTool.v("aw_dialog", "hintAllDialog:" + d.name);
                    // hidden is set before hide so that showAllDialogs knows which dialogs to
                    // bring back.
                    d.hidden = true;
                    d.hide();
                }
            }
        });
    }

    public static synchronized void showAllDialogs() {
        MainLooper.getInstance().post(() -> {
            if (!Kits.Empty.check(dialogs)) {
                for (BaseDialog d : dialogs) {

                    LogTool.v("aw_dialog", "showAllDialog:" + d.name);
                    // Only hidden dialogs are shown again. The hidden flag is left for addDialog to
                    // clear.
                    if (d.hidden) {
                        d.show();
                    }

                }
            }
        });
    }

    /**
     * Removes and dismisses every registered dialog whose name matches, logging each one after it
     * is dismissed.
     */
    public static synchronized void dismissDialog(String name) {
        MainLooper.getInstance().post(() -> {

            if (!Kits.Empty.check(dialogs)) {
                for (BaseDialog d : dialogs) {
                    if (d.name.equals(name)) {
                        dialogs.remove(d);
                        d.dismiss();
                        LogTool.v("aw_dialog", "dismissDialog ：" + d.name);
                    }
                }
            }
        });
    }
}
