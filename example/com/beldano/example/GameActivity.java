/*
 * Host activity for the example. onCreate shows a placeholder text view, registers itself as the
 * SDK's pay listener, and then calls NorviTor.init with its app id, key and itself as the general
 * listener. The resume, pause and window-focus callbacks are each forwarded to the matching
 * NorviTor static method after the framework call. The listener callbacks only print what they
 * receive.
 */
package com.beldano.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.beldano.sdk.NorviTor;
import com.beldano.sdk.bean.LoginResultBean;
import com.beldano.sdk.callback.NorviTorListener;
import com.beldano.sdk.callback.PayListener;

/**
 * The host's part: a game screen that starts the SDK, forwards its lifecycle and prints what the SDK hands back.
 */
public class GameActivity extends Activity implements NorviTorListener, PayListener {

    static final String APP_ID = "1001";
    static final String APP_KEY = "beldano-demo-key";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView game = new TextView(this);
        game.setText("游戏画面");
        setContentView(game);
        // Set before init, so a pay callback raised from initialisation onward already has a
        // receiver.
        NorviTor.mPayListener = this;
        NorviTor.init(this, APP_ID, APP_KEY, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forwarded after super, so the activity's own state changes before the SDK reacts.
        NorviTor.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        NorviTor.onPause();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        NorviTor.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onUserInfo(LoginResultBean.DataBean userInfo, int type) {
        // userInfo is dereferenced without a null check, so the SDK must hand over a non-null
        // bean.
        System.out.println("[game] logged in: account " + userInfo.account + " (" + userInfo.show_account + ")");
    }

    @Override
    public void onLogout(int type) {
        System.out.println("[game] logged out, type " + type);
    }

    @Override
    public void onAuth(int isAdult, int sex, int age, String birthDate) {
        // sex and birthDate are received but not printed.
        System.out.println("[game] real name: adult " + isAdult + ", age " + age);
    }

    @Override
    public void onPrivacy(boolean agree) {
        System.out.println("[game] privacy agreed: " + agree);
    }

    @Override
    public void onSuccess(String orderNum, String sdkOrderNum, String payType) {
        System.out.println("[game] paid " + orderNum + " by " + payType);
    }

    @Override
    public void onFailed(String orderNum, String sdkOrderNum, String payType, String msg) {
        System.out.println("[game] pay failed " + orderNum + ": " + msg);
    }

    @Override
    public void onFinish() {
        System.out.println("[game] pay finished");
    }

    @Override
    public void onCancel(String orderNum) {
        System.out.println("[game] pay cancelled " + orderNum);
    }
}
