/*
 * Shows one message at a time by sliding its TextView across the bar at a fixed speed. Which
 * message comes next, and when, is left to the caller through roll's onEnd. Clicking the text only
 * records an event, and the close button records a count and an event before clearing the
 * controller.
 */
package com.beldano.sdk.floatball.floatballview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.beldano.sdk.Constants;
import com.beldano.sdk.util.DensityUtil;
import com.beldano.sdk.util.MMKVUtils;
import com.beldano.sdk.util.ResourceUtil;

import java.util.List;

import app.rollmsg.RollMsgController;

/**
 * 滚动消息条（跑马灯）：消息从右向左滚过，右侧关闭按钮。消息与滚动状态放在静态字段里，
 * 由 SdkFacade 拉取、RollMsgController 显示。
 */
public class RollMsgView extends FrameLayout {

    /** 配置是否开启滚动消息 */
    public static volatile boolean isEnabled;
    /** 待滚动的消息 */
    public static volatile List<String> msgList;
    /** 消息是否来自默认轮询（H5 自助页拉取的消息为 false） */
    public static volatile boolean isDefaultMsg = true;
    /** 正在滚动的消息下标 */
    public static volatile int currentIndex;
    /** 消息条是否正在滚动 */
    public static volatile boolean isRolling;

    /** 滚动速度（dp/秒） */
    public static final int SPEED = 80;

    public final TextView msgView;

    public RollMsgView(Context context) {
        super(context);
        // attachToRoot is true, so the inflated views become children of this FrameLayout and
        // findViewById works right after.
        LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId(context, "aw_view_roll_msg"), this, true);
        msgView = findViewById(ResourceUtil.getId(context, "tv_roll_msg"));
        msgView.setOnClickListener(v -> MMKVUtils.saveEventData(Constants.EventKey.APP_CLICK_ROLL_MSG));
        findViewById(ResourceUtil.getId(context, "iv_roll_close")).setOnClickListener(v -> {
            MMKVUtils.saveClickRollCloseNum();
            MMKVUtils.saveEventData(Constants.EventKey.APP_CLOSE_ROLL_MSG);
            RollMsgController.instance().clear();
        });
    }

    /**
     * 把一条消息从右边滚到左边，滚完执行 onEnd
     */
    public void roll(String msg, Runnable onEnd) {
        // Cancelling first means the previous animation's end action does not run, so one message
        // cannot trigger the next twice.
        msgView.animate().cancel();
        msgView.setText(msg);
        ViewGroup.LayoutParams params = msgView.getLayoutParams();
        // Sized to the full text plus padding so a long message is not cut at the bar's width.
        params.width = (int) Math.ceil(msgView.getPaint().measureText(msg)) + msgView.getPaddingLeft() + msgView.getPaddingRight();
        msgView.setLayoutParams(params);
        // Posted so the parent has been laid out and its width is known.
        post(() -> {
            // 从消息栏的右边进入，完全移出左边为止
            float from = ((View) msgView.getParent()).getWidth();
            float to = -params.width;
            msgView.setTranslationX(from);
            msgView.animate()
                    .translationX(to)
                    .setDuration((long) ((from - to) * 1000 / DensityUtil.dp2px(SPEED)))
                    .setInterpolator(new LinearInterpolator())
                    .withEndAction(onEnd)
                    .start();
        });
    }

    /**
     * Cancelling skips the end action that was passed to roll.
     */
    public void stop() {
        msgView.animate().cancel();
    }
}
