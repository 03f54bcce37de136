/*
 * Drives the example game through its first screens in a Robolectric test. It starts a local
 * backend, writes its base URL into the app's meta-data, grants the SDK permissions and launches
 * GameActivity. It then alternates between idling the main looper and polling DialogManager's
 * dialog list, so each screen is found only after queued main-thread work has run. The privacy
 * dialog is accepted, and the login dialog is printed and drawn to a PNG. The first login type is
 * tapped, and the run idles until LoginState.loggedIn turns true or twenty seconds pass; the
 * finally block stops the backend whether the walk-through passes or throws.
 */
package com.beldano.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beldano.sdk.util.PermissionsUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

import app.base.BaseDialog;
import app.bridge.LoginState;
import app.dialog.LoginDialog;
import app.dialog.PrivacyAgreementDialog;
import app.page.DialogManager;
import backend.BackendServer;

/**
 * Starts the example game under Robolectric against the backend stand-in on loopback
 * (port: -Dbackend.port, default any free one), and walks the start as a player would:
 * prints each SDK screen with its texts, agrees to the privacy terms, saves a picture of the login screen
 * to target/screen.png and plays as a visitor.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExampleRun {

    @Test
    public void run() throws Exception {
        // Integer.getInteger returns the default 0 when the backend.port property is unset or not
        // a number.
        BackendServer backend = BackendServer.start(Integer.getInteger("backend.port", 0));
        // The package meta-data must be in place before buildActivity, because NorviTor.init runs
        // from GameActivity.onCreate during setup().
        PackageInfo app = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName());
        // A fresh Bundle replaces any meta-data the package already had.
        app.applicationInfo.metaData = new Bundle();
        app.applicationInfo.metaData.putString("AW_SDK_BASE_URL", backend.baseUrl());
        // Grants every permission in PermissionsUtil.PERMISSIONS_ALL before the activity starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionsUtil.PERMISSIONS_ALL);
        try {
            // setup() drives create, start, resume and visible, so onCreate calls NorviTor.init
            // and GameActivity's lifecycle forwards fire here.
            Robolectric.buildActivity(GameActivity.class).setup();
            BaseDialog privacy = waitFor(PrivacyAgreementDialog.class.getName());
            print(privacy);
            System.out.println("[player] taps 同意");
            // The click only queues work; the next dialog is found after waitFor idles the looper.
            privacy.findViewById(id(privacy, "tv_agree")).performClick();
            BaseDialog login = waitFor(LoginDialog.class.getName());
            print(login);
            // Draws the decor view, so the window's background and frame are included, not just
            // the content.
            save(login.getWindow().getDecorView(), "target/screen.png");
            System.out.println("[player] ticks the agreement box and taps 快速游戏");
            login.findViewById(id(login, "iv_select")).performClick();
            RecyclerView types = login.findViewById(id(login, "recyclerView"));
            // A RecyclerView creates its view holders only during layout; without this explicit
            // 800×800 measure and layout, findViewHolderForAdapterPosition(0) returns null and the
            // click throws.
            types.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            types.layout(0, 0, 800, 800);
            types.findViewHolderForAdapterPosition(0).itemView.performClick();
            // Unlike waitFor, reaching this 20 s limit does not fail the test; the loop simply
            // ends and the backend is stopped.
            long end = System.currentTimeMillis() + 20000;
            while (!LoginState.loggedIn && System.currentTimeMillis() < end) {
                // idleFor advances the paused main looper's clock by 100 ms and runs whatever
                // became due; the short real sleep gives background threads, such as network
                // calls, time to finish.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(10);
            }
        } finally {
            backend.stop();
        }
    }

    /**
     * Resolves a view id from its resource name in the dialog's package; getIdentifier returns 0
     * for an unknown name, and findViewById(0) then gives null.
     */
    private static int id(BaseDialog dialog, String name) {
        return dialog.getContext().getResources().getIdentifier(name, "id", dialog.getContext().getPackageName());
    }

    /**
     * Polls for up to 20 s, idling the main looper first on each pass so posted work, including
     * dialog display, gets to run; throws AssertionError on timeout.
     */
    private static BaseDialog waitFor(String name) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            for (BaseDialog dialog : DialogManager.getDialogs()) {
                // isShowing is required because a dismissed dialog stays in the list until its
                // queued removal runs.
                if (dialog.isShowing() && dialog.name.equals(name)) return dialog;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("the SDK did not show " + name);
    }

    private static void print(BaseDialog dialog) {
        // Prints the part after the last dot: 'app.dialog.LoginDialog' gives 'LoginDialog'; a name
        // without a dot prints whole, since lastIndexOf returns -1 and substring starts at 0.
        System.out.println("[screen] " + dialog.name.substring(dialog.name.lastIndexOf('.') + 1));
        printTexts(dialog.getWindow().getDecorView());
    }

    /**
     * Depth-first walk. An invisible or gone view skips its whole subtree, and Button and EditText
     * text is printed too, since both extend TextView.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("    " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }

    private static void save(View view, String file) throws Exception {
        // Zero width means the view was never laid out. It is measured within at most 1080×1920
        // and laid out to its measured size, because createBitmap throws on a zero width or
        // height.
        if (view.getWidth() == 0) {
            view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        // With the NATIVE graphics mode declared on the class, draw renders real pixels into the
        // bitmap.
        view.draw(new Canvas(bitmap));
        // try-with-resources closes the file even if compress fails; the target directory must
        // already exist, or FileOutputStream throws.
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[screen] saved " + file);
    }
}
