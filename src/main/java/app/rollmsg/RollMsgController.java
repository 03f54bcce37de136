/*
 * Drives one RollMsgView through the shared message list, advancing RollMsgView.currentIndex and
 * calling itself again when each message finishes. The view is created on first use and added at
 * the top of NorviTor.parentLayout. After that it is reused and only hidden by clear. isRolling is
 * true while a message plays and becomes false whenever clear runs.
 */
package app.rollmsg;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.beldano.sdk.NorviTor;
import com.beldano.sdk.floatball.floatballview.RollMsgView;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.MMKVUtils;

import java.util.List;

/**
 * 滚动消息的显示：把 RollMsgView.msgList 中的消息从 currentIndex 起逐条滚过游戏画面顶部，滚完隐藏。
 * 配置关闭、用户关过 3 次或没有消息时不显示。在主线程调用。
 */
public class RollMsgController {

    private static final RollMsgController INSTANCE = new RollMsgController();

    public RollMsgView rollMsgView;

    public static RollMsgController instance() {
        return INSTANCE;
    }

    /**
     * @param next true：上一条已滚完，接着滚下一条；false：从 currentIndex 开始（重新）滚动
     */
    public void update(boolean next) {
        if (next) {
            // The index is bumped before the checks, so finishing the last message falls into the
            // end-of-list branch.
            RollMsgView.currentIndex++;
        }
        List<String> list = RollMsgView.msgList;
        // Example: with 3 messages, when message 2 finishes, update(true) makes the index 3, and 3
        // >= 3 clears the bar. A disabled config, the user setting or an empty list clear it the
        // same way.
        if (!RollMsgView.isEnabled || MMKVUtils.notShowRollMsg()
                || Kits.Empty.check(list) || RollMsgView.currentIndex >= list.size()) {
            clear();
            return;
        }
        // Created once, full width and wrap height, pinned to the top; later calls reuse it.
        if (rollMsgView == null) {
            rollMsgView = new RollMsgView(NorviTor.mActivity);
            NorviTor.parentLayout.addView(rollMsgView, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        }
        rollMsgView.setVisibility(View.VISIBLE);
        RollMsgView.isRolling = true;
        // The completion callback calls update(true), chaining the messages one by one.
        rollMsgView.roll(list.get(RollMsgView.currentIndex), () -> update(true));
    }

    /**
     * 停止并隐藏消息条
     */
    public void clear() {
        // The flag is cleared even when no view exists yet.
        RollMsgView.isRolling = false;
        if (rollMsgView != null) {
            rollMsgView.stop();
            rollMsgView.setVisibility(View.GONE);
        }
    }
}
