/*
 * Polls the order status for one PayData until it is paid or the attempt limit is reached. retry
 * counts an attempt and queries by the SDK order number. A paid result reports to the channel and
 * notifies the game of finish and success. Any other result goes to next, which schedules another
 * retry on the main looper after INTERVAL, or, once times reaches MAX_TIMES, notifies failure with
 * the last message. The counter lives on the instance, so each order needs its own OrderRetryTask.
 */
package app.dialog;

import com.beldano.sdk.ChannelManage;
import com.beldano.sdk.NorviTorNotifier;
import com.beldano.sdk.bean.IndentStatusBean;
import com.beldano.sdk.bean.PayData;
import com.beldano.sdk.util.LogTool;
import com.beldano.sdk.util.MainLooper;
import com.beldano.sdk.util.ResourceUtil;

import app.api.SdkFacade;
import app.http.QueryCallback;
import app.net.ApiError;

/**
 * 确认订单状态：微信/支付宝下单后按 sdk 订单号查询几次，已支付则通知游戏支付成功并上报渠道，
 * 查完仍未支付则通知支付失败。
 */
public class OrderRetryTask {

    /** 最多查询次数 */
    public static final int MAX_TIMES = 5;
    /** 两次查询的间隔（毫秒） */
    public static final long INTERVAL = 3000;

    /**
     * Attempts made so far, incremented at the start of each retry. With MAX_TIMES 5 and INTERVAL
     * 3000, there are at most five queries, separated by four waits of three seconds (about twelve
     * seconds).
     */
    public int times;

    public void retry(PayData payData) {
        times++;
        SdkFacade.queryIndentStatus(payData.getSdkOrderNum(), new QueryCallback<IndentStatusBean>() {
            @Override
            public void onResult(IndentStatusBean result) {
                // Only status 1 counts as paid. A null result, null data or any other status is
                // treated as not paid yet.
                if (result != null && result.data != null && result.data.status == 1) {
                    LogTool.d("订单已支付：" + payData.getSdkOrderNum());
                    // The channel report comes before the game notifications, and no further retry
                    // is scheduled on this path.
                    ChannelManage.payChannelReport(payData);
                    NorviTorNotifier.payFinishListener();
                    NorviTorNotifier.paySuccessListener(payData.orderNum, payData.getSdkOrderNum(), payData.getPayType());
                    return;
                }
                next(payData, ResourceUtil.getString("aw_pay_not_paid"));
            }

            @Override
            public void onError(ApiError error) {
                // Handled without a toast, because a failed query is retried. A 401 or no-network
                // error still gets its usual handling.
                handleError(error, false);
                // The error message becomes the failure message if this was the last attempt.
                next(payData, error.getMessage());
            }
        });
    }

    private void next(PayData payData, String msg) {
        // Example: after the fifth query times is 5, so 5 < 5 is false and payFailListener fires
        // instead of another delay.
        if (times < MAX_TIMES) {
            MainLooper.getInstance().postDelayed(() -> retry(payData), INTERVAL);
            return;
        }
        LogTool.d("订单未支付：" + payData.getSdkOrderNum());
        NorviTorNotifier.payFailListener(payData.orderNum, payData.getSdkOrderNum(), payData.getPayType(), msg);
    }
}
