package support;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.beldano.sdk.NorviTor;
import com.beldano.sdk.bean.LoginResultBean;
import com.beldano.sdk.callback.NorviTorListener;
import com.beldano.sdk.util.PermissionsUtil;
import com.beldano.sdk.util.ResourceUtil;
import com.tencent.mmkv.MMKV;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.base.BaseDialog;
import app.bridge.LoginState;
import app.dialog.SplashDialog;
import app.page.DialogManager;
import backend.BackendServer;

/**
 * Base of the tests that run the SDK as a game does: the backend stand-in on a loopback port,
 * the app's AW_SDK_BASE_URL meta-data pointing at it, an Activity, and what the SDK tells the game.
 * Each test class runs in a JVM of its own (surefire reuseForks=false), so the SDK's statics start fresh.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTest implements NorviTorListener {

    protected BackendServer backend;
    protected Activity activity;
    /** what the SDK handed to the game's listener, one line each */
    protected final List<String> told = new ArrayList<>();

    @Before
    public void startBackend() {
        backend = BackendServer.start(0);
        MMKV.initialize(RuntimeEnvironment.getApplication());
        setMetaData("AW_SDK_BASE_URL", backend.baseUrl());
        // the player grants the permissions the SDK asks for at start
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionsUtil.PERMISSIONS_ALL);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    protected void setMetaData(String key, String value) {
        PackageInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName());
        if (info.applicationInfo.metaData == null) info.applicationInfo.metaData = new Bundle();
        info.applicationInfo.metaData.putString(key, value);
    }

    /** a start and login as in a new process: their statics carry over between a class's tests */
    protected void resetStart() {
        SplashDialog.splashDone = LoginState.loggedIn = false;
        DialogManager.dialogs.clear();
    }

    /** NorviTor.init as the game calls it */
    protected void init() {
        NorviTor.init(activity, backend.appId, backend.appKey, this);
    }

    /** init without the privacy dialog, then the player taps the agreement box and the first login type (visitor) */
    protected void loginAsVisitor() {
        backend.privacyModal = false;
        init();
        BaseDialog login = waitForDialog(app.dialog.LoginDialog.class);
        click(login, "iv_select");
        android.support.v7.widget.RecyclerView list = view(login, "recyclerView");
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 800, 800);
        tap(list.findViewHolderForAdapterPosition(0).itemView);
        waitFor("login", () -> wasTold("login "));
    }

    /** runs the main looper (and its delayed tasks) until the condition holds; network calls run on their own threads */
    protected void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what + "; dialogs: " + shownDialogs());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** a player's pause between two taps: ClickUtils (real time) drops a tap that comes too soon after the last one */
    protected void pause() {
        try {
            java.lang.reflect.Field last = com.beldano.sdk.util.ClickUtils.class.getDeclaredField("lastClickTime");
            last.setAccessible(true);
            last.setLong(null, 0L);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** runs what ends the process and answers the status it passed to System.exit (the JVM is kept; JDK 17 still allows a SecurityManager) */
    @SuppressWarnings("removal")
    protected int exitStatusOf(Runnable run) {
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException(String.valueOf(status));
            }
        });
        try {
            run.run();
        } catch (SecurityException exit) {
            return Integer.parseInt(exit.getMessage());
        } finally {
            System.setSecurityManager(before);
        }
        throw new AssertionError("the process was not ended");
    }

    /** a call to the backend by another program (the game's H5 pages, a web site), form-encoded; answers the JSON */
    protected com.alibaba.fastjson.JSONObject backendCall(String path, String... keysAndValues) {
        try {
            StringBuilder form = new StringBuilder();
            for (int i = 0; i < keysAndValues.length; i += 2)
                form.append(i > 0 ? "&" : "").append(keysAndValues[i]).append('=').append(java.net.URLEncoder.encode(keysAndValues[i + 1], "UTF-8"));
            java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(backend.baseUrl() + path).openConnection();
            c.setDoOutput(true);
            c.getOutputStream().write(form.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
            return com.alibaba.fastjson.JSON.parseObject(new String(c.getInputStream().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8));
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    protected void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected List<String> shownDialogs() {
        List<String> names = new ArrayList<>();
        for (BaseDialog dialog : DialogManager.getDialogs()) if (dialog.isShowing()) names.add(dialog.name);
        return names;
    }

    /** the shown SDK dialog registered under this class's name */
    protected BaseDialog dialog(Class<?> type) {
        for (BaseDialog dialog : DialogManager.getDialogs()) if (dialog.isShowing() && dialog.name.equals(type.getName())) return dialog;
        return null;
    }

    protected BaseDialog waitForDialog(Class<?> type) {
        waitFor(type.getSimpleName(), () -> dialog(type) != null);
        return dialog(type);
    }

    protected <V extends View> V view(Dialog dialog, String idName) {
        return dialog.findViewById(ResourceUtil.getId(activity, idName));
    }

    protected void click(Dialog dialog, String idName) {
        View view = view(dialog, idName);
        if (view == null) throw new AssertionError("no view " + idName);
        tap(view);
    }

    /** a player's tap, after a pause */
    protected void tap(View view) {
        pause();
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected void type(Dialog dialog, String idName, String text) {
        ((TextView) view(dialog, idName)).setText(text);
    }

    protected String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected boolean wasTold(String prefix) {
        for (String line : told) if (line.startsWith(prefix)) return true;
        return false;
    }

    @Override
    public void onUserInfo(LoginResultBean.DataBean userInfo, int type) {
        told.add("login " + userInfo.account);
    }

    @Override
    public void onLogout(int type) {
        told.add("logout " + type);
    }

    @Override
    public void onAuth(int isAdult, int sex, int age, String birthDate) {
        told.add("auth " + isAdult);
    }

    @Override
    public void onPrivacy(boolean agree) {
        told.add("privacy " + agree);
    }
}
